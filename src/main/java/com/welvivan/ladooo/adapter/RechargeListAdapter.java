/*
 * Binds redeem options to a RecyclerView, each card showing the option's name and an icon fetched
 * by Universal Image Loader from the option's icon URI. One DisplayImageOptions is built in the
 * constructor and reused for every bind. All loads go through the shared ImageLoader singleton,
 * which has to be initialised with a configuration before the first bind.
 */
package com.welvivan.ladooo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.recharge.RedeemOptions;

import java.util.List;

public class RechargeListAdapter extends RecyclerView.Adapter<RechargeListAdapter.CustomViewHolder> {
    private Context context;
    private List<RedeemOptions> rechargeOptions;
    private DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public RechargeListAdapter(Context context, List<RedeemOptions> rechargeOptions) {
        this.context = context;
        this.rechargeOptions = rechargeOptions;
        // Images are cached in memory and on disk, scaled exactly to the target size, decoded as
        // RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888) and faded in over 300 ms.
        this.options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with a null parent, so the layout params declared on the item layout's root are
        // not applied.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.fragment_paytm_list_item, null);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
        RedeemOptions rechargeOption = rechargeOptions.get(position);

        // With no icon, no load starts and the ImageView keeps whatever it showed before.
        if (rechargeOption.getRedeemIcon() != null) {
            // The false argument stops the wrapper from reading the view's actual measured size.
            ImageViewAware imageAware = new ImageViewAware(customViewHolder.imgView, false);
            imageLoader.displayImage(rechargeOption.getRedeemIcon(), imageAware, options, new SimpleImageLoadingListener());
        }

        customViewHolder.textView.setText(rechargeOption.getRedeemName());
    }

    @Override
    public int getItemCount() {
        return (null != rechargeOptions ? rechargeOptions.size() : 0);
    }

    /**
     * Gives callers the option at an adapter position, such as one taken from a clicked holder.
     */
    public RedeemOptions getRechargeOption(int position) {
        return rechargeOptions.get(position);
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgView;
        private TextView textView;

        public CustomViewHolder(View view) {
            super(view);

            this.imgView = (ImageView) view.findViewById(R.id.recharge_img);
            this.textView = (TextView) view.findViewById(R.id.recharge_txt);
        }
    }
}
