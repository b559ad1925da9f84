/*
 * Loads the user's personalization steps from the recipe web service, or from a disk copy of an
 * earlier reply, and fills the screen with a title per step and a checkbox per category.
 * PersonalizationInfoTask fetches and parses the reply in the background. Its onPostExecute builds
 * the rows, stores the first profile's id in the shared profileId field, and only then shows the
 * button. On a button press the handler collects the category ids of the ticked boxes and passes
 * them with profileId to SavePersonalizationTask.
 */
package com.ralsato.recipes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsato.recipes.classes.BaseFragment;
import com.ralsato.recipes.objects.Category;
import com.ralsato.recipes.objects.PersonalizationInfo;
import com.ralsato.recipes.objects.PersonalizationStep;
import com.ralsato.recipes.tasks.SavePersonalizationTask;
import com.ralsato.recipes.utils.BaseDiskCache;
import com.ralsato.recipes.utils.ControlUtils;
import com.ralsato.recipes.utils.DeviceUtils;
import com.ralsato.recipes.utils.oAuthSigning;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

/**
 *
 * Personalization Activity 
 *
 */
public class PersonalizeActivity extends BaseFragment implements View.OnKeyListener  {
   
	/**
	 * Holds the dialog of whichever task is running; the load in onCreateView and each save press
	 * replace it.
	 */
	ProgressDialog progressDialog;
	/**
	 * Root of the inflated layout, kept so the background task's onPostExecute can find the
	 * options container after onCreateView has returned.
	 */
	View _view;
	Button button;
	/**
	 * Stays 0 until a load returns at least one profile; the save handler treats 0 as "no profile"
	 * and will not save.
	 */
	int profileId;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.personalize, null);
		_view = v;
		// When offline, no load starts and the button gets no listener, so pressing it does
		// nothing.
		if (DeviceUtils.isOnline(getActivity())) {

			progressDialog = ProgressDialog.show(getActivity(), "", "loading ...", true);
			new PersonalizationInfoTask(getActivity(), progressDialog).execute();
			
			button = (Button) v.findViewById(R.id.button);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String categoryId;
					ArrayList<String> categoryIds = new ArrayList<String>();
					TableRow view;
					// Walks every row of the options container and every child of each row,
					// keeping the tag of each ticked checkbox; the tags are the category ids that
					// onPostExecute stored.
					TableLayout container = (TableLayout) getActivity().findViewById(R.id.listOptions);
					
					for (int i = 0; i < container.getChildCount(); i++) {
						view = (TableRow) container.getChildAt(i);
						
						for (int j = 0; j < view.getChildCount(); j++) {
							View child = view.getChildAt(j);
							if (child instanceof CheckBox) {
								CheckBox cb = (CheckBox) child;
								if (cb.isChecked()) {
									categoryId = cb.getTag().toString(); 
									categoryIds.add(categoryId);
								}
							}
						}
					}
					
					// A save starts only after a load has set a profile id; otherwise a toast is
					// shown and nothing is sent.
					if (profileId != 0) {
						progressDialog = ProgressDialog.show(getActivity(), "", "Please wait...", true);
						new SavePersonalizationTask(getActivity(), profileId, categoryIds, progressDialog).execute();
					}
					else Toast.makeText(getActivity().getApplicationContext(), "No profiles exist", Toast.LENGTH_SHORT).show();
				}
				});
		}
		else Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		
		return v;
	}
	
    @Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		boolean handled = false;
		switch(keyEvent.getKeyCode()) {
		case KeyEvent.KEYCODE_ENTER:
			
			handled = true;
			break;
		}
		return handled;
	}
    
    /**
     * Runs getData and JSON parsing off the UI thread in doInBackground, then builds the option
     * rows on the UI thread in onPostExecute.
     */
    public class PersonalizationInfoTask extends AsyncTask<Float, Integer, PersonalizationInfo> {
    	private ProgressDialog progressDialog;
    	private Activity activity;
    	BaseDiskCache diskCache;
        String urlStr;
        
        public PersonalizationInfoTask(Activity context, ProgressDialog progressDialog) {
            this.activity = context;
            this.progressDialog = progressDialog;
            diskCache = new BaseDiskCache(context);
            
            // The URL is the configured base service URL, then the PersonalizationInfo path, then
            // the current user id, so each user has a distinct URL and so a distinct cache key.
            StringBuilder aStringBuilder = new StringBuilder();
			aStringBuilder.append(context.getResources().getString(R.string.base_service_url));
			aStringBuilder.append("/UserService/Json/PersonalizationInfo/UserId/");
			aStringBuilder.append(String.valueOf(ApplicationContext.userId()));
			
			urlStr = aStringBuilder.toString();
        }

        protected InputStream getData(Float... params) throws Exception {
        	InputStream inputStream;
        	// The cache key is the decimal string of the URL's hashCode; a cached reply is used
        	// only while external storage is available.
        	if (DeviceUtils.checkExternalStorageEnabled() && diskCache.exists(String.valueOf(urlStr.hashCode()))) {
        		inputStream = diskCache.getInputStream(String.valueOf(urlStr.hashCode()));
        	}
        	else {
		        HttpClient client = DeviceUtils.getHttpClientWithTimeOut();
		
		    	String query = oAuthSigning.signGetRequest(activity, urlStr);
		    	HttpGet request = new HttpGet(new URI(query));
				// Asks the server for gzip; the reply is decompressed below only when its
				// Content-Encoding header says gzip.
				request.addHeader("Accept-Encoding", "gzip");
				HttpResponse response = client.execute(request);
		
				InputStream instream = response.getEntity().getContent();
				Header contentEncoding = response.getFirstHeader("Content-Encoding");
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					inputStream = new GZIPInputStream(instream);
					
					// With storage available, the decompressed body is written to the cache and
					// read back from there, so the caller reads the cached copy and later loads
					// can skip the network.
					if (DeviceUtils.checkExternalStorageEnabled()) {
						diskCache.store(String.valueOf(urlStr.hashCode()), inputStream);
						inputStream = diskCache.getInputStream(String.valueOf(urlStr.hashCode()));
					}
					else {
						if (DeviceUtils.checkExternalStorageEnabled()) {
							diskCache.store(String.valueOf(urlStr.hashCode()), instream);
							inputStream = diskCache.getInputStream(String.valueOf(urlStr.hashCode()));
						}
					}
				}
				else {
					// A reply that is not gzip-encoded is returned as it is and is not cached.
					inputStream = instream;
				}
        	}
			
			return inputStream;
        }

        @Override
        protected void onPostExecute(PersonalizationInfo result) {
        	
        	// A null result means the fetch or parse failed or the service reported an error, so
        	// the toast below is shown and the button stays as it was.
        	if (result != null) {
        		
        		LinearLayout listOptions = (LinearLayout) _view.findViewById(R.id.listOptions);
        		
        		PersonalizationStep step;
				Category category;
        		LayoutInflater inflater = (LayoutInflater)activity.getSystemService
        			      (Context.LAYOUT_INFLATER_SERVICE);
        		
				if (result.getProfiles() != null && result.getProfiles().size() > 0) {
					
					// Only the first profile in the list is used.
					profileId = result.getProfiles().get(0).getProfileId();
					
			        // When the loaded profile differs from the one the app context reports, the
			        // whole disk cache is cleared, not just this reply.
			        if(ApplicationContext.profileId() != profileId){
			        	BaseDiskCache diskCache = new BaseDiskCache(activity);
							diskCache.clear();
			        }
			        
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
			        SharedPreferences.Editor editor = pref.edit();
					// The id is saved under the "ProfileId" key of the default preferences.
					editor.putInt("ProfileId", profileId);
			        editor.commit();
				}
        		
				for (int i = 0; i < result.getSteps().size(); i++) {
					step = result.getSteps().get(i);	
					
					// title
					View vi = inflater.inflate(R.layout.personalizationtitle, null);
					TextView title = (TextView) vi.findViewById(R.id.personalizationTitle);
	    			// Title ids are 10000 plus the step index, so the third step's title gets
	    			// 10002.
	    			title.setId(10000 + i);
					title.setText(Html.fromHtml(step.getTitle()));
					
					listOptions.addView(vi);
					
					for (int j = 0; j < step.getCategories().size(); j++) {
						
						vi = inflater.inflate(R.layout.personalizationcategory, null);
						
						// checkbox
						CheckBox check = (CheckBox) vi.findViewById(R.id.personalizationCheckbox);
						category = step.getCategories().get(j);
						// Checkbox ids restart at 20000 for every step, so boxes in different
						// steps can share an id; the save handler reads tags, not ids.
						check.setId(20000 + j);
						check.setText(Html.fromHtml(category.getName()));
						// The tag carries the category id that the save handler collects when the
						// box is ticked.
						check.setTag(category.getCategoryId());
						
						if (category.isSelected()) {
							check.setChecked(true);
						}
						
						listOptions.addView(vi);
					}
				}
        	
        		// The button is shown only after a non-null result has been laid out.
        		button.setVisibility(View.VISIBLE);
        	}
        	else Toast.makeText(activity.getApplicationContext(), "No Results", Toast.LENGTH_SHORT).show();
					
        	// Runs for both outcomes, so the loading dialog is always dismissed.
        	ControlUtils.hideProgressbar(progressDialog);
        }

        protected PersonalizationInfo doInBackground(Float... progress) {
        	PersonalizationInfo info = null;
			try{
				StringBuilder json = new StringBuilder();
				
				// Lines are joined with no separator, so line breaks in the reply are dropped
				// before parsing.
				BufferedReader reader = new BufferedReader(new InputStreamReader(getData(progress)));
		        String line;
		        while ((line = reader.readLine()) != null) {
		        	json.append(line);
		        }
		        reader.close();
				
		        String responseString = json.toString();
		    	// A reply whose text contains "ErrorCode":100 is not parsed and leaves the result
		    	// null.
		    	if(!responseString.contains("\"ErrorCode\":100"))
				{
			        JSONObject jsonObj = new JSONObject(responseString);
			        
			        // getJSONObject throws when "Value" is absent, so a missing key reaches the
			        // catch below rather than this check.
			        if(jsonObj.getJSONObject("Value") != null)
			        {
				        info = new PersonalizationInfo(jsonObj.getJSONObject("Value"));
			        }
		        }
	        } catch (Exception e) {
                // Any failure, network, stream or JSON, is logged and swallowed, and the null
                // result becomes the "No Results" toast.
                Log.e("Loading Personalization Steps", "Loading Personalization Steps", e);
                
	        }
			
            return info;
        }
    }
}
