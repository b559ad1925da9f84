/*
 * Feeds a ListView with CookingBasic items, one row per list entry. getView inflates the
 * cookingbasiccell layout only when no recycled row is offered, caches its four child views in a
 * CookingBasicCellView holder kept as the row's tag, and then fills the row. An item with a
 * positive id is drawn from its own question, answer, like count and image. Otherwise it is drawn
 * from its ingredient's names and image. Images are requested through one ImageLoader, with a URL
 * sized to the device width and a 200 pixel height.
 */
package com.ralsato.recipes;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsato.recipes.objects.CookingBasic;
import com.ralsato.recipes.objects.Recipe;
import com.ralsato.recipes.utils.DeviceUtils;
import com.ralsato.recipes.utils.ImageLoader;
import com.ralsato.recipes.utils.StringUtils;

import java.util.ArrayList;

public class CookingBasicsListAdapter extends BaseAdapter {
    /**
     * Set in the constructor from the activity's layout inflater service; getView needs it to
     * inflate new rows.
     */
    private static LayoutInflater inflater = null;
    public Activity activity;
    public ArrayList<CookingBasic> basics;
    public ImageLoader imageLoader;
    public ListView listView;

    public CookingBasicsListAdapter(Activity a, ListView l, ArrayList<CookingBasic> recipe ) {
        activity = a;
        listView = l;
        basics = recipe;
        // Built on the application context and shared by every row this adapter binds.
        imageLoader = new ImageLoader( activity.getApplicationContext() );
        inflater = (LayoutInflater)activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

    }

    @Override
    public int getCount() {
        return basics.size();
    }

    @Override
    public Object getItem(int position) {
        return basics.get( position );
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position, so an item's id changes if the list order changes.
        return position;
    }

    public void startActivity(Recipe recipe) {

    }
    /**
     * Holds a row's child views so a recycled row can be rebound without repeating findViewById;
     * it is stored as the row view's tag.
     */
    public static class CookingBasicCellView {
        public TextView cookingquestion;
        public TextView cookingans;
        public TextView cookinglikes;
        public ImageView basicImage;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        CookingBasicCellView basicView;
        if(convertView == null) {
            // The list is passed as parent only so its layout parameters apply; with attachToRoot
            // false, the ListView adds the row itself.
            vi = inflater.inflate( R.layout.cookingbasiccell, listView, false);
            basicView = new CookingBasicCellView();
            basicView.cookingquestion = (TextView) vi.findViewById(R.id.cookingquestion);
            basicView.cookingans = (TextView) vi.findViewById(R.id.cookingans);
            basicView.cookinglikes = (TextView) vi.findViewById(R.id.cookinglikes);
            basicView.basicImage = (ImageView) vi.findViewById(R.id.basicImage);
            vi.setTag( basicView );
        } else {
            // A recycled row already carries the holder it was given when it was first inflated.
            basicView = (CookingBasicCellView) vi.getTag();
        }
        Resources res = activity.getResources();

