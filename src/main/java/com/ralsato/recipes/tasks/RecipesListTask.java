/*
 * Loads recipe lists from the recipe service in pages of 15 and binds them to a list view,
 * fetching further pages as the user scrolls to the end. The constructor picks a URL template from
 * the search type and whether a profile id is set. getData fills in the template and returns
 * either a disk-cached copy, refreshing that copy on a separate thread, or the network response,
 * which it stores and then reads back from the cache. doInBackground parses the JSON into Recipe
 * objects, and onPostExecute creates the adapter and the scroll listener. Later pages run through
 * loadMoreRecipes on plain threads and share page, loadingMore, loadMore, recipes and adapter with
 * the first load.
 */
package com.ralsato.recipes.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralsato.recipes.ApplicationContext;
import com.ralsato.recipes.R;
import com.ralsato.recipes.RecipesListAdapter;
import com.ralsato.recipes.objects.Recipe;
import com.ralsato.recipes.utils.BaseDiskCache;
import com.ralsato.recipes.utils.ControlUtils;
import com.ralsato.recipes.utils.DeviceUtils;
import com.ralsato.recipes.utils.Model;
import com.ralsato.recipes.utils.StringUtils;
import com.ralsato.recipes.utils.UrlEncoder;
import com.ralsato.recipes.utils.oAuthSigning;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecipesListTask extends AsyncTask<Integer, Integer, ArrayList<Recipe>> {
  boolean loadMore;
  int page = 1;
  int type = 1;
  boolean loadingMore = false;
  int categoryId;
  String keyword;
  int ingId1 = 0, ingId2 = 0, ingId3 = 0;
  View footerView;
  String urlStr, regionUrlStr, countryUrlStr;
  String responseMessage = "";
  Activity activity;
  private AbsListView listView;
  BaseDiskCache diskCache;
  private ProgressDialog progressDialog;
  RecipesListAdapter adapter;
  Integer[] loadMoreParams;
  ArrayList<Recipe> recipes = null;

  /**
   * Runs on a new thread started from onScroll. It moves to the next page and calls doInBackground
   * directly, so that page's results reach the list only through the returnRes runnable. getData
   * builds the URL from fields alone, so the contents of loadMoreParams do not change the request.
   */
  private Runnable loadMoreRecipes = new Runnable() {
    public void run() {
      // loadingMore must be true before doInBackground runs, so that the result is appended
      // through returnRes and a failure rolls page back.
      loadingMore = true;
      page = page + 1;
      RecipesListTask.this.doInBackground(loadMoreParams);
    }
  };

  public RecipesListTask(Activity activity, ProgressDialog progressDialog, AbsListView bindListView, int type, int categoryId, String keyword, int ingId1, int ingId2, int ingId3, boolean inVideoRecipes) {
    this.activity = activity;
    this.progressDialog = progressDialog;
    this.listView = bindListView;
    this.type = type;
    this.categoryId = categoryId;
    this.keyword = keyword;
    this.ingId1 = ingId1;
    this.ingId2 = ingId2;
    this.ingId3 = ingId3;
    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    footerView = inflater.inflate(R.layout.loadingmorefooter, null, false);
    if (listView instanceof ListView)
      ((ListView) listView).addFooterView(footerView);
    diskCache = new BaseDiskCache(activity);
    // With a profile id above zero, most templates add a ProfileId path segment; type 7 uses the
    // same template in both branches. In each template the last %s is the page, and getData fills
    // the other placeholders in order. A type outside 1 to 9 leaves urlStr null.
    if (ApplicationContext.profileId() > 0) {
      if (type == 1)
        urlStr = activity.getResources().getString(R.string.base_service_url) + "/RecipeService/Json/Category/%s/ProfileId/" + ApplicationContext.profileId() + "?page=%s&count=15";
      if (type == 2)
        urlStr = activity.getResources().getString(R.string.base_service_url) + "/RecipeService/Json/Category/%s/SortBy/noofratings/ProfileId/" + ApplicationContext.profileId() + "?page=%s&count=15";
      if (type == 3)
        urlStr = activity.getResources().getString(R.string.base_service_url) + "/RecipeService/Json/Category/%s/SortBy/lowcalories/ProfileId/" + ApplicationContext.profileId() + "?page=%s&count=15";
      if (type == 4)
        urlStr = activity.getResources().getString(R.string.base_service_url) + "/RecipeService/Json/Popular/ProfileId/" + ApplicationContext.profileId() + "?page=%s&count=15";
      if (type == 5)
        urlStr = activity.getResources().getString(R.string.base_service_url) + "/RecipeService/Json/Newest/ProfileId/" + ApplicationContext.profileId() + "?page=%s&count=15";
      if (type == 6) {
        if (!inVideoRecipes)
          urlStr = activity.getResources().getString(R.string.base_service_url) + "/RecipeService/Json/Search/%s/ProfileId/" + ApplicationContext.profileId() + "?page=%s&count=15";
        else
          urlStr = activity.getResources().getString(R.string.base_service_url) + "/RecipeService/Json/SearchVideos/%s/ProfileId/" + ApplicationContext.profileId() + "?page=%s&count=15";
      }
      if (type == 7)
        urlStr = activity.getResources().getString(R.string.base_service_url) + "/RecipeService/Json/Favorites/%s?page=%s&count=15";
      if (type == 8)
        urlStr = activity.getResources().getString(R.string.base_service_url) + "/RecipeService/Json/Matches/%s/%s/%s/ProfileId/" + ApplicationContext.profileId() + "?page=%s&count=15";
      if (type == 9)
        urlStr = activity.getResources().getString(R.string.base_service_url) + "/RecipeService/Json/Videos/ProfileId/" + ApplicationContext.profileId() + "?page=%s&count=15";
    } else {
      if (type == 1)
        urlStr = activity.getResources().getString(R.string.base_service_url) + "/RecipeService/Json/Category/%s?page=%s&count=15";
      if (type == 2)
        urlStr = activity.getResources().getString(R.string.base_service_url) + "/RecipeService/Json/Category/%s/SortBy/noofratings?page=%s&count=15";
      if (type == 3)
        urlStr = activity.getResources().getString(R.string.base_service_url) + "/RecipeService/Json/Category/%s/SortBy/lowcalories?page=%s&count=15";
      if (type == 4)
        urlStr = activity.getResources().getString(R.string.base_service_url) + "/RecipeService/Json/Popular?page=%s&count=15";
      if (type == 5)
        urlStr = activity.getResources().getString(R.string.base_service_url) + "/RecipeService/Json/Newest?page=%s&count=15";
      if (type == 6) {
        if (!inVideoRecipes)
          urlStr = activity.getResources().getString(R.string.base_service_url) + "/RecipeService/Json/Search/%s?page=%s&count=15";
        else
          urlStr = activity.getResources().getString(R.string.base_service_url) + "/RecipeService/Json/SearchVideos/%s?page=%s&count=15";
      }
      if (type == 7)
        urlStr = activity.getResources().getString(R.string.base_service_url) + "/RecipeService/Json/Favorites/%s?page=%s&count=15";
      if (type == 8)
        urlStr = activity.getResources().getString(R.string.base_service_url) + "/RecipeService/Json/Matches/%s/%s/%s?page=%s&count=15";
      if (type == 9)
        urlStr = activity.getResources().getString(R.string.base_service_url) + "/RecipeService/Json/Videos?page=%s&count=15";
    }
    Log.e("the search type is ", Integer.toString(type));
    Log.e("the search result url", String.valueOf(urlStr));
  }

  protected InputStream getData(Integer[] params) throws Exception {
    DecimalFormat integerFormat = new DecimalFormat("0");
    String url = null;
    // Types 1 to 3 take the category id, so type 1 with categoryId 12 on page 1 and no profile
    // gives "/RecipeService/Json/Category/12?page=1&count=15". DecimalFormat("0") writes the page
    // without grouping, so page 1000 becomes "1000" and not "1,000".
    if (type == 1 || type == 2 | type == 3) {
      url = String.format(urlStr, Integer.toString(categoryId), integerFormat.format(page));
    } else if (type == 7)
      url = String.format(urlStr, Integer.toString(ApplicationContext.userId()), integerFormat.format(page));
    else if (type == 6)
      url = String.format(urlStr, UrlEncoder.encodeURI(keyword), integerFormat.format(page));
    else if (type == 8) {
      // Ingredient ids fill the three Matches segments in order, so ids 3, 0 and 7 on page 2 give
      // "Matches/3/0/7?page=2&count=15".
      url = String.format(urlStr, Integer.toString(ingId1), Integer.toString(ingId2), Integer.toString(ingId3), integerFormat.format(page));
    } else {
      // Types 4, 5 and 9 have only the page placeholder.
      url = String.format(urlStr, integerFormat.format(page));
    }
    // A final copy lets the anonymous runnable below read the URL.
    final String uriCopy = url;
    InputStream instream = null;
    // Serve the cached copy and refresh the cache in the background
    if (DeviceUtils.checkExternalStorageEnabled() && diskCache.exists(String.valueOf(url.hashCode()))) {
      // Fetches a fresh copy of the same URL and overwrites the cache entry. The body is gunzipped
      // first when Content-Encoding says gzip. Any exception is caught inside the runnable, so it
      // never reaches the caller.
      Runnable loadListInBackground = new Runnable() {
        public void run() {
          try {
            String url = uriCopy;
            HttpClient httpclient = DeviceUtils.getHttpClientWithTimeOut();
            HttpGet httpGet = new HttpGet(new URI(oAuthSigning.signGetRequest(activity, url)));
            httpGet.addHeader("Accept-Encoding", "gzip");
            HttpResponse response = httpclient.execute(httpGet);
            InputStream instream = response.getEntity().getContent();
            Header contentEncoding = response.getFirstHeader("Content-Encoding");
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
              InputStream gzipStream = new GZIPInputStream(instream);
              if (DeviceUtils.checkExternalStorageEnabled()) {
                diskCache.store(String.valueOf(url.hashCode()), gzipStream);
              }
            } else {
              if (DeviceUtils.checkExternalStorageEnabled()) {
                diskCache.store(String.valueOf(url.hashCode()), instream);
              }
            }
          } catch (Exception e) {
          }
          Log.i("Recipes", "Async loaded recipes");
        }
      };
      Thread thread = new Thread(null, loadListInBackground);
      thread.start();
      // The cached copy is returned at once. The caller therefore sees the previous response, and
      // the background refresh only affects later requests for the same URL.
      instream = diskCache.getInputStream(String.valueOf(url.hashCode()));
    } else {
      // The URL is OAuth-signed only at request time, so the cache key, which is the hash of the
      // unsigned URL, stays the same across requests.
      HttpClient httpclient = DeviceUtils.getHttpClientWithTimeOut();
      HttpGet httpGet = new HttpGet(new URI(oAuthSigning.signGetRequest(activity, url)));
      httpGet.addHeader("Accept-Encoding", "gzip");
      HttpResponse response = httpclient.execute(httpGet);
      instream = response.getEntity().getContent();
      Header contentEncoding = response.getFirstHeader("Content-Encoding");
      if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
        instream = new GZIPInputStream(instream);
        if (DeviceUtils.checkExternalStorageEnabled()) {
          diskCache.store(String.valueOf(url.hashCode()), instream);
          // The response is written to the cache and the caller reads the stored copy rather than
          // the stream given to store. Without external storage the live stream is returned.
          instream = diskCache.getInputStream(String.valueOf(url.hashCode()));
        }
      } else {
        if (DeviceUtils.checkExternalStorageEnabled()) {
          diskCache.store(String.valueOf(url.hashCode()), instream);
          instream = diskCache.getInputStream(String.valueOf(url.hashCode()));
        }
      }

    }
    return instream;
  }

  /**
   * Runs on the UI thread with the result of the first doInBackground call only. Later pages are
   * appended through returnRes instead.
   */
  protected void onPostExecute(ArrayList<Recipe> recipes) {
    if (recipes != null && recipes.size() > 0) {
      adapter = new RecipesListAdapter(this.activity, recipes);
      if (this.listView != null) {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            // A row without a Recipe, such as the loading footer, is ignored.
            Recipe r = (Recipe) listView.getItemAtPosition(position);
            if (r != null)
              Model.goRecipeDetail(activity, false, r.getUniqueId());
          }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
          public void onScrollStateChanged(AbsListView view, int scrollState) {
          }

          public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The end is reached when the last visible row is the last row. For example,
            // firstVisibleItem 5 and visibleItemCount 11 with 16 rows in total gives 16 == 16,
            // which triggers a fetch.
            int lastInScreen = firstVisibleItem + visibleItemCount;
            if (lastInScreen == totalItemCount) {
              // loadingMore keeps repeated scroll callbacks from starting a second fetch while one
              // is running. loadMore is false once a short page has arrived.
              if (!loadingMore && loadMore) {
                loadingMore = true;
                Thread thread = new Thread(null, loadMoreRecipes);
                thread.start();
              }
            }
            if (!loadMore) {
              // The footer is hidden once no further page is expected.
              footerView.setVisibility(View.GONE);
            }
          }
        });
      }
    } else {
      // A null list means the request or parse failed, an empty one that nothing was found; the
      // server message is shown if there is one.
      if (!StringUtils.IsNotNullOrBlank(responseMessage))
        responseMessage = "No Results";
      Toast.makeText(activity.getApplicationContext(), responseMessage, Toast.LENGTH_SHORT).show();
    }
    ControlUtils.hideProgressbar(progressDialog);
  }

  @Override
  protected ArrayList<Recipe> doInBackground(Integer... params) {
    // Applies a later page on the UI thread. It appends the new recipes to the adapter's list,
    // restores the selected position and refreshes the view.
    final Runnable returnRes = new Runnable() {
      public void run() {
        int position = listView.getSelectedItemPosition();
        if (recipes != null && recipes.size() > 0) {
          for (int i = 0; i < recipes.size(); i++) {
            adapter.recipesList.add(recipes.get(i));
          }
        }
        listView.setSelection(position);
        // A page shorter than 15, such as 9 items, or a failed parse stops further loading.
        if (recipes == null || recipes.size() < 15) {
          loadMore = false;
        }
        adapter.notifyDataSetChanged();
        // Cleared after the append (or a failed fetch), so the next end-of-list scroll can start
        // another fetch.
        loadingMore = false;
      }
    };
    try {
      StringBuilder json = new StringBuilder();
      BufferedReader reader = new BufferedReader(new InputStreamReader(getData(params)));
      String line = reader.readLine();
      while (line != null) {
        json.append(line);
        line = reader.readLine();
      }
      reader.close();

      String responseString = json.toString();
      // The error code is found by searching the raw text before any JSON parsing.
      if (!responseString.contains("\"ErrorCode\":100")) {
        JSONObject jsonObj = new JSONObject(responseString);
        // A missing or non-array Value makes getJSONArray throw, which ends in the catch with the
        // previous recipes kept.
        if (jsonObj.getJSONArray("Value") != null) {
          JSONArray recipeArray = jsonObj.getJSONArray("Value");
          recipes = new ArrayList<Recipe>();
          for (int i = 0; i < recipeArray.length(); i++) {
            JSONObject object = recipeArray.getJSONObject(i);
            recipes.add(new Recipe(object));
          }
        }
      } else {
        JSONObject jsonObj = new JSONObject(responseString);
        responseMessage = jsonObj.getString("Message");
        recipes = new ArrayList<Recipe>();
      }

      // On the first load, more pages are expected only if the list is exactly page * 15 long.
      // With page 1 that means exactly 15 recipes; 14 leaves loadMore false.
      if (loadingMore)
        activity.runOnUiThread(returnRes);
      else if (recipes != null && recipes.size() == (page * 15))
        loadMore = true;

    } catch (Exception e) {
      Log.e("Recipes", "Exception on loading recipes", e);
      // A failed next page is asked for again at the next scroll to the end.
      if (loadingMore) {
        page = page - 1;
        loadingMore = false;
      }
    }
    // This returns the shared field. If the first load fails before recipes is assigned, the
    // result is null and onPostExecute shows the toast.
    return recipes;
  }
}
