/*
 * Shows a two-button confirmation dialog with a title, a description and an image over a white
 * rounded panel. setDialogView inflates the layout, wires both buttons to this class's onClick,
 * paints the panel white and stores each view in a field. Because of that it must run before any
 * getter or setter; two of the four constructors call it. The positive button closes the dialog
 * and then notifies the listener, while the negative button only notifies the listener and leaves
 * the dialog open.
 */
package com.welvivan.ladooo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.dialogs.events.DialogEventListener;

public class DialogHandler extends Dialog implements android.view.View.OnClickListener {

    DisplayImageOptions options;
    private DialogEventListener eventListener;
    private TextView positiveButton;
    private TextView negativeButton;

    private View panel;
    private TextView desc;
    private TextView title;
    private ImageView img;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private Context mContext;

    /**
     * Built with no listener, so the positive button only dismisses and the negative one does
     * nothing.
     */
    public DialogHandler(Context context) {
        super(context, R.style.full_screen_dialog);
        mContext = context;
        setDialogView(eventListener);
    }

    /**
     * Leaves setDialogView to the caller; until it runs, every view field is null and the setters
     * throw.
     */
    public DialogHandler(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public DialogHandler(Context context, DialogEventListener eventListener) {
        super(context, R.style.full_screen_dialog);
        mContext = context;
        setDialogView(eventListener);
    }

    protected DialogHandler(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    public void setDialogView(DialogEventListener eventListener) {
        // The no-title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Width fills the screen; height wraps the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.custom_dialog);
        // Lets the back key cancel the dialog.
        setCancelable(true);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.eventListener = eventListener;

        positiveButton = (TextView) findViewById(R.id.dialogOkBtn);
        positiveButton.setOnClickListener(this);

        negativeButton = (TextView) findViewById(R.id.dialogCancelBtn);
        negativeButton.setOnClickListener(this);

        panel = findViewById(R.id.dialogPanel);
        // The notif_bg resource must be a GradientDrawable for this cast. Filling it white gives
        // the panel a visible background while the window behind it stays transparent.
        GradientDrawable shape = (GradientDrawable) (mContext.getResources().getDrawable(R.drawable.notif_bg));
        shape.setColor(Color.WHITE);
        panel.setBackgroundDrawable(shape);

        title = (TextView) findViewById(R.id.dialogTitleTxt);
        desc = (TextView) findViewById(R.id.dialogDescTxt);
        img = (ImageView) findViewById(R.id.dialogImg);

    }

    public TextView getPositiveButton() {
        return positiveButton;
    }

    /**
     * Visibility is set first and the text second, so text set while the button is hidden is ready
     * once it is shown.
     */
    public void setPositiveButton(String text, boolean visible) {
        showPositiveButton(visible);
        positiveButton.setText(text);
    }

    public void showPositiveButton(boolean visible) {
        if (visible) {
            positiveButton.setVisibility(View.VISIBLE);
        } else {
            positiveButton.setVisibility(View.GONE);
        }
    }

    public TextView getNegativeButton() {
        return negativeButton;
    }

    /**
     * Uses the same order as setPositiveButton: visibility first, then the label.
     */
    public void setNegativeButton(String text, boolean visible) {
        showNegativeButton(visible);
        negativeButton.setText(text);
    }

    public void showNegativeButton(boolean visible) {
        if (visible) {
            negativeButton.setVisibility(View.VISIBLE);
        } else {
            negativeButton.setVisibility(View.GONE);
        }
    }

    public ImageView getImg() {
        return img;
    }

    /**
     * Visibility changes even when imageUrl is null; a null URL leaves the current image in place.
     * A non-null URL loads asynchronously through the shared ImageLoader.
     */
    public void setImg(String imageUrl, boolean visible) {
        showImg(visible);
        if (imageUrl != null) {
            imageLoader.displayImage(imageUrl, img, options, new SimpleImageLoadingListener());
        }
    }

    public void showImg(boolean visible) {
        if (visible) {
            img.setVisibility(View.VISIBLE);
        } else {
            img.setVisibility(View.GONE);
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

    public TextView getTitle() {
        return title;
    }

    public void setTitle(String title, boolean visible) {
        showTitle(visible);
        this.title.setText(title);
    }

    public void showTitle(boolean visible) {
        if (visible) {
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The positive branch always dismisses, with or without a listener. The negative branch
        // never dismisses and needs a listener, so with none a negative click does nothing.
        if (v == positiveButton) {
            dismiss();
            if (eventListener != null) {
                eventListener.onPositiveButtonClicked(v);
            }
        } else if (v == negativeButton && eventListener != null) {
            eventListener.onNegativeButtonClicked(v);
        }
    }
}
