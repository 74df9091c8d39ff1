/*
 * Performs a GET for JSON in the background while a horizontal, indeterminate ProgressDialog
 * covers the screen, then gives the reply to a TaskCallback on the UI thread. params[0] is stored
 * as the command and params[1] is the URL. Failure is signalled by an "errorCode" key rather than
 * the "code" key used by the other tasks in this package.
 */
package com.alvalix.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alvalix.util.ConnectionHelper;
import com.alvalix.util.LogUtils;

import org.json.JSONObject;

/******************************************
 *       Get JSON from the server
 *       while showing a progress dialog
 ******************************************/
public class AsyncJSONTaskWithProgress extends
		AsyncTask<String, Void, JSONObject> {

	private String TAG = "AsyncJSONTask";
	private ProgressDialog pd;
	private Activity mActivity;
	private TaskCallback mCallback;
	private boolean mShow;
	AlertDialog ad;
	String command;

	public AsyncJSONTaskWithProgress(Activity activity, boolean show,
			TaskCallback callback) {
		this.mCallback = callback;
		this.mActivity = activity;
		this.mShow = show;
	}

	protected void onPreExecute() {
		if (mShow) {
			pd = new ProgressDialog(mActivity);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Not cancelable, so the back key cannot close it; onPostExecute dismisses it.
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			// Null formats hide the number and percent labels a horizontal dialog would otherwise
			// draw, leaving only the moving bar.
			pd.setProgressNumberFormat(null);
			pd.setProgressPercentFormat(null);
			pd.show();

		}

	}

	@Override
	protected JSONObject doInBackground(String... params) {
		command = params[0];
		String url = params[1];

		JSONObject profileJson = new JSONObject();
		try {
			// Placeholder result if getRequest throws; onPostExecute tests for its errorCode key.
			profileJson.put("errorCode", "error");

			profileJson = ConnectionHelper.getRequest(url);

		} catch (Exception e) {
			LogUtils.p(TAG, "Error occured while getting response: "
					+ e.getMessage());
			e.printStackTrace();
		}

		return profileJson;
	}

	protected void onPostExecute(JSONObject json) {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
		if (isCancelled()) {
			LogUtils.d(TAG, "operation cancelled");
		} else if (json == null) {
			LogUtils.d(TAG, "json is null");

		}

		else if (json.has("errorCode")) {

			// has() checks only that the key exists, so a server reply with any errorCode value is
			// treated as a failure too.
			Toast.makeText(mActivity, "Server is not available",
					Toast.LENGTH_SHORT).show();
		} else {
			mCallback.process(json);
		}
	}
}
