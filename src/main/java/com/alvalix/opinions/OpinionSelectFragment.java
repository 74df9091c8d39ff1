/*
 * Shows the host OpinionActivity's full participant list and lets the user toggle who is picked,
 * keeping the activity's selected list at no more than nine entries. Selection lives in two places
 * on the activity. Each entry in allParticipants carries an isSelected flag, which the adapter
 * reads to draw check marks, and the participants list's size drives the "n/9" header. Both must
 * be changed together on each tap. Tapping a row's picture goes through ProfileCallBack to open
 * that profile, and every resume sends an analytics event.
 */
package com.alvalix.opinions;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvalix.main.DisplayProfileCallBack;
import com.alvalix.main.MyApplication;
import com.alvalix.main.ProfileDetailActivity;
import com.alvalix.main.R;
import com.alvalix.model.Participants;
import com.alvalix.task.TaskCallback;
import com.alvalix.util.ImageLoader;
import com.alvalix.util.LogUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONObject;

public class OpinionSelectFragment extends Fragment {
	public static final String TAG = OpinionSelectFragment.class.getName();
	private View mRootView;
	private TextView tvHeaderText;
	private AsyncTask<String, Void, JSONObject> mParticipantsTask;
	int memberCount;
	public ListView participantsList;
	int page = 1;
	ArrayList<Participants> participants;

	public OpinionSelectFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		mRootView = inflater.inflate(getResources().getLayout(
				R.layout.opinion_select_fragment), container, false);
		ImageLoader loader = new ImageLoader(getActivity());
		loader.clearCache();
		tvHeaderText = (TextView) mRootView
				.findViewById(R.id.participants_header_text);
		// The header starts from the activity's already selected list, so coming back with three
		// picked shows "3/9". The cast requires the host to be OpinionActivity.
		String sizeString = String.valueOf(((OpinionActivity) getActivity()).participants
				.size());
		tvHeaderText.setText(sizeString + "/9");
		participantsList = (ListView) mRootView
				.findViewById(R.id.participant_list);
		createParticipantList();
		return mRootView;
	}

	public void createParticipantList() {
		// The adapter is handed the activity's allParticipants list itself, so flags changed in
		// the click handler show after notifyDataSetChanged.
		final ParticipantsListAdapter adapter = new ParticipantsListAdapter(
				getActivity(), R.layout.participant_item,
				((OpinionActivity) getActivity()).allParticipants,
				new ProfileCallBack());
		participantsList.setAdapter(adapter);
		participantsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A picked row is unpicked and dropped from the selected list, while an unpicked
				// row is added only while fewer than nine are selected. With nine picked, tapping
				// a tenth only shows the toast, and tapping a picked one brings the count to 8.
				if (((OpinionActivity) getActivity()).allParticipants
						.get(position).isSelected()) {
					((OpinionActivity) getActivity()).allParticipants.get(position)
							.setSelected(false);
					if (((OpinionActivity) getActivity()).participants
							.contains(((OpinionActivity) getActivity()).allParticipants
									.get(position))) {

						((OpinionActivity) getActivity()).participants
								.remove(((OpinionActivity) getActivity()).allParticipants
										.get(position));
					}

				} else {
					if (((OpinionActivity) getActivity()).participants.size() < 9) {
						((OpinionActivity) getActivity()).allParticipants.get(
								position).setSelected(true);
						((OpinionActivity) getActivity()).participants.add(
								((OpinionActivity) getActivity()).allParticipants
										.get(position));

					} else {
						Toast.makeText(getActivity(),
								"Maximum of nine partcipants can be selected",
								Toast.LENGTH_LONG).show();
					}
				}
				adapter.notifyDataSetChanged();

				// The header is rewritten on every tap, including one refused by the cap, when the
				// count stays the same.
				tvHeaderText
						.setText(((OpinionActivity) getActivity()).participants
								.size() + "/9");

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on each resume, so every return to this screen sends one more event labelled with
		// the host activity's class name.
		Tracker t = ((MyApplication) getActivity().getApplication()).getTracker(
				MyApplication.TrackerName.APP_TRACKER);
		t.setScreenName("Participants Screen");
		t.send(new HitBuilders.EventBuilder().setLabel(
				getActivity().getLocalClassName()).build());
	}
	
	class ProfileCallBack implements DisplayProfileCallBack {

		@Override
		public void process(String profileId) {
			Intent intent = new Intent(getActivity(),
					ProfileDetailActivity.class);
			intent.putExtra("profileId", profileId);
			startActivity(intent);
		}

	}

	/**
	 * Only logs the JSON it receives at debug level.
	 */
	class ParticipantsCallback implements TaskCallback {

		public ParticipantsCallback() {
		}

		@Override
		public void process(JSONObject jsonObject) {
			LogUtils.d(TAG, jsonObject.toString());

		}
	}
}
