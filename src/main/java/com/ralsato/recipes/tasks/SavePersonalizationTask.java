/*
 * Saves a profile's chosen category ids to the user service as an XML UserProfilePreferences
 * document posted to the SSL base URL. doInBackground calls postData, reads the whole reply and
 * treats it as success when it contains "true" and not "ErrorCode":100. onPostExecute clears the
 * disk cache and confirms on success, then hides the progress dialog and returns home in every
 * case.
 */
package com.ralsato.recipes.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralsato.recipes.R;
import com.ralsato.recipes.utils.BaseDiskCache;
import com.ralsato.recipes.utils.ControlUtils;
import com.ralsato.recipes.utils.DeviceUtils;
import com.ralsato.recipes.utils.Model;
import com.ralsato.recipes.utils.oAuthSigning;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class SavePersonalizationTask extends AsyncTask<Float, Void, Boolean> {
  String urlStr;
  private Activity activity;
  private ArrayList<String> categoryIds;
  private int profileId;
  private ProgressDialog progressDialog;

  public SavePersonalizationTask(Activity activity, int profileId, ArrayList<String> categoryIds, ProgressDialog progressDialog) {
    this.activity = activity;
    this.categoryIds = categoryIds;
    this.profileId = profileId;
    this.progressDialog = progressDialog;
    urlStr = activity.getResources().getString(R.string.base_service_ssl_url) + "/userservice/json/CreateProfilePreferences";
  }


  @Override
  protected void onPostExecute(Boolean response) {
    if (response) {
      // On success the disk cache behind the recipe lists is cleared before the confirmation
      // toast.
      BaseDiskCache diskCache = new BaseDiskCache(activity);
      diskCache.clear();
      Toast.makeText(activity.getApplicationContext(), "Preferences Saved", Toast.LENGTH_SHORT).show();
    }
    ControlUtils.hideProgressbar(progressDialog);
    // Navigation home happens whether or not the save succeeded.
    Model.goHome(activity);
  }

  protected InputStream postData(Float[] params) throws Exception {
    InputStream instream = null;
    DefaultHttpClient httpclient = DeviceUtils.getHttpClientWithTimeOut();

    String xmlString = "<UserProfilePreferences xmlns=\"http://recipeservice.example/types\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">";
    String categoryIdString = "";
    // Each id is HTML-encoded and wrapped, so ids "4" and "9" give two UserProfilePreference
    // elements with CategoryId 4 and 9. An empty list sends an empty Preferences element.
    for (int i = 0; i < categoryIds.size(); i++) {
      categoryIdString += "<UserProfilePreference>" +
      		"<CategoryId>" + TextUtils.htmlEncode(String.valueOf(categoryIds.get(i))) + "</CategoryId></UserProfilePreference>";
    }
    xmlString += "<Preferences>" + categoryIdString + "</Preferences>";
    xmlString += "<ProfileId>" + profileId + "</ProfileId>";
    xmlString += "</UserProfilePreferences>";

    HttpPost httpPost = new HttpPost(oAuthSigning.signPostRequest(activity, urlStr));
    // The target host is taken from the signed URL. A URL without an explicit port gives port -1
    // here.
    HttpHost targetHost = new HttpHost(httpPost.getURI().getHost(), httpPost.getURI().getPort(), httpPost.getURI().getScheme());
    httpPost.addHeader("Accept", "text/xml");
    httpPost.addHeader("Content-Type", "application/xml");

    try {
      // The body is encoded as UTF-8 so that encoded ids keep their characters on the wire.
      StringEntity entity = new StringEntity(xmlString, "UTF-8");
      entity.setContentType("application/xml");
      httpPost.setEntity(entity);

      HttpResponse response = httpclient.execute(targetHost, httpPost);
      instream = response.getEntity().getContent();
    } catch (final Exception ex) {
      // The toast is shown from the UI thread; on failure the method returns null, and reading that
      // null fails in doInBackground, which then returns false.
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(activity.getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
      });
    }

    return instream;
  }

  @Override
  protected Boolean doInBackground(Float... params) {
    try {
      StringBuilder json = new StringBuilder();
      BufferedReader reader = new BufferedReader(new InputStreamReader(postData(params)));
      String line = reader.readLine();
      while (line != null) {
        json.append(line);
        line = reader.readLine();
      }

      String responseString = json.toString();
      if (!responseString.contains("\"ErrorCode\":100")) {
        // Success depends only on the substring "true" appearing somewhere in the reply.
        return responseString.contains("true");
      } else {
        return false;
      }
    } catch (Exception e) {
      Log.e("Save Preferences failed", "Save Preferences failed", e);
    }
    return false;
  }
}
