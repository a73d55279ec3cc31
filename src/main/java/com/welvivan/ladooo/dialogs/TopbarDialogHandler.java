/*
 * Full-screen dialog that shows a title, a remotely loaded image, an amount badge, a numbered
 * instruction list and one positive button. The context-only and listener constructors call
 * setDialogView, which sizes the window, inflates the layout, builds the image options and binds
 * every view field. The set and show methods then fill each view and toggle its visibility, so
 * they must run after setDialogView. The constructors taking a theme or a cancel listener skip
 * that call. A tap on the positive button goes through onClick to the stored DialogEventListener.
 */
package com.welvivan.ladooo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.dialogs.events.DialogEventListener;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.TextUtils;

import java.util.List;

/**
 * Class to handle Top bar dialogs. Set properties with utility functions.
 */
public class TopbarDialogHandler extends Dialog implements View.OnClickListener {

    // views
    private TextView title;
    /**
     * These view fields stay null until setDialogView binds them, so any getter, setter or show
     * method called before then returns null or throws.
     */
    private ImageView referBg;
    private TextView referAmount;
    private TextView referBtn;
    private ListView referListView;
    private View referPanel;

    /**
     * May be null, and onClick then ignores positive-button taps.
     */
    private DialogEventListener eventListener;

    /**
     * Shared ImageLoader singleton that setReferBg uses for every image load.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once in setDialogView and passed to each displayImage call.
     */
    DisplayImageOptions options;

    /**
     * Set by every constructor and used for resources, the country code and the list adapter.
     */
    private Context mContext;

    public TopbarDialogHandler(Context context, DialogEventListener listener) {
        super(context, R.style.full_screen_dialog);
        mContext = context;
        setDialogView(listener);


    }

    /**
     * Sets up the dialog window and binds its views.
     */
    public void setDialogView(DialogEventListener listener) {
        // These dimensions are replaced below, where the copied attributes set both width and
        // height to MATCH_PARENT.
        getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.notif_refer_dialog);
        setCancelable(true);
        // Makes the window itself transparent, so only the panel background set at the end of this
        // method is drawn.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Copies the current window attributes before changing them, so only width and height
        // differ from what the dialog style set.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);

        eventListener = listener;

        // image options: launcher icon as placeholder, cached, RGB_565 bitmaps
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // findViewById finds these views only because setContentView has already run above.
        referBtn = (TextView) findViewById(R.id.refer_dialog_btn);
        referBtn.setOnClickListener(this);

        referBg = (ImageView) findViewById(R.id.refer_dialog_img);

        title = (TextView) findViewById(R.id.refer_dialog_title);

        referAmount = (TextView) findViewById(R.id.refer_dialog_amount);
        referListView = (ListView) findViewById(R.id.refer_dialog_list);
        referPanel = findViewById(R.id.dialog_panel);