        if( position < basics.size() && basics != null ) {
            CookingBasic basic = basics.get( position );
            // A positive id selects a question-style entry. Any other id falls through to the
            // ingredient branch, and if there is no ingredient either, the row keeps whatever it
            // last showed.
            if( basic.getCookingBasicId() > 0 ) {
                if( basic.getQuestion() != null && basicView.cookingquestion != null ) {
                    basicView.cookingquestion.setText( Html.fromHtml(basic.getQuestion() ) );
                } else if( basicView.cookingquestion != null ) {
                    basicView.cookingquestion.setText( "" );
                }
                // A null or blank answer clears the text and collapses the view, so a recycled row
                // shows no stale answer.
                if( StringUtils.IsNotNullOrBlank( basic.getAnswer() ) ) {
                    basicView.cookingans.setText(Html.fromHtml(basic.getAnswer()));
                    basicView.cookingans.setVisibility(View.VISIBLE);
                } else {
                    basicView.cookingans.setText( "" );
                    basicView.cookingans.setVisibility(View.GONE);
                }
                if( basic.getLikes() > 0 && basicView.cookinglikes != null) {
                    // The community_likes resource is used as a format string with the count
                    // filled in, for example 3 likes, and the result is parsed as HTML.
                    basicView.cookinglikes.setText( Html.fromHtml( String.format( res.getString( R.string.community_likes), basic.getLikes() ) ) );
                    basicView.cookinglikes.setVisibility( View.VISIBLE );
                } else {
                    // A count of zero or less hides the likes line.
                    basicView.cookinglikes.setVisibility( View.GONE );
                }

                if( basicView.basicImage != null ) {
                    if (StringUtils.IsNotNullOrBlank(basic.getImageUrl()) ) {
                        String imageUrl = basic.getImageUrl();
                        if (DeviceUtils.getDeviceWidth( activity) < DeviceUtils .getDeviceHeight( activity ) ) {
                            // For a device 1080 pixels wide, the request URL becomes the image URL
                            // followed by ?width=1080&height=200px&crop=auto&scale=both.
                            imageUrl += "?width=" + DeviceUtils.getDeviceWidth( activity ) + "&height=200px" + "&crop=auto&scale=both";
                        } else {
                            imageUrl += "?width=" + DeviceUtils.getDeviceWidth( activity ) + "&height=200px" + "&crop=auto&scale=both";
                        }
                        basicView.basicImage.setTag( imageUrl );
                        // The image view is loaded at the full device width and 200 pixels high,
                        // and is shown only while a URL exists.
                        imageLoader.DisplayImage(imageUrl, activity, basicView.basicImage, DeviceUtils.getDeviceWidth( activity), 200 );
                        basicView.basicImage.setVisibility( View.VISIBLE );
                    } else {
                        basicView.basicImage.setVisibility( View.GONE );
                    }
                }

            } else if( basic.getIngredient() != null ) {
                if (StringUtils.IsNotNullOrBlank(basic.getIngredient().getName()) ) {
                    // The heading fills the community_how_recipe_looks_like format with the
                    // ingredient's display name.
                    basicView.cookingquestion.setText( Html.fromHtml( String.format( res.getString( R.string.community_how_recipe_looks_like), basic.getIngredient().getDisplayName() ) ) );
                    // The raw name appears as a second line only when it differs from the display
                    // name; when the two are equal, that line is hidden.
                    if( !basic.getIngredient().getName().equals( basic.getIngredient().getDisplayName() ) ) {
                        basicView.cookingans.setText(Html.fromHtml(basic.getIngredient().getName()));
                        basicView.cookingans.setVisibility(View.VISIBLE);
                    } else {
                        basicView.cookingans.setVisibility(View.GONE);
                    }
                } else {
                    // A null or blank ingredient name clears both text lines.
                    basicView.cookingquestion.setText( "" );
                    basicView.cookingans.setText( "" );
                    basicView.cookingans.setVisibility(View.GONE);
                }
                // Ingredient rows never show a like count.
                basicView.cookinglikes.setVisibility( View.GONE );
                if( basicView.basicImage != null ) {
                    if (StringUtils.IsNotNullOrBlank(basic.getIngredient().getImageUrl()) ) {
                        String imageUrl = basic.getIngredient().getImageUrl();
                        if (DeviceUtils.getDeviceWidth( activity) < DeviceUtils .getDeviceHeight( activity ) ) {
                            imageUrl += "?width=" + DeviceUtils.getDeviceWidth( activity ) + "&height=200px" + "&crop=auto&scale=both";
                        } else {
                            imageUrl += "?width=" + DeviceUtils.getDeviceWidth( activity ) + "&height=200px" + "&crop=auto&scale=both";
                        }
                        basicView.basicImage.setTag( imageUrl );
                        imageLoader.DisplayImage(imageUrl, activity, basicView.basicImage, DeviceUtils.getDeviceWidth( activity), 200 );
                        basicView.basicImage.setVisibility( View.VISIBLE );
                    } else {
                        basicView.basicImage.setVisibility( View.GONE );
                    }
                }

            }
        }
        return vi;
    }

}
