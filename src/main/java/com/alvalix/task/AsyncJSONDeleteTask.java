/*
 * Runs a DELETE request with a JSON body off the UI thread and hands the reply to a TaskCallback
 * on the UI thread. execute takes three strings: index 0 is not read, index 1 is the URL and index
 * 2 the body as JSON text. An optional progress dialog is opened before the request and closed
 * when the result arrives.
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
 *       Send a DELETE request with a JSON body
 ******************************************/
public class AsyncJSONDeleteTask extends AsyncTask<String, Void, JSONObject> {

	private String TAG = "AsyncJSONPutTask";
	private Activity mActivity;
	private TaskCallback mCallback;
	private boolean mShow;
	private MyProgressDialog mpd;

	public AsyncJSONDeleteTask(Activity activity, boolean show,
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

		// Placeholder returned when parsing the body or the request throws; its "code":"error"
		// makes onPostExecute treat the call as failed.
		JSONObject profileJson = new JSONObject();
		try {
			profileJson.put("code", "error");
			JSONObject jsonData = new JSONObject(jsonDataString);

			LogUtils.d(TAG, jsonDataString);

			profileJson = ConnectionHelper.deleteRequest(url, jsonData);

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
		} else if (json == null) {
			// A null reply is only logged; neither a toast nor the callback follows.
			LogUtils.d(TAG, "json is null");

		} else if (json.toString().toLowerCase().contains("error")) {
			// The failure test searches the whole serialized reply, ignoring case. Any key or
			// value containing "error", such as {"note":"No errors"}, therefore shows this toast,
			// and the callback does not run.
			Toast.makeText(mActivity, "Server is not available",
					Toast.LENGTH_SHORT).show();
		} else {
			mCallback.process(json);
		}
	}
}