        // Setting background for dialog panel
        GradientDrawable bgShape = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.notif_bg);
        // Forces a white fill over whatever color the notif_bg shape declares.
        bgShape.setColor(Color.WHITE);
        referPanel.setBackgroundDrawable(bgShape);
    }

    /**
     * Gives callers the bound view so they can change it beyond what the setters cover.
     */
    public TextView getPositiveButton() {
        return referBtn;
    }

    /**
     * Visibility is applied first, and the text is set even when the button is hidden.
     */
    public void setPositiveButton(String text, boolean visible) {
        showPositiveButton(visible);
        referBtn.setText(text);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button takes no layout space. The other show methods
     * follow the same pattern.
     */
    public void showPositiveButton(boolean visible) {
        if (visible) {
            this.referBtn.setVisibility(View.VISIBLE);
        } else {
            this.referBtn.setVisibility(View.GONE);
        }
    }

    public TextView getAmount() {
        return referAmount;
    }

    /**
     * Chooses the badge style by the device country code. For "ID" it uses a fixed text size, icon
     * and padding. Any other code, including null, gets a square view sized from
     * topbar_dialog_ribbon_size and an icon looked up by name.
     */
    public void setAmount(String text, boolean visible) {

        SpannableStringBuilder amountText = new SpannableStringBuilder(text);
        String country = PulsaFreeUtils.getCountryCode(mContext);

        if (country != null && country.equalsIgnoreCase("ID")) {

            // Here 17 is in sp, while the AbsoluteSizeSpan below uses 24 raw pixels, and the 13 in
            // the padding call is also pixels.
            referAmount.setTextSize(17);
            referAmount.setBackgroundResource(R.drawable.ic_notif_refer_icon_id);
            referAmount.setPadding(0,13,0,0);
            // Styles the text up to the first line break at 24 and leaves the rest at the view's
            // 17. Text with no "\n" is styled whole.
            int lineEnd = text.indexOf("\n");
            // Example: for "5000\nbonus", lineEnd is 4, so the span covers "5000" and leaves
            // "bonus" at the view's size.
            amountText.setSpan(new AbsoluteSizeSpan(24), 0, lineEnd < 0 ? text.length() : lineEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ViewGroup.LayoutParams params = referAmount.getLayoutParams();
            // Both sides take the same dimension, so the badge is square, and the cast drops the
            // fractional pixels from getDimension.
            params.height = (int) mContext.getResources().getDimension(R.dimen.topbar_dialog_ribbon_size);
            params.width = (int) mContext.getResources().getDimension(R.dimen.topbar_dialog_ribbon_size);
            referAmount.setLayoutParams(params);
            // The background drawable is resolved by its resource name through
            // TextUtils.getImageId, not through an R.drawable constant.
            referAmount.setBackgroundResource(TextUtils.getImageId(mContext, "ic_notif_refer_icon"));
            referAmount.setPadding(0, (int) mContext.getResources().getDimension(R.dimen.refer_padding_top), 0, 0);
        }
        // Both branches style amountText before this single setText, so the span from the ID
        // branch is kept.
        referAmount.setText(amountText);

    }

    /**
     * Toggles the amount badge view; there is no separate description view.
     */
    public void showDescription(boolean visible) {
        if (visible) {
            this.referAmount.setVisibility(View.VISIBLE);
        } else {
            this.referAmount.setVisibility(View.GONE);
        }
    }

    public ImageView getReferBg() {
        return referBg;
    }

    /**
     * text is the image URI. The launcher icon shows while loading and on failure, and the image
     * is cached in memory and on disk and fades in over 300 ms.
     */
    public void setReferBg(String text, boolean visible) {
        showNotifImg(visible);
        // SimpleImageLoadingListener is passed with no overrides, so no extra work runs on load
        // events.
        imageLoader.displayImage(text, referBg, options, new SimpleImageLoadingListener());
    }

    public void showNotifImg(boolean visible) {
        if (visible) {
            this.referBg.setVisibility(View.VISIBLE);
        } else {
            this.referBg.setVisibility(View.GONE);
        }
    }

    public TextView getTitle() {
        return title;
    }

    public void setTitle(String text, boolean visible) {
        showTitle(visible);
        this.title.setText(text);
    }

    public void showTitle(boolean visible) {
        if (visible) {
            this.title.setVisibility(View.VISIBLE);
        } else {
            this.title.setVisibility(View.GONE);
        }
    }

    public ListView getReferListView() {
        return referListView;
    }

    /**
     * Each call replaces the adapter. The adapter keeps the caller's list itself, and a null list
     * makes getCount throw NullPointerException.
     */
    public void setReferListView(List<String> instructionList) {
        referListView.setAdapter(new InstructionListAdapter(mContext, instructionList));
    }


    @Override
    public void onClick(View v) {
        // Compares by identity with the bound button. The negative callback of the listener is
        // never invoked from this dialog.
        if (v == referBtn && eventListener != null) {
            eventListener.onPositiveButtonClicked(v);
        }
    }

    /**
     * Non-static inner class, so each adapter keeps a reference to its dialog.
     */
    public class InstructionListAdapter extends BaseAdapter {
        private List<String> instructions;
        private LayoutInflater layoutInflater;
        private Context context;

        public InstructionListAdapter(Context context, List<String> instructions) {
            this.context = context;
            this.instructions = instructions;
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return instructions.size();
        }

        @Override
        public String getItem(int position) {
            return instructions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id, so ids follow position rather than content.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView supplies one and inflates a new one only
            // when none is given.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.notif_refer_dialog_list_item, parent, false);
            }

            TextView index = (TextView) convertView.findViewById(R.id.refer_dialog_item_no);
            TextView item = (TextView) convertView.findViewById(R.id.refer_dialog_item);

            // Shows 1-based numbers, so the row at position 0 reads "1".
            index.setText(String.valueOf(position + 1));

            item.setText(instructions.get(position));

            return convertView;
        }
    }

    public TopbarDialogHandler(Context context) {
        super(context, R.style.full_screen_dialog);
        mContext = context;
        // eventListener is still null when this constructor runs, so the dialog has no listener
        // and a tap on the positive button does nothing.
        setDialogView(eventListener);
    }


    /**
     * Does not call setDialogView, so every view field stays null until a caller invokes it.
     */
    public TopbarDialogHandler(Context context, int theme) {

        super(context, theme);
        mContext = context;
    }

    /**
     * Passes cancelable and the cancel listener to Dialog, and like the theme constructor leaves
     * the views unbound.
     */
    protected TopbarDialogHandler(Context context, boolean cancelable,
                                  OnCancelListener cancelListener) {

        super(context, cancelable, cancelListener);
        mContext = context;
    }
}
