/*
 * Shows a full-width notification dialog with a title, a description, a remote image, a
 * recolourable background panel and one button that closes it. setDialogView inflates the layout,
 * builds the image options and stores every view in fields. The set, show and colour methods all
 * write to those fields, so setDialogView must run before any of them; the one-argument and
 * listener constructors call it themselves. A positive-button click dismisses the dialog and then,
 * if a listener was given, passes the click on to it.
 */
package com.welvivan.ladooo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.dialogs.events.DialogEventListener;

public class CustomDialogHandler extends Dialog implements android.view.View.OnClickListener {

    /**
     * Built in setDialogView and reused by every setNotifImg call; null until setDialogView runs.
     */
    DisplayImageOptions options;
    private DialogEventListener eventListener;
    private TextView positiveButton;

    private TextView desc;
    private TextView title;
    private ImageView notifImg;
    private View notifPanel;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Kept so setNotifPanel can look up the notif_bg drawable resource.
     */
    private Context mContext;

    /**
     * Built with no listener, so a positive-button click only dismisses.
     */
    public CustomDialogHandler(Context context) {
        super(context, R.style.full_screen_dialog);
        mContext = context;
        setDialogView(eventListener);
    }

    /**
     * Does not call setDialogView, so the caller must call it before any getter or setter; until
     * then every view field is null.
     */
    public CustomDialogHandler(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public CustomDialogHandler(Context context, DialogEventListener eventListener) {
        super(context, R.style.full_screen_dialog);
        mContext = context;
        setDialogView(eventListener);
    }

    /**
     * Also leaves setDialogView to the caller.
     */
    protected CustomDialogHandler(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    public void setDialogView(DialogEventListener eventListener) {
        // Must come before setContentView, because window features cannot be requested once the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Width fills the screen; height is only as tall as the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.notif_dialog);
        setCancelable(true);
        // A transparent window background means only the layout's own panel background is drawn.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.eventListener = eventListener;

        // The launcher icon shows while loading and on failure. Images are cached in memory and on
        // disk and are decoded as RGB_565, at 2 bytes per pixel, so a 200x200 image takes 80,000
        // bytes. Each image fades in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        positiveButton = (TextView) findViewById(R.id.notify_btn);
        positiveButton.setOnClickListener(this);

        title = (TextView) findViewById(R.id.notify_title);
        desc = (TextView) findViewById(R.id.notify_desc);
        notifPanel = findViewById(R.id.notif_bg_panel);
        notifImg = (ImageView) findViewById(R.id.notif_img);
    }

    public TextView getPositiveButton() {
        return positiveButton;
    }

    /**
     * Visibility is set before the text, so text set while the button is hidden appears later when
     * showPositiveButton(true) is called.
     */
    public void setPositiveButton(String text, boolean visible) {
        showPositiveButton(visible);
        positiveButton.setText(text);
    }

    /**
     * Color.parseColor accepts strings such as "#FF5722" or "#80FF5722" and throws
     * IllegalArgumentException on a string it cannot parse.
     */
    public void setPositiveButtonTextColor(String color) {
        positiveButton.setTextColor(Color.parseColor(color));
    }

    /**
     * GONE, unlike INVISIBLE, also removes the button's space from the layout.
     */
    public void showPositiveButton(boolean visible) {
        if (visible) {
            positiveButton.setVisibility(View.VISIBLE);
        } else {
            positiveButton.setVisibility(View.GONE);
        }
    }

    public TextView getDescription() {
        return desc;
    }

    public void setDescription(String description, boolean visible) {
        showDescription(visible);
        desc.setText(description);
    }

    public void showDescription(boolean visible) {
        if (visible) {
            desc.setVisibility(View.VISIBLE);
        } else {
            desc.setVisibility(View.GONE);
        }
    }

    public ImageView getNotifImg() {
        return notifImg;
    }

    /**
     * Visibility changes even when imageUrl is null; a null URL only skips loading, so the view
     * keeps whatever image it already held. The false flag tells the loader not to check the
     * view's actual size.
     */
    public void setNotifImg(String imageUrl, boolean visible) {
        showNotifImg(visible);
        if (imageUrl != null) {
            ImageViewAware imageAware = new ImageViewAware(notifImg, false);
            imageLoader.displayImage(imageUrl, imageAware, options, new SimpleImageLoadingListener());
        }
    }

    public void showNotifImg(boolean visible) {
        if (visible) {
            notifImg.setVisibility(View.VISIBLE);
        } else {
            notifImg.setVisibility(View.GONE);
        }
    }

    public TextView getTitle() {
        return title;
    }

    public void setTitle(String title, boolean visible) {
        showTitle(visible);
        this.title.setText(title);
    }

    public View getNotifPanel() {
        return notifPanel;
    }

    /**
     * The cast only succeeds if notif_bg is a shape (GradientDrawable) resource. Its fill takes
     * the parsed colour, for example "#00BAF2", and the drawable then becomes the panel
     * background.
     */
    public void setNotifPanel(String color) {
        GradientDrawable shape = (GradientDrawable) (mContext.getResources().getDrawable(R.drawable.notif_bg));
        shape.setColor(Color.parseColor(color));
        notifPanel.setBackgroundDrawable(shape);
    }

    public void showTitle(boolean visible) {
        if (visible) {
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }
    }

    public void setTitleTxtColor(String color) {
        title.setTextColor(Color.parseColor(color));
    }

    public void setDescTxtColor(String color) {
        desc.setTextColor(Color.parseColor(color));
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored. The dialog is dismissed before the optional
        // listener call.
        if (v == positiveButton) {
            dismiss();
            if (eventListener != null) {
                eventListener.onPositiveButtonClicked(v);
            }
        }
    }
}
