/*
 * Binds a list of categories to cells inflated from the categorycell layout, showing each name as
 * HTML-styled text and its picture through ImageLoader. Cells are recycled: a new one is inflated
 * only when no view is offered, and its name and image views are cached in a CategoryCellView tag
 * so later binds skip the lookups. Positions double as item ids.
 */
package com.ralsato.recipes;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsato.recipes.objects.Category;
import com.ralsato.recipes.utils.ImageLoader;

import java.util.ArrayList;

public class CategoriesAdapter extends BaseAdapter {

    public Activity activity;
    private ArrayList<Category> categories;
    /**
     * Each adapter keeps the inflater of its own activity.
     */
    private LayoutInflater inflater = null;
    public ImageLoader imageLoader;

    public CategoriesAdapter(Activity a, ArrayList<Category> categories) {
        activity = a;
        this.categories = categories;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
   }

    public int getCount() {
        return categories.size();
    }

    public Object getItem(int position) {
        return categories.get(position);
    }

    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list order changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        CategoryCellView holder;
        
        if (convertView == null) {
        	vi = inflater.inflate(R.layout.categorycell, null);
        	holder = new CategoryCellView();
        	holder.name=(TextView)vi.findViewById(R.id.categoryName);
        	holder.image=(ImageView)vi.findViewById(R.id.categoryImage);
        		
        	vi.setTag(holder);
        } else {
        	// A recycled view already carries the holder attached when it was first inflated.
        	holder = (CategoryCellView)vi.getTag();
        }  
        if( position < categories.size() && this.categories != null) {
	        Category category = categories.get(position);
	
	        if (category != null) {
		        // The name goes through Html.fromHtml, so markup and entities in it are rendered,
		        // not shown raw.
		        if ((category.getName() != null)) holder.name.setText(Html.fromHtml(category.getName()));
		        
		        // Load image
		        if (holder.image != null) {
			        // A missing URL, or the literal text null, hides the image; otherwise size and
			        // crop parameters are appended, so image.jpg becomes
			        // image.jpg?width=300&height=300&crop=auto&scale=both.
			        if ((category.getImageUrl() != null) && (!"null".equals(category.getImageUrl()))) {
			            String url = category.getImageUrl() + "?width=300&height=300&crop=auto&scale=both";
			        	// The full URL is stored on the view so the view records which image it is
			        	// meant to show.
			        	holder.image.setTag(url);
			        	imageLoader.DisplayImage(url, activity, holder.image, 200, 200);
			        	// Visibility is restored here because a recycled cell may have been hidden
			        	// by an earlier category with no image.
			        	holder.image.setVisibility(View.VISIBLE);
			        } else {
			        	holder.image.setVisibility(View.GONE);
			        }
		        }
	        }
        }
        
        return vi;
    }
    
    public static class CategoryCellView {
    	public TextView name;
    	public ImageView image;
    }
}
