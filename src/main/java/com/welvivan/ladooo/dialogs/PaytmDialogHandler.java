/*
 * Shows a full-width dialog with a title, a description, a remote image and one closing button.
 * Both the outer panel and a separate text panel can be recoloured from colour strings.
 * setDialogView inflates the layout, builds the image options and stores every view in fields that
 * all the other methods read, so it must run first; the one-argument and listener constructors
 * call it themselves. A click on the positive button dismisses the dialog and then passes the
 * click to the listener, if one was given.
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

public class PaytmDialogHandler extends Dialog implements android.view.View.OnClickListener {

    /**
     * Built once in setDialogView and passed to every image load in setNotifImg.
     */
    DisplayImageOptions options;
    private DialogEventListener eventListener;
    private TextView positiveButton;

    private TextView desc;
    private TextView title;
    private ImageView notifImg;
    private View notifPanel;
    private View textPanel;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private Context mContext;

    /**
     * Built with no listener, so a positive-button click only dismisses.
     */
    public PaytmDialogHandler(Context context) {
        super(context, R.style.full_screen_dialog);
        mContext = context;
        setDialogView(eventListener);
    }

    /**
     * Leaves setDialogView to the caller; the view fields stay null until it runs.
     */
    public PaytmDialogHandler(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public PaytmDialogHandler(Context context, DialogEventListener eventListener) {
        super(context, R.style.full_screen_dialog);
        mContext = context;
        setDialogView(eventListener);
    }

    /**
     * Also does not build the view.
     */
    protected PaytmDialogHandler(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    public void setDialogView(DialogEventListener eventListener) {
        // The no-title feature must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full screen width, with height matching the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.paytm_dialog);
        setCancelable(true);
        // A transparent window lets only the layout's panels draw a background.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.eventListener = eventListener;

        // The launcher icon is shown while loading and on failure, and images are cached in memory
        // and on disk. RGB_565 uses 2 bytes per pixel, so a 300x300 image takes 180,000 bytes.
        // Images fade in over 300 ms.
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
        textPanel = findViewById(R.id.textLayout);
    }

    public TextView getPositiveButton() {
        return positiveButton;
    }

    /**
     * Visibility is applied before the text, so a label set while hidden shows once the button is
     * made visible.
     */
    public void setPositiveButton(String text, boolean visible) {
        showPositiveButton(visible);
        positiveButton.setText(text);
    }

    public void setPositiveButtonTextColor(String color) {
        positiveButton.setTextColor(Color.parseColor(color));
    }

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
     * A null URL skips loading but still applies the visibility. The false flag means the loader
     * does not check the view's actual size.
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
     * The cast requires notif_bg to be a shape drawable. Its fill takes the parsed colour, for
     * example "#00BAF2", and then becomes the panel background.
     */
    public void setNotifPanel(String color) {
        GradientDrawable shape = (GradientDrawable) (mContext.getResources().getDrawable(R.drawable.notif_bg));
        shape.setColor(Color.parseColor(color));
        notifPanel.setBackgroundDrawable(shape);
    }

    public View getTextPanel() {
        return textPanel;
    }

    /**
     * Sets a flat background colour, unlike the rounded shape setNotifPanel uses. An unparseable
     * string throws IllegalArgumentException.
     */
    public void setTextPanel(String color) {
        textPanel.setBackgroundColor(Color.parseColor(color));
    }

    public void showTitle(boolean visible) {
        if (visible) {
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the same colour string format as the other colour setters, for example "#FFFFFF".
     */
    public void setTitleTxtColor(String color) {
        title.setTextColor(Color.parseColor(color));

    }

    public void setDescTxtColor(String color) {
        desc.setTextColor(Color.parseColor(color));
    }

    @Override
    public void onClick(View v) {
        // Only the positive button is handled, and the dialog is dismissed before the optional
        // listener call.
        if (v == positiveButton) {
            dismiss();
            if (eventListener != null) {
                eventListener.onPositiveButtonClicked(v);
            }
        }
    }
}
