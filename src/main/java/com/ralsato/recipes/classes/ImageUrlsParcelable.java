/*
 * Lets a list of ImageUrl objects travel inside a Bundle. It writes the item count first, then
 * four fields for each item, and the private constructor reads them back in exactly that order.
 */
package com.ralsato.recipes.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralsato.recipes.objects.ImageUrl;

import java.util.ArrayList;

/**
 * A list of image urls that can be put into a Bundle, so the gallery gets the images of a recipe.
 */
public class ImageUrlsParcelable extends ArrayList<ImageUrl> implements Parcelable {

	public ImageUrlsParcelable() { }

	/**
	 * Reads url, comment, display order and default flag for each item; this order must match
	 * writeToParcel, or the fields shift into the wrong items.
	 */
	private ImageUrlsParcelable(Parcel in) {
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			ImageUrl imageUrl = new ImageUrl();
			imageUrl.setUrl(in.readString());
			imageUrl.setComment(in.readString());
			imageUrl.setDisplayOrder(in.readInt());
			// The default flag is stored as the int 1 for true and 0 for false.
			imageUrl.setDefault(in.readInt() == 1);
			add(imageUrl);
		}
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(size());
		for (ImageUrl imageUrl : this) {
			dest.writeString(imageUrl.getUrl());
			dest.writeString(imageUrl.getComment());
			dest.writeInt(imageUrl.getDisplayOrder());
			dest.writeInt(imageUrl.isDefault() ? 1 : 0);
		}
	}

	/**
	 * The platform uses this creator to rebuild the list when it is read back from a Bundle.
	 */
	public static final Parcelable.Creator<ImageUrlsParcelable> CREATOR = new Parcelable.Creator<ImageUrlsParcelable>() {
		public ImageUrlsParcelable createFromParcel(Parcel in) {
			return new ImageUrlsParcelable(in);
		}

		public ImageUrlsParcelable[] newArray(int size) {
			return new ImageUrlsParcelable[size];
		}
	};
}
