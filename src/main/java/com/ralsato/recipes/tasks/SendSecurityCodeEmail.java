/*
 * Asks the user service to email a new security code to the address stored in ApplicationContext.
 * doInBackground posts a small XML document to the SSL base URL, reads the reply, gunzipping it
 * when Content-Encoding is gzip, and returns true when the reply contains no "ErrorCode", false
 * when it does, and null after an exception. onPostExecute hides the progress dialog and shows a
 * confirmation only for true.
 */
package com.ralsato.recipes.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralsato.recipes.ApplicationContext;
import com.ralsato.recipes.R;
import com.ralsato.recipes.utils.ControlUtils;
import com.ralsato.recipes.utils.DeviceUtils;
import com.ralsato.recipes.utils.oAuthSigning;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class SendSecurityCodeEmail extends AsyncTask<Float, Void, Boolean> {
  String urlStr;
  private Activity activity;
  private ProgressDialog progressDialog;

  public SendSecurityCodeEmail(Activity activity, ProgressDialog progressDialog) {
    this.activity = activity;
    this.urlStr = activity.getResources().getString(R.string.base_service_ssl_url) + "/userservice/json/requestsecuritycode";
    this.progressDialog = progressDialog;
  }

  @Override
  protected Boolean doInBackground(Float... unsued) {
    try {
      DefaultHttpClient httpclient = DeviceUtils.getHttpClientWithTimeOut();
      String xmlString = "<RequestSecurityCode xmlns=\"http://recipeservice.example/types\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">";
      // The address is HTML-encoded so that characters such as & or < do not break the XML.
      // String.valueOf turns a null address into the text "null".
      xmlString += "<EmailAddress>" + TextUtils.htmlEncode(String.valueOf(ApplicationContext.emailAddress())) + "</EmailAddress>";
      xmlString += "</RequestSecurityCode>";


      HttpPost httpPost = new HttpPost(new URI(oAuthSigning.signPostRequest(activity, urlStr)));
      // Host, port and scheme come from the signed URL, so the request goes wherever the signed
      // SSL URL points.
      HttpHost targetHost = new HttpHost(httpPost.getURI().getHost(), httpPost.getURI().getPort(), httpPost.getURI().getScheme());
      httpPost.addHeader("Accept", "text/xml");
      httpPost.addHeader("Content-Type", "application/xml");

      // Unlike the preferences task, no charset is passed to StringEntity here.
      StringEntity entity = new StringEntity(xmlString);
      entity.setContentType("application/xml");
      httpPost.setEntity(entity);

      httpPost.addHeader("Accept-Encoding", "gzip");
      HttpResponse response = httpclient.execute(targetHost, httpPost);

      StringBuilder json = new StringBuilder();
      InputStream instream = response.getEntity().getContent();

      Header contentEncoding = response.getFirstHeader("Content-Encoding");
      BufferedReader reader;
      // Only a gzip Content-Encoding header switches the reader to a GZIPInputStream; any other
      // encoding is read as plain text.
      if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
        InputStream gzipStream = new GZIPInputStream(instream);
        reader = new BufferedReader(new InputStreamReader(gzipStream));
      } else {
        reader = new BufferedReader(new InputStreamReader(instream));
      }
      String line = reader.readLine();
      while (line != null) {
        json.append(line);
        line = reader.readLine();
      }

      String responseString = json.toString();
      // Any "ErrorCode" in the reply counts as failure, not only code 100.
      if (!responseString.contains("ErrorCode"))
        return true;
      else {
        return false;
      }

    } catch (Exception e) {
      // The dialog is hidden here as well as in onPostExecute.
      ControlUtils.hideProgressbar(progressDialog);
      Log.e(e.getClass().getName(), e.getMessage(), e);
    }
    // Null is reached only through the catch, so onPostExecute receives null and not false after
    // an exception.
    return null;
  }

  @Override
  protected void onProgressUpdate(Void... unsued) {

  }

  @Override
  protected void onPostExecute(Boolean codeSent) {
    ControlUtils.hideProgressbar(progressDialog);
    // The message appears only when the service reported the code as sent.
    if (Boolean.TRUE.equals(codeSent))
      Toast.makeText(activity, "New Security code sent to your email.", Toast.LENGTH_SHORT).show();
  }
}
