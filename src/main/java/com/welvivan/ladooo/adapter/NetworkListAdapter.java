/*
 * Feeds an Android list widget from one of two lists, operators or circles, picked by the type
 * string passed to the constructor. isOperator() is checked again on every call to getView,
 * getCount and getItem, so all three always read the same list. Rows are inflated once and then
 * reused through a ViewHolder stored in the row's tag. Operator rows show an arrow and a thumbnail
 * loaded from a URL; circle rows show only their display name.
 */
package com.welvivan.ladooo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.recharge.Circles;
import com.welvivan.ladooo.recharge.Operators;

import java.util.List;

public class NetworkListAdapter extends BaseAdapter {

	private Context context;
	private List<Operators> operators;
	private List<Circles> circles;
	private LayoutInflater layoutInflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Compared without regard to case against "operators"; any other value selects the circles
	 * list. It must be non-null, since isOperator calls equalsIgnoreCase on it.
	 */
	private String type;
	private DisplayImageOptions options;

	public NetworkListAdapter(Context context, List<Operators> operators, List<Circles> circles,
			String type) {
		this.context = context;
		this.operators = operators;
		this.circles = circles;
		this.type = type;
		layoutInflater = LayoutInflater.from(context);
		// The launcher icon stands in while loading, for an empty URI and on failure. Bitmaps are
		// cached in memory and on disk, decoded as RGB_565 (2 bytes per pixel instead of 4 for
		// ARGB_8888), and faded in over 300 ms.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
	}

	public static class ViewHolder {

		public ImageView thumbImg;
		public ImageView arrowImg;
		public TextView titleTxt;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = layoutInflater.inflate(
					R.layout.activity_operator_list_item, null);
			holder.thumbImg = (ImageView) convertView
					.findViewById(R.id.popular_img);
			holder.arrowImg = (ImageView) convertView
					.findViewById(R.id.network_arrow);
			holder.titleTxt = (TextView) convertView
					.findViewById(R.id.network_txt);

			// The tag carries the holder, so a recycled row skips the findViewById lookups below.
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		if (isOperator()) {
			// Each branch sets every visibility it relies on, because a recycled row keeps the
			// previous row's state, such as a thumbnail left GONE by an operator with no image
			// URL.
			holder.arrowImg.setVisibility(View.VISIBLE);
			Operators operator = operators.get(position);
			holder.titleTxt.setText(operator.getOperatorDisplayName());
			if (operator.getImageUrl() != null) {
				holder.thumbImg.setVisibility(View.VISIBLE);
				// Passing false stops the loader from reading the view's measured size. Wrapping
				// the view lets the loader bind the request to this ImageView as it is reused.
				ImageViewAware imageAware = new ImageViewAware(
						holder.thumbImg, false);
				imageLoader.displayImage(operator.getImageUrl(), imageAware,
						options, new SimpleImageLoadingListener());
			} else {
				holder.thumbImg.setVisibility(View.GONE);
			}

		} else {
			holder.thumbImg.setVisibility(View.GONE);
			holder.arrowImg.setVisibility(View.GONE);
			Circles circle = circles.get(position);
			holder.titleTxt.setText(circle.getCircleDisplayName());
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return isOperator() ? operators.size() : circles.size();
	}

	@Override
	public Object getItem(int position) {
		return isOperator() ? operators.get(position) : circles
				.get(position);
	}

	/**
	 * Reads the circles list whatever the type, so it only makes sense on a circles adapter.
	 */
	public Circles getCircles(int position) {
		return circles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row index, not an identifier taken from the item.
		return position;
	}

	public Boolean isOperator() {
		return type.equalsIgnoreCase("operators");
	}
}
