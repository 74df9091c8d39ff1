/*
 * Builds a screen of dropdown filters from criteria the server sends, then posts the chosen
 * filters to fetch matching participants. onCreateView inflates the layout and calls
 * getSpinnerDetails, whose AsyncFilterTask result reaches FilterCriteriaCallBack and then
 * createDynamicSpinners, which adds one spinner per criterion and registers each criterion type in
 * the activity's filterCriterias map with a null value. Each real selection stores its value
 * there, and once the activity's areFiltersSet returns true an AsyncPostTask sends every entry,
 * with ParticipantsCallback refilling allParticipants and the result text. Location checks share
 * the isLocationDialogActive flag so overlapping prompts are not stacked.
 */
package com.alvalix.opinions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alvalix.main.MyApplication;
import com.alvalix.main.R;
import com.alvalix.main.SpinnerAdapter;
import com.alvalix.model.Participants;
import com.alvalix.task.AsyncPostTask;
import com.alvalix.task.TaskCallback;
import com.alvalix.util.ConnectionHelper;
import com.alvalix.util.JSONHelper;
import com.alvalix.util.LogUtils;
import com.alvalix.util.SessionManager;
import com.alvalix.widget.CustomSpinner;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Filter Fragment which helps to filter users based various criterias .
 */
public class OpinionFilterFragment extends Fragment {
	/**
	 * Holder for the generated spinners; it is emptied at the start of every createDynamicSpinners
	 * call, so a repeated criteria response replaces the spinners rather than adding to them.
	 */
	private LinearLayout mSpinnerLayout;
	/**
	 * AsyncFilterTask.onPreExecute looks up the progress bar through this view, so it has to be
	 * set before getSpinnerDetails runs, as onCreateView does.
	 */
	private View mRootView;
	public final static String TAG = OpinionFilterFragment.class.getName();
	public boolean isLocationDialogActive = false;
	RadioGroup conversationType;
	/**
	 * Shows the match count; setResultText enables it only when at least one participant came
	 * back, and a tap then calls the activity's onClickNext.
	 */
	TextView tvNoOfParticipants;

