/*
 * Sends a POST request with a JSON body through ConnectionHelper.simplePostRequest in the
 * background and hands the reply to a TaskCallback on the UI thread. params[0] is a command name,
 * params[1] the URL and params[2] the body as JSON text. The command decides whether an error
 * reply still reaches the callback or only shows a toast.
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
 *       Send a simple POST request with a JSON body
 ******************************************/
public class AsyncSimpleJSONPostTask extends AsyncTask<String, Void, JSONObject> {

	private String TAG = "AsyncSimpleJSONPostTask";
	private Activity mActivity;
	private TaskCallback mCallback;
	private boolean mShow;
	private MyProgressDialog mpd;
	/**
	 * Set from params[0] in doInBackground and compared in onPostExecute.
	 */
	String cmd;

	public AsyncSimpleJSONPostTask(Activity activity, boolean show,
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

			profileJson = ConnectionHelper.simplePostRequest(url, jsonData);

		} catch (Exception e) {
			LogUtils.p(TAG, "Error occured while getting response: "
					+ e.getMessage());
			e.printStackTrace();
		}

		return profileJson;
	}

	protected void onPostExecute(JSONObject json) {
		// The dialog is dismissed only while it is showing; otherwise mpd keeps its reference.
		if (mpd != null && mpd.isShowing()) {
			mpd.dismiss();
			mpd = null;
		}
		if (isCancelled()) {
			LogUtils.d(TAG, "operation cancelled");
		} 
		
		else if (json != null && json.toString().toLowerCase().contains("error")) {
			// The test matches "error" anywhere in the lowercased text, placeholder included. For
			// these two commands the error reply still goes to the callback, which must inspect
			// it.
			if (cmd.equals("nexmo")) {
				mCallback.process(json);
			}
			else if(cmd.equals("selection_cmd")){
				mCallback.process(json);
			}
			else{
				// Other commands get only a toast, and the callback does not run.
				Toast.makeText(mActivity, "Server is not available",
						Toast.LENGTH_SHORT).show();
			}
			
		} else {
			// A null reply fails the non-null check above and so reaches the callback as null.
			mCallback.process(json);
		}
	}
}
