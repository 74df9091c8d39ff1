/*
 * Posts a JSON body with its own Apache HttpClient rather than a ConnectionHelper request method,
 * then lets ConnectionHelper.processResponse turn the HTTP response into a JSONObject. params[1]
 * is the URL and params[2] the body as JSON text; params[0] is not read. The result goes to a
 * TaskCallback on the UI thread unless it carries the failure marker. A progress dialog can be
 * shown while the request runs.
 */
package com.alvalix.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alvalix.util.ConnectionHelper;
import com.alvalix.util.LogUtils;
import com.alvalix.util.MyProgressDialog;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/******************************************
 *       Send a POST request with a JSON body
 ******************************************/
public class AsyncPostTask extends AsyncTask<String, Void, JSONObject> {

	private String TAG = "AsyncPOSTTask";
	private Activity mActivity;
	private TaskCallback mCallback;
	private boolean mShow;
	private MyProgressDialog mpd;

	public AsyncPostTask(Activity activity, boolean show,
			TaskCallback callback) {
		this.mCallback = callback;
		this.mActivity = activity;
		this.mShow = show;
	}

	protected void onPreExecute() {
		
		if(mShow){
			mpd = MyProgressDialog.show(mActivity, "", "");
		}
		
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		String url = params[1];
		String jsonDataString = params[2];

		// Placeholder returned if anything in the try block throws, from parsing the body to
		// reading the response.
		JSONObject profileJson = new JSONObject();
		try {
			profileJson.put("code", "error");
			JSONObject jsonData = new JSONObject(jsonDataString);

			LogUtils.d(TAG, jsonDataString);
			LogUtils.d(TAG, url);
			
			// Setting timeout
			HttpParams httpParameters = new BasicHttpParams();
			// Both limits are 10000 ms: connecting may take up to 10 seconds, and so may each wait
			// for data on the socket. Exceeding either throws, and the placeholder is returned.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			
			HttpClient client = new DefaultHttpClient(httpParameters);

			HttpPost post = new HttpPost(url);
			StringEntity se;
			// Re-serializing the parsed object sends well-formed JSON. UTF-8 keeps non-ASCII
			// characters intact, and the content type tells the server to read the body as JSON.
			se = new StringEntity(jsonData.toString(), "UTF-8");

			se.setContentType("application/json");
			post.setEntity(se);

			HttpResponse response = client.execute(post);

			profileJson = ConnectionHelper.processResponse(response);
			// Runs after processResponse so the response is handled before the connections of this
			// one-off client are released.
			client.getConnectionManager().shutdown();

		} catch (Exception e) {
			LogUtils.p(TAG, "Error occured while getting response: "
					+ e.getMessage());
			e.printStackTrace();
		}

		return profileJson;
	}

	protected void onPostExecute(JSONObject json) {
		if (mpd != null) {
			mpd.dismiss();
			mpd = null;
		}
		if (isCancelled()) {
			LogUtils.d(TAG, "operation cancelled");
		} else if (json != null && "error".equals(json.optString("code"))) {
			// Only a "code" of "error", as the placeholder carries, counts as failure, so the
			// callback is skipped; the word in a participant's text is data.
			Toast.makeText(mActivity, "Server is not available",
					Toast.LENGTH_SHORT).show();
		} else {
			// A null reply also reaches the callback, because the failure check requires a
			// non-null object.
			mCallback.process(json);
		}
	}
}
