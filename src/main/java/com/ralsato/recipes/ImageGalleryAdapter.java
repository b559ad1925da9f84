/*
 * Adapts an ImageUrlsParcelable to a Gallery. Each item is a new ImageView whose image the shared
 * ImageLoader loads from a URL sized to the device. Count and items come straight from the
 * parcelable.
 */
package com.ralsato.recipes;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ralsato.recipes.classes.ImageUrlsParcelable;
import com.ralsato.recipes.utils.DeviceUtils;
import com.ralsato.recipes.utils.ImageLoader;

public class ImageGalleryAdapter extends BaseAdapter {

	private Context context;
	private ImageUrlsParcelable images;
	private Activity activity;
	public ImageLoader imageLoader;

	public ImageGalleryAdapter(Context context, Activity activity,
			ImageUrlsParcelable images) {
		this.context = context;
		this.images = images;
		this.activity = activity;
		// One loader is shared by all views this adapter creates.
		this.imageLoader = new ImageLoader(context);
	}

	/**
	 * The count follows the parcelable's size, so images must be non-null by the time the gallery
	 * asks for it.
	 */
	public int getCount() {
		return this.images.size();
	}

	public Object getItem(int position) {
		return this.images.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds a fresh ImageView for each position. The URL asks the server for an image sized to
	 * the screen, and the loader shows the loading drawable until the image arrives.
	 */
	public View getView(int postion, View convertView, ViewGroup parent) {

		ImageView imageView = new ImageView(context);

		String url;

		// In portrait the request is a square of the device width (720x1280 gives
		// width=720&height=720); in landscape it is the full screen (1920x1080).
		if (DeviceUtils.getDeviceWidth(activity) < DeviceUtils
				.getDeviceHeight(activity)) {
			url = images.get(postion).getUrl()
					+ "?width=" + DeviceUtils.getDeviceWidth(activity)
					+ "&height=" + DeviceUtils.getDeviceWidth(activity)
					+ "&crop=auto";
		} else {
			url = images.get(postion).getUrl()
					+ "?width=" + DeviceUtils.getDeviceWidth(activity)
					+ "&height=" + DeviceUtils.getDeviceHeight(activity)
					+ "&crop=auto";
		}

		this.imageLoader.DisplayImage(url, activity, imageView,
				R.drawable.loading, DeviceUtils.getDeviceWidth(activity),
				DeviceUtils.getDeviceHeight(activity));

		// The view's tag holds the URL requested for it.
		imageView.setTag(url);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Every gallery item fills the parent's width at a fixed height of 500 pixels, whatever
		// size was requested, and FIT_CENTER scales the image into that box.
		imageView.setLayoutParams(new Gallery.LayoutParams(
				Gallery.LayoutParams.MATCH_PARENT, 500));
		return imageView;
	}
}