	// Asks the user to enable location providers when none is available.
	View.OnTouchListener spinnerOnTouchListener = new View.OnTouchListener() {

		// Checks both location providers on a touch and offers the system location settings when
		// neither is on; returning false leaves the touch unconsumed so the view still handles it
		// normally.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The flag keeps a second touch from opening another dialog while one is shown.
			if (isLocationDialogActive == false) {
				isLocationDialogActive = true;
				LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

				// Both start false, so a provider whose isProviderEnabled call throws counts as
				// disabled.
				boolean gpsEnabled = false;
				boolean networkEnabled = false;
				try {
					gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				} catch(Exception ex) {}
				try {
					networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				} catch(Exception ex) {}

				if (!gpsEnabled && !networkEnabled) {
					// notify user
					AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
					// A non-cancelable dialog can only be closed through its two buttons, and each
					// button clears isLocationDialogActive.
					dialog.setCancelable(false);
					dialog.setTitle(getActivity().getResources().getString(R.string.location_access_title));
					dialog.setMessage(getActivity().getResources().getString(R.string.location_access_message));
					dialog.setPositiveButton(getActivity().getResources().getString(R.string.allow), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							isLocationDialogActive = false;
							Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							getActivity().startActivity(myIntent);
						}
					});
					dialog.setNegativeButton(getActivity().getString(R.string.dont_allow), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							isLocationDialogActive = false;
						}
					});
					dialog.show();
				} else {
					// No dialog is needed when either provider works, so the flag is released at
					// once.
					isLocationDialogActive = false;
				}
			}
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		mRootView = inflater.inflate(
				getResources().getLayout(R.layout.opinion_filter_fragment),
				container, false);
		mSpinnerLayout = (LinearLayout) mRootView
				.findViewById(R.id.spinner_layout);
		tvNoOfParticipants = (TextView) mRootView
				.findViewById(R.id.filter_no_of_conn);
		tvNoOfParticipants.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((OpinionActivity) getActivity()).onClickNext();
			}
		});
		getSpinnerDetails();
		return mRootView;

	}

	/**
	 * Fetches the filter criteria with a progress bar shown; params[0] is the command tag the task
	 * keeps and params[1] the full URL, and the thread-pool executor lets the request run
	 * alongside other AsyncTasks instead of waiting in the default serial queue.
	 */
	public void getSpinnerDetails() {
		String[] params = new String[2];
		params[0] = "opinion_criteria";
		params[1] = ConnectionHelper
				.getCompleteUrl("v1/home/conversations/criteria");

		AsyncFilterTask filterCriteriaTask = new AsyncFilterTask(
				getActivity(), true, new FilterCriteriaCallBack());

		filterCriteriaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				params);
	}

	/**
	 * Expects a body shaped as {"values":[{"name":..,"type":..,"values":[..]}]}; type becomes the
	 * key in filterCriteras and the inner values become the spinner options.
	 */
	public void createDynamicSpinners(JSONObject json) {
		mSpinnerLayout.removeAllViews();
		try {
			JSONArray data = json.getJSONArray("values");
			int len = data.length();
			for (int i = 0; i < len; i++) {
				JSONObject critera = data.getJSONObject(i);
				String name = critera.getString("name");
				final String type = critera.getString("type");
				JSONArray values = critera.getJSONArray("values");
				final CustomSpinner spinner = new CustomSpinner(getActivity());
				final ArrayList<String> spinnerArray = new ArrayList<String>();
				for(int j=0;j<values.length();j++){
					spinnerArray.add(values.getString(j));
				}
				ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
						getActivity(), android.R.layout.simple_spinner_dropdown_item);

				adapter.addAll(spinnerArray);

				final SpinnerAdapter spinnerAdapter = new SpinnerAdapter(
						getActivity());

				spinnerAdapter
						.setDropDownViewResource(R.layout.opinin_spinner_layout1);

				// The criterion name is appended after the options as a placeholder entry; with
				// options ["A","B"] and name "City" the list becomes ["A","B","City"] and the
				// placeholder sits at index 2.
				spinnerArray.add(name);
				spinnerAdapter.addAll(spinnerArray);

				spinner.setAdapter(spinnerAdapter);

				spinner.setTag(name);

				((OpinionActivity) getActivity()).filterCriterias.put(type,null);
				// Runs on every selection: a location check for the "Around Me" option, otherwise
				// storing the value and requesting participants when all filters are set.
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						
						 LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
	        	          
	        	            boolean gpsEnabled = false;
	        	            boolean networkEnabled = false;
	        	            try {
	        	                gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	        	            } catch(Exception ex) {}
	        	            try {
	        	                networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	        	            } catch(Exception ex) {}
	        	          
	        	            // The option text is compared after trimming, and the location prompt
	        	            // appears only when neither GPS nor network location is enabled.
	        	            if(spinnerArray.get(position).trim().equals("Around Me") && !gpsEnabled && !networkEnabled){
	        					if (isLocationDialogActive == false) {
	    							isLocationDialogActive = true;
	    							if (!gpsEnabled && !networkEnabled) {
	    			                    // notify user
	    			                	AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
	    			                    dialog.setCancelable(false);
	    			                    dialog.setMessage(getActivity().getResources().getString(R.string.location_access_message));
	    			                    dialog.setPositiveButton(getActivity().getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
	    			                        @Override
	    			                        public void onClick(DialogInterface dialogInterface, int which) {
	    			                        	isLocationDialogActive = false;
	    			                        	// The spinner goes back to its placeholder and the
	    			                        	// criterion is set to null, so "Around Me" is never
	    			                        	// kept as a filter without location.
	    			                        	spinner.setSelection(spinnerAdapter.getCount());
	    			                        	((OpinionActivity) getActivity()).filterCriterias.put(type, null);
	    			                            Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	    			                            getActivity().startActivity(myIntent);
	    			                        }
	    			                    });
	    			                    dialog.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	    								
	    								@Override
	    								public void onClick(DialogInterface dialog, int which) {
	    									isLocationDialogActive = false;
	    									spinner.setSelection(spinnerAdapter.getCount());
	    									((OpinionActivity) getActivity()).filterCriterias.put(type, null);
	    								}
	    							});
	    			                    dialog.show();
	    			                }
	    						}
	        					// show() returns without waiting for a button, so the flag is
	        					// already false again while this dialog is on screen.
	        					isLocationDialogActive = false;
	        				}else {
								// A selection at the position equal to spinnerAdapter.getCount()
								// counts as the placeholder and writes nothing, so any value
								// stored earlier for this type stays in the map.
								if (position != spinnerAdapter.getCount()) {
									((OpinionActivity) getActivity()).filterCriterias
											.put(type, spinnerArray.get(position));
								}
								if (((OpinionActivity) getActivity())
										.areFiltersSet()) {
									// Builds {"profileId":<session user
									// id>,"criteriaList":[{"filterName":type,"filterValue":value},..]}
									// with one entry per key of filterCriterias, in the map's own
									// iteration order.
									JSONObject request = JSONHelper
											.prepareNewJSONObject();
									JSONHelper.putProperty(
											request,
											"profileId",
											new SessionManager(getActivity())
													.getSession().getUserId());

									JSONArray criteria = new JSONArray();
									Iterator<String> iterator = ((OpinionActivity) getActivity()).filterCriterias
											.keySet().iterator();
									while (iterator.hasNext()) {
										String key = iterator.next();

										String value = ((OpinionActivity) getActivity()).filterCriterias
												.get(key);
										JSONObject criterion = JSONHelper
												.prepareNewJSONObject();
										JSONHelper.putProperty(criterion,
												"filterName", key);
										JSONHelper.putProperty(criterion,
												"filterValue", value);
										criteria.put(criterion);

									}
									JSONHelper.putProperty(request,
											"criteriaList", criteria);

									((OpinionActivity) getActivity())
											.displayLog(request.toString());

									// AsyncPostTask takes the command tag, the URL and the JSON
									// body as its three parameters.
									String[] params = new String[3];
									params[0] = "opinion_participants";
									params[1] = ConnectionHelper
											.getCompleteUrl("v1/home/conversations/profiles/criteria");
									params[2] = request.toString();
									AsyncPostTask getParticipantsTask = new AsyncPostTask(
											getActivity(), false,
											new ParticipantsCallback());

									// Unlike the criteria request, this runs on AsyncTask's
									// default serial executor and shows no progress indicator.
									getParticipantsTask.execute(params);
								}
	        				}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				// Starts each spinner on its placeholder; when the listener is called for this
				// position it stores no value.
				spinner.setSelection(spinnerAdapter.getCount());
				mSpinnerLayout.addView(spinner);

			}
			// Clears and disables the count until a participants response arrives.
			setResultText("", false);
		} catch (JSONException e) {

			// Spinners built before a malformed criterion stay on screen, and the result text
			// keeps its old value.
			e.printStackTrace();
		}
	}

	/**
	 * Fetches JSON for a URL in the background and hands it to the callback only when the response
	 * does not look like an error.
	 */
	public class AsyncFilterTask extends AsyncTask<String, Void, JSONObject> {
		String command;
		private String TAG = "AsyncJSONTask";
		private ProgressBar mpd;

		private TaskCallback mCallback;
		private Activity mActivity;
		private boolean mShow;

		public AsyncFilterTask(Activity activity, boolean show,
				TaskCallback callback) {

			mCallback = callback;
			mActivity = activity;
			mShow = show;
		}

		@Override
		protected void onPreExecute() {
			if (mShow) {
				mpd = (ProgressBar) mRootView.findViewById(R.id.progressBar1);
				mpd.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			command = params[0];
			String url = params[1];
			JSONObject profileJson = new JSONObject();
			try {
				// If getRequest throws, the returned object is {"code":"error"}, which
				// onPostExecute treats as a server failure; a successful call replaces the object
				// entirely.
				profileJson.put("code", "error");

				profileJson = ConnectionHelper.getRequest(url);

			} catch (Exception e) {
				LogUtils.p(TAG,
						"Error occured while getting response: "
								+ e.getMessage());
				e.printStackTrace();
			}

			return profileJson;

		}

		@Override
		protected void onPostExecute(JSONObject json) {
			// mpd is only set when the task was created with show true, hence the null check.
			if (mpd != null)
				mpd.setVisibility(View.GONE);
			if (isCancelled()) {
				LogUtils.d(TAG, "operation cancelled");
			} else if (json == null) {
				LogUtils.d(TAG, "json is null");
			} else if (json != null
					&& json.toString().toLowerCase().contains("error")) {
				Toast.makeText(mActivity, "Server is not available",
						Toast.LENGTH_SHORT).show();
			} else {
				mCallback.process(json);
			}
		}
	}

	/**
	 * Builds the spinners from a successful criteria response.
	 */
	public class FilterCriteriaCallBack implements TaskCallback {
		@Override
		public void process(JSONObject json) {
			LogUtils.d(TAG, json.toString());
			// A response that arrives after the fragment left its activity has no screen to fill.
			if (isAdded())
				createDynamicSpinners(json);
		}
	}

	class ParticipantsCallback implements TaskCallback {

		@Override
		public void process(JSONObject json) {
			LogUtils.d(TAG, json.toString());
			if (!isAdded())
				return;
			// A response carrying a status code under either spelling is not read as a participant
			// list; only code 603 shows a message, other codes change nothing on screen.
			if (json.has("statusCode") || json.has("status_code")) {
				try {
					if ((json.has("statusCode") && json.getString("statusCode")
							.equals("603"))
							|| (json.has("status_code") && json.getString(
									"status_code").equals("603"))) {
						Toast.makeText(getActivity(), "Too many results..",
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				((OpinionActivity) getActivity()).participants.clear();
				// allParticipants is cleared only after "values" is read, so a body without that
				// array leaves the previous list and result text in place.
				try {
					JSONArray data = json.getJSONArray("values");

					((OpinionActivity) getActivity()).allParticipants.clear();
					int len = data.length();
					for (int i = 0; i < len; i++) {
						JSONObject participantsJson = data.getJSONObject(i);
						// Each entry maps JSON keys such as first_name, orgName and user_id onto
						// one Participants object appended to the activity's allParticipants.
						Participants participant = new Participants();
						participant.setFirstName(JSONHelper.getStringValue(
								participantsJson, "first_name"));
						participant.setLastName(JSONHelper.getStringValue(
								participantsJson, "last_name"));
						participant.setCurrentCompany(JSONHelper
								.getStringValue(participantsJson, "orgName"));
						participant.setCurrentposition(JSONHelper
								.getStringValue(participantsJson, "jobTitle"));
						participant.setDepartment(JSONHelper.getStringValue(
								participantsJson, "department"));
						participant.setLatitude(JSONHelper.getStringValue(
								participantsJson, "location_lat"));
						participant.setLongitude(JSONHelper.getStringValue(
								participantsJson, "location_lon"));
						participant.setPictureURL(JSONHelper.getStringValue(
								participantsJson, "user_photo_data"));
						participant.setProfileId(JSONHelper.getStringValue(
								participantsJson, "user_id"));
						participant.setIndustry(JSONHelper.getStringValue(
								participantsJson, "industry"));
						((OpinionActivity) getActivity()).allParticipants
								.add(participant);
					}

					// With twelve entries the text becomes "12 " followed by the results string
					// and the view is enabled; an empty array shows the no-results string and
					// disables it.
					if (data.length() > 0) {
						setResultText(
								String.valueOf(data.length())
										+ " "
										+ getResources().getString(
												R.string.results), true);
					} else {
						setResultText(
								getResources().getString(
										R.string.filter_no_results), false);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The enabled flag decides whether a tap on the count can move on to the next step, since a
	 * disabled view does not fire its click listener.
	 */
	public void setResultText(String text, boolean enabled) {

		tvNoOfParticipants.setText(text);
		tvNoOfParticipants.setEnabled(enabled);
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // Reports an event on the application's app tracker each time the fragment resumes; the
        // screen name set on the tracker also applies to later hits it sends.
        Tracker t = ((MyApplication) getActivity().getApplication()).getTracker(
				MyApplication.TrackerName.APP_TRACKER);
        t.setScreenName("Filter Screen");
        t.send(new HitBuilders.EventBuilder()
                .setLabel(getActivity().getLocalClassName())
               
                .build());
	}
}
