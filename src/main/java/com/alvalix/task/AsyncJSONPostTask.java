/*
 * Sends a POST request with a JSON body in the background and delivers the reply to a TaskCallback
 * on the UI thread, with an optional progress dialog. params[0] is a command name that picks the
 * ConnectionHelper method and changes how failures are reported. params[1] is the URL and
 * params[2] the body as JSON text. The command is kept in a field so that onPostExecute sees the
 * value from the same run.
 */
package com.alvalix.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alvalix.util.ConnectionHelper;
import com.alvalix.util.LogUtils;
import com.alvalix.util.MyProgressDialog;

import org.json.JSONObject;

/******************************************
 *       Send a POST request with a JSON body
 ******************************************/
public class AsyncJSONPostTask extends AsyncTask<String, Void, JSONObject> {

	private String TAG = "AsyncJSONPostTask";
	/**
	 * Written in doInBackground and read in onPostExecute; it stays empty until the task runs.
	 */
	private String cmd = "";
	private Activity mActivity;
	private TaskCallback mCallback;
	private boolean mShow;
	private MyProgressDialog mpd;

	public AsyncJSONPostTask(Activity activity, boolean show,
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
		cmd = params[0];
		String url = params[1];
		String jsonDataString = params[2];

		JSONObject profileJson = new JSONObject();
		try {
			profileJson.put("code", "error");
			JSONObject jsonData = new JSONObject(jsonDataString);

			LogUtils.d(TAG, jsonDataString);

			// This is a substring match, so any command containing one of these three words, such
			// as "location_update", goes through postHttpRequest; every other command uses
			// postRequest.
			if (cmd.contains("message") || cmd.contains("chat_history") || cmd.contains("location")) {
				profileJson = ConnectionHelper.postHttpRequest(url, jsonData);

			} else {
				profileJson = ConnectionHelper.postRequest(url, jsonData);
			}

		} catch (Exception e) {
			LogUtils.p(TAG, "Error occured while getting response: "
					+ e.getMessage());
			e.printStackTrace();
			// Returns the placeholder early, skipping the success log below.
			return profileJson;
		}
		LogUtils.p(TAG, "Server response: " + profileJson.toString());

		return profileJson;
	}

	protected void onPostExecute(JSONObject json) {
		if (mpd != null) {
			mpd.dismiss();
			mpd = null;
		}
		if (isCancelled()) {
			LogUtils.d(TAG, "operation cancelled");
		}
		// Only the failure marker counts as an error: a "code" of "error", as the placeholder
		// carries; the word elsewhere, such as in a message's text, is data.
		else if (json != null && "error".equals(json.optString("code"))) {
			// Location failures are only logged, so the user sees no toast for them.
			if(cmd.equals("location")) {
				LogUtils.p(TAG,"Location API error");
			} else {
				Toast.makeText(mActivity, "Server is not available",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// A null reply fails the check above and also arrives here, so the callback must
			// accept null.
			mCallback.process(json);
		}
	}
}
