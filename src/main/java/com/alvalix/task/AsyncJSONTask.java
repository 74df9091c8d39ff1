/*
 * Fetches JSON with a GET request in the background and passes it to a TaskCallback on the UI
 * thread, optionally behind a progress dialog. execute takes the command name at index 0 and the
 * URL at index 1. The command, kept in a field, selects how an error reply is reported in
 * onPostExecute. A failed request leaves the {"code":"error"} placeholder as the result.
 */
package com.alvalix.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alvalix.util.ConnectionHelper;
import com.alvalix.util.LogUtils;
import com.alvalix.util.MyProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/******************************************
 *       Get JSON from the server
 ******************************************/
public class AsyncJSONTask extends AsyncTask<String, Void, JSONObject> {

	private String TAG = "AsyncJSONTask";
	private Activity mActivity;
	private TaskCallback mCallback;
	private boolean mShow;
	private MyProgressDialog mpd;

	String command;
	/**
	 * Holds the caught exception's class as Class.toString renders it, i.e. "class " followed by
	 * the full name; it stays null when no exception occurred.
	 */
	String exception;
	
	public AsyncJSONTask(Activity activity, boolean show, TaskCallback callback) {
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
		command = params[0];
		String url = params[1];

		JSONObject profileJson = new JSONObject();
		try {
			profileJson.put("code", "error");

			profileJson = ConnectionHelper.getRequest(url);

		} catch (Exception e) {
			LogUtils.p(TAG, "Error occured while getting response: "
					+ e.getMessage());
			exception = e.getClass().toString();
			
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
			LogUtils.d(TAG, "json is null");

		} 
		
		else if (json.toString().toLowerCase().contains("error")) {
			
			// An error reply is any result whose lowercased text contains "error", the placeholder
			// included. For this command the server's error_text is shown. When that key is
			// absent, as in the placeholder, the value of "code" is shown instead.
			if(command.equals("nexmo")){
				try {
					Toast.makeText(mActivity, json.getString("error_text"),
							Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					try {
						Toast.makeText(mActivity, json.getString("code"),
								Toast.LENGTH_SHORT).show();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
			else if(command.equals("conversation_criteria")){
				Toast.makeText(mActivity, "Error Please try after sometime",
						Toast.LENGTH_SHORT).show();
				// These two commands show a toast and still pass the reply to the callback, which
				// must then recognise the error itself.
				mCallback.process(json);
			}
			else if(command.equals("settingsProfile")){
				Toast.makeText(mActivity, "Error Please try after sometime",
						Toast.LENGTH_SHORT).show();
				mCallback.process(json);
			}
			else{
				// Any other command only gets a toast; the callback does not run.
				Toast.makeText(mActivity,"Server is not available",	Toast.LENGTH_SHORT).show();
			}
		} else {
			mCallback.process(json);
		}
	}
}
