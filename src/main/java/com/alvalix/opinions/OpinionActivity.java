/*
 * Drives a multi-step flow for composing and posting an opinion question: a filter step, a
 * participant selection step for non-public conversations, and a create step, each a fragment in
 * one container. The fragments and this activity share the public lists and maps below, and
 * `currentFragment` records which step is showing so the back handling can undo it.
 * `SendOpinionData1` turns the collected answers into one JSON request, with images and videos
 * Base64-encoded, and picks the endpoint from the answer count and `circleId`. `sendData` instead
 * gives shallow copies to `SendOpinionData` and resets the flow. Both paths then open
 * `SocialShareActivity` with request code 222, whose result is handled in `onActivityResult`.
 */
package com.alvalix.opinions;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alvalix.main.BaseActivity;
import com.alvalix.main.MainTabActivity;
import com.alvalix.main.R;
import com.alvalix.main.SocialShareActivity;
import com.alvalix.model.FilterCriteria;
import com.alvalix.model.OpinionAnswer;
import com.alvalix.model.Participants;
import com.alvalix.util.ConnectionHelper;
import com.alvalix.util.JSONHelper;
import com.alvalix.util.LogUtils;
import com.alvalix.util.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.HttpHostConnectException;
import org.ffmpeg.android.Clip;
import org.ffmpeg.android.FfmpegController;
import org.ffmpeg.android.ShellUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpinionActivity extends BaseActivity {

	public static final String TAG = OpinionActivity.class.getName();
	/**
	 * Answers added by the create step through `setOpinionAnswer`, in the order they were given.
	 */
	public ArrayList<OpinionAnswer> opinionAnswers = new ArrayList<OpinionAnswer>();
	/**
	 * Copy of the answers rebuilt by `SendOpinionData1.doInBackground`, with images decoded from
	 * disk and long or large videos swapped for compressed files.
	 */
	public ArrayList<OpinionAnswer> finalAnswers = new ArrayList<OpinionAnswer>();
	public ArrayList<FilterCriteria> filterCriteria = new ArrayList<FilterCriteria>();
	/**
	 * Filter key to chosen value; a null value marks a filter not yet chosen, which
	 * `areFiltersSet` rejects.
	 */
	public HashMap <String,String> filterCriterias = new HashMap<String, String>();
	public ArrayList<Participants> participants = new ArrayList<Participants>();
	public ArrayList<Participants> allParticipants = new ArrayList<Participants>();
	/**
	 * `currentFragment` holds the tag of the visible step ("filter", "SELECT" or "CREATE") and is
	 * saved across recreation so `onClickBack` still knows where it is.
	 */
	public String question, openEndedAnswer, currentFragment;
	public boolean openEndedQuestion = false, showOpenEndedOption = true;
	/**
	 * A `circleId` of 0 sends to the opinion endpoints with filter criteria; any other value sends
	 * to the circle endpoints with the id and no criteria.
	 */
	public int opinionAnswerType, circleId;
	/**
	 * Any value other than "public" adds the participant step and sends `isPrivate` true with a
	 * participant list.
	 */
	public String conversationType = "private";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh start adds the filter fragment without a back stack entry, so it is the base
		// that later steps stack on. On recreation the fragment manager restores the fragments
		// itself, so only the step tag is read back.
		if (savedInstanceState == null) {
			OpinionFilterFragment ccf = new OpinionFilterFragment();
			getFragmentManager().beginTransaction().add(R.id.opContainer, ccf, "filter").commitAllowingStateLoss();
			currentFragment="filter";
		} else
			currentFragment = savedInstanceState.getString("currentFragment");
		setActionbarTexts(getResources().getString(R.string.filter),"","");
		setNavigationVisibility(View.GONE, View.GONE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("currentFragment", currentFragment);
	}

	/**
	 * Returns true only when the map is non-empty and every value is non-null. An empty map
	 * returns false, as does {"age": null}, while {"age": "20"} returns true.
	 */
	public boolean areFiltersSet() {
		boolean allSet = false; 
		if(filterCriterias.size() == 0) {
			allSet=true;
		} else {
			Set<String> keys = filterCriterias.keySet();

			for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
				String key = iterator.next();
				if(filterCriterias.get(key)==null) 
					allSet=true;
			}
		}
		return !allSet;
	}

	/**
	 * Chooses the next step from the back stack depth. Depth 0 means only the base filter is
	 * showing; depth 1 means one step has been pushed on top of it. Each step is added, not
	 * replaced, so earlier fragments stay in the container underneath.
	 */
	@Override
	public void onClickNext() {
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			if( areFiltersSet() ) {					
				// Public conversations have no participants to pick, so they go straight from
				// filters to the create step.
				if(conversationType.equals("public")) {
					setActionbarTexts(getResources().getString(R.string.opinion),getResources().getString(R.string.back),getResources().getString(R.string.review));
					OpinionCreateFragment1 ocf = new OpinionCreateFragment1();
					FragmentManager fragmentManager = getFragmentManager();
					fragmentManager.beginTransaction().add(R.id.opContainer, ocf, "CREATE").addToBackStack(null).commitAllowingStateLoss();
					currentFragment= "CREATE";
				} else {
					Resources res=getResources();
					setActionbarTexts(res.getString(R.string.participants),res.getString(R.string.back),res.getString(R.string.next));
					OpinionSelectFragment osf = new OpinionSelectFragment();
					FragmentManager fragmentManager = getFragmentManager();
					fragmentManager.beginTransaction().add(R.id.opContainer, osf, "SELECT").addToBackStack(null).commitAllowingStateLoss();
					currentFragment= "SELECT";
				}
			} 
		} else if (getFragmentManager().getBackStackEntryCount() == 1) {
			// With nobody selected, the user must confirm before going on to the create step, and
			// Cancel leaves the selection step in place.
			if(!participants.isEmpty()) {
				setActionbarTexts(getResources().getString(R.string.opinion),getResources().getString(R.string.back),getResources().getString(R.string.review));
				OpinionCreateFragment1 ocf = new OpinionCreateFragment1();
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.beginTransaction().add(R.id.opContainer, ocf, "CREATE").addToBackStack(null).commitAllowingStateLoss();	
				currentFragment= "CREATE";
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(R.string.no_participants_err_msg))
				.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setActionbarTexts(getResources().getString(R.string.opinion),getResources().getString(R.string.back),getResources().getString(R.string.review));
						OpinionCreateFragment1 ocf = new OpinionCreateFragment1();
						FragmentManager fragmentManager = getFragmentManager();
						fragmentManager.beginTransaction().add(R.id.opContainer, ocf, "CREATE").addToBackStack(null).commitAllowingStateLoss();	
						currentFragment= "CREATE";
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				AlertDialog dialog = builder.show();
				// The message view exists only once the dialog is shown, which is why it is looked
				// up after `show()` so its text can be centred.
				TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
				messageText.setGravity(Gravity.CENTER);
			}
		}
	}

	/**
	 * Moves forward by checking which tagged fragment is visible rather than by back stack depth,
	 * and uses `replace`, so each step takes the container alone. It does not update
	 * `currentFragment`.
	 */
	public void onClickNext1() {
		OpinionFilterFragment ccf = (OpinionFilterFragment) getFragmentManager().findFragmentByTag("filter");
		OpinionSelectFragment osf = (OpinionSelectFragment) getFragmentManager().findFragmentByTag("SELECT");
		OpinionCreateFragment1 ocf = (OpinionCreateFragment1) getFragmentManager().findFragmentByTag("CREATE");
		FragmentManager fragmentManager = getFragmentManager();
		if(ccf != null && ccf.isVisible()) {
			if( areFiltersSet() ) {		
				if(conversationType.equals("public")) {
					setActionbarTexts(getResources().getString(R.string.opinion),getResources().getString(R.string.back),getResources().getString(R.string.review));
					OpinionCreateFragment1 ccf1 = new OpinionCreateFragment1();
					fragmentManager.beginTransaction().replace(R.id.opContainer, ccf1, "CREATE").addToBackStack(null).commitAllowingStateLoss();
				} else {
					Resources res=getResources();
					setActionbarTexts(res.getString(R.string.participants),res.getString(R.string.back),res.getString(R.string.next));
					OpinionSelectFragment osf1 = new OpinionSelectFragment();
					fragmentManager.beginTransaction().replace(R.id.opContainer, osf1, "SELECT").addToBackStack(null).commitAllowingStateLoss();
				}
			} 
		} else if(osf != null && osf.isVisible()) {
			setActionbarTexts(getResources().getString(R.string.opinion),getResources().getString(R.string.back),getResources().getString(R.string.review));
			OpinionCreateFragment1 ocf1 = new OpinionCreateFragment1();
			fragmentManager.beginTransaction().replace(R.id.opContainer, ocf1, "CREATE").addToBackStack(null).commitAllowingStateLoss();
		} else if(ocf != null && ocf.isVisible()) {
			return;
		}
	}

	/**
	 * Undoes one step according to `currentFragment`. `popBackStackImmediate` runs the pop
	 * synchronously, so the previous step is showing before the answer lists are cleared. The cast
	 * of `getParent()` requires this activity to be hosted inside `MainTabActivity`.
	 */
	@Override
	public void onClickBack() {

		OpinionFilterFragment ccf = (OpinionFilterFragment) getFragmentManager().findFragmentByTag("filter");
		OpinionSelectFragment osf = (OpinionSelectFragment) getFragmentManager().findFragmentByTag("SELECT");
		OpinionCreateFragment1 ocf = (OpinionCreateFragment1) getFragmentManager().findFragmentByTag("CREATE");
		FragmentManager fragmentManager = getFragmentManager();
		{
		// The filter step is the base of the stack, so there is nothing to go back to.
		if(currentFragment.equals("filter")){
			return;
		} else if (currentFragment.equals("SELECT")){
			setActionbarTexts(getResources().getString(R.string.filter),"","");
			setNavigationVisibility(View.GONE, View.GONE);
			ccf = new OpinionFilterFragment();
			fragmentManager.popBackStackImmediate();
			if(!opinionAnswers.isEmpty())
				opinionAnswers.clear();
			if(!finalAnswers.isEmpty())
				finalAnswers.clear();
			setBaseTopLayoutVisibility(View.VISIBLE);
			((MainTabActivity)this.getParent()).setTabVisibile(View.VISIBLE);
			currentFragment="filter";
		} else if (currentFragment.equals("CREATE")) {
			// A public CREATE step sits directly on the filter step, so one pop returns to
			// filters, and participants are cleared as well.
			if(conversationType.equals("public")) {
				setActionbarTexts(getResources().getString(R.string.filter),"",getResources().getString(R.string.next));
				setNavigationVisibility(View.GONE, View.VISIBLE);
				ccf = new OpinionFilterFragment();
				fragmentManager.popBackStackImmediate();
				if(!opinionAnswers.isEmpty())
					opinionAnswers.clear();
				if(!finalAnswers.isEmpty())
					finalAnswers.clear();
				participants.clear();
				setBaseTopLayoutVisibility(View.VISIBLE);
				((MainTabActivity)this.getParent()).setTabVisibile(View.VISIBLE);
				currentFragment="filter";
			} else {
	
				// A non-public CREATE step sits on the selection step; participants are kept so
				// the selection is still there after the pop.
				setActionbarTexts(getResources().getString(R.string.participants),getResources().getString(R.string.back),getResources().getString(R.string.next));
				setNavigationVisibility(View.VISIBLE, View.VISIBLE);
				fragmentManager.popBackStackImmediate();
				if(!opinionAnswers.isEmpty())
					opinionAnswers.clear();
				if(!finalAnswers.isEmpty())
					finalAnswers.clear();
				setBaseTopLayoutVisibility(View.VISIBLE);
				((MainTabActivity)this.getParent()).setTabVisibile(View.VISIBLE);
				currentFragment="SELECT";
			}
		}
	}

	}

	/**
	 * Variant of back handling that picks the step by fragment visibility and always returns to a
	 * fresh filter fragment with `replace`. It also wipes the filters and participants and resets
	 * the type to "public".
	 */
	public void onClickBack1() {

		OpinionFilterFragment ccf = (OpinionFilterFragment) getFragmentManager().findFragmentByTag("filter");
		OpinionSelectFragment osf = (OpinionSelectFragment) getFragmentManager().findFragmentByTag("SELECT");
		OpinionCreateFragment1 ocf = (OpinionCreateFragment1) getFragmentManager().findFragmentByTag("CREATE");
		FragmentManager fragmentManager = getFragmentManager();
		if(ccf != null && ccf.isVisible()){
			return;
		} else if (osf != null && osf.isVisible()){
			setActionbarTexts(getResources().getString(R.string.filter),"",getResources().getString(R.string.next));
			setNavigationVisibility(View.GONE, View.VISIBLE);
			ccf = new OpinionFilterFragment();
			// Unlike the other transactions, this uses `commit`, which throws
			// `IllegalStateException` if called after the activity state has been saved.
			fragmentManager.beginTransaction().replace(R.id.opContainer, ccf, "filter").addToBackStack(null).commit();	
			if(!opinionAnswers.isEmpty())
				opinionAnswers.clear();
			if(!finalAnswers.isEmpty())
				finalAnswers.clear();
			filterCriteria.clear();
			filterCriterias.clear();
			participants.clear();
			conversationType="public";
			setBaseTopLayoutVisibility(View.VISIBLE);
			((MainTabActivity)this.getParent()).setTabVisibile(View.VISIBLE);
		} else if (ocf != null && ocf.isVisible()) {
			setActionbarTexts(getResources().getString(R.string.filter),"",getResources().getString(R.string.next));
			setNavigationVisibility(View.GONE, View.VISIBLE);
			ccf = new OpinionFilterFragment();
			fragmentManager.beginTransaction().replace(R.id.opContainer, ccf, "filter").addToBackStack(null).commitAllowingStateLoss();
			if(!opinionAnswers.isEmpty())
				opinionAnswers.clear();
			if(!finalAnswers.isEmpty())
				finalAnswers.clear();
			filterCriteria.clear();
			filterCriterias.clear();
			participants.clear();
			conversationType="public";
			setBaseTopLayoutVisibility(View.VISIBLE);
			((MainTabActivity)this.getParent()).setTabVisibile(View.VISIBLE);
		}
	}

	public void setOpinionAnswer(OpinionAnswer oA) {
		opinionAnswers.add(oA);
	}
	
	/**
	 * Builds an answer from a type code and its payload. Type 1 casts `data` to text, 2 to a
	 * `Bitmap`, 3 to a video path and 4 to an audio path. A payload of the wrong class throws
	 * `ClassCastException`, and any other code stores only the type.
	 */
	public void setOpinionAnswer(int type, Object data) {
		OpinionAnswer oA = new OpinionAnswer();
		oA.setAnswerType(type);
		switch (type) {
		case 1:
			oA.setText((String)data);
			break;
		case 2:
			oA.setImage((Bitmap)data);
			break;
		case 3:
			oA.setVideoPath((String)data);
			break;
		case 4:
			oA.setAudioPath((String)data);
			break;
		}
		setOpinionAnswer(oA);
	}


	public void setOpenendedQuestion(boolean value) {
		openEndedQuestion = value;
	}

	/**
	 * The fragment is added without a tag, so lookups by "filter" elsewhere do not find it.
	 */
	public void replaceWithFilterFragment() {
		setActionbarTexts("Opinions", "Back", "Next");
		OpinionFilterFragment ccf = new OpinionFilterFragment();
		FragmentManager fragmentManager = getFragmentManager();				
		fragmentManager.beginTransaction().replace(R.id.opContainer, ccf).addToBackStack(null).commit();

	}
	
	public static Bitmap getScaledBitmap(Bitmap bitmap) {
		return bitmap;
	}
	/**
	 * Trims the video at `videoPath` with ffmpeg into a new mp4 under an external storage folder
	 * and returns the new path, or null on any failure. `startTime` is in milliseconds and is
	 * written as "00:MM:SS.000"; for example 75000 gives min 75000/60000 = 1 and sec 15000/1000 =
	 * 15, so "00:01:15.000". A start of 0 leaves the clip's start unset.
	 */
	public String compressVideo(String videoPath, int duration, int startTime) {
		File fileAppRoot=new File(getApplicationInfo().dataDir);
		String finalPath = null;
		try {			
			FfmpegController fc = new FfmpegController(this, fileAppRoot);
			Clip original = new Clip(videoPath);
			original.duration = duration;
			original.videoBitrate = 480;
			if (startTime != 0){
				
					int millis = startTime;
					int min = millis/(1000*60);
					int sec = (millis%(1000*60))/1000;
					
					original.startTime = "00:" + String.format("%02d", min) + ":" + String.format("%02d", sec) + ".000";
			}
			File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Angle");
			boolean dirStatus = false;
			// The folder is created on first use; if it neither exists nor can be made, no trim is
			// run and null is returned.
			if(!folder.exists()){

				dirStatus = folder.mkdirs();
			}
			if(folder.exists( ) || dirStatus) {  
				Random rnd = new Random();
				// The file name gets a random int, which can be negative, so repeated compressions
				// rarely overwrite each other.
				final String outPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Angle/test" + rnd.nextInt() + ".mp4";
				Clip out = fc.trim(original, true, outPath, new ShellUtils.ShellCallback() {
					@Override
					public void shellOut(String shellLine) {
						System.out.println("MIX> " + shellLine);
					}

					@Override
					public void processComplete(int exitValue) {
						// On a non-zero exit the callback deletes the output, so the existence
						// check below then leaves `finalPath` null.
						if (exitValue != 0) {
							System.err.println("concat non-zero exit: " + exitValue);
							LogUtils.d("ffmpeg", "Compilation error. FFmpeg failed");
							new File(outPath).delete();
						} else {
							if( new File(outPath).exists())
								LogUtils.d("ffmpeg", "Success file:" + outPath);
						}
					}
				});
				// The result path is taken only if the output file exists when `trim` returns.
				if( new File(outPath).exists()) {
					finalPath = out.path;
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return finalPath;
	}
	/**
	 * Reads the display name and byte size of a content URI from the first row of its query. The
	 * cursor must be non-null and hold at least one row. The size is stored as a decimal string,
	 * so 2048 bytes becomes "2048".
	 */
	public Map<String, String> getFileDetails(Uri uri) {
		Map<String, String> details = new HashMap<String, String>();
		Cursor returnCursor = 
				getContentResolver().query(uri, null, null, null, null);

		int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
		int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);

		returnCursor.moveToFirst();
		details.put("name", returnCursor.getString(nameIndex));
		details.put("size", Long.toString(returnCursor.getLong(sizeIndex)));
		returnCursor.close();
		return details;
	}

	public void displayLog(String content) {
		final int CHUNK_SIZE = 1000;
		for (int i = 0; i <= content.length() / CHUNK_SIZE; i++) {
			int start = i * CHUNK_SIZE;
			int end = (i + 1) * CHUNK_SIZE;
			if (end > content.length()) {
				end = content.length();
			}
		}
	}

	/**
	 * Background sender: it prepares media in `doInBackground`, posts the JSON and returns the
	 * response text, or null on failure. `onPostExecute` then resets the flow and opens the share
	 * screen. `doInBackground` reads and writes the activity's shared lists from a worker thread.
	 */
	public class SendOpinionData1 extends AsyncTask<String, String, String> {
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}


		@Override
		protected String doInBackground(String... params) {
			// Each answer is copied into `finalAnswers` in order: images are decoded again from
			// their saved path, and videos are checked against the size limits. Text and audio
			// answers go in as they are.
			if( opinionAnswers.size() != 0 ) {
				finalAnswers.clear();
				for (int i = 0; i < opinionAnswers.size(); i++) {					
					if(opinionAnswers.get(i).getAnswerType() == 2) {
						final String imagePath = opinionAnswers.get(i).getImagePath();
						OpinionAnswer oA = opinionAnswers.get(i);

						Bitmap finalBitmap = BitmapFactory.decodeFile(imagePath);
						finalBitmap = getScaledBitmap(finalBitmap);
						oA.setImage(finalBitmap);
						finalAnswers.add(oA);
					} else if(opinionAnswers.get(i).getAnswerType() == 3) {

						String videoPath = opinionAnswers.get(i).getVideoPath();
						long fileSize = new File(videoPath).length();

						// The player is used only to read the duration in milliseconds and is
						// released at once.
						MediaPlayer mp = MediaPlayer.create(getApplicationContext(), Uri.parse(new File(videoPath).toString()));
						int duration = mp.getDuration();
						mp.release();
						// A video passes unchanged only if it lasts at most 6000 ms and is at most
						// 1048576 bytes. For example, 5 s and 800 KB is kept, while 10 s, or 2 MB
						// of any length, is compressed.
						if(duration <= 6*1000 && fileSize <= 1*1024*1024) {
							finalAnswers.add(opinionAnswers.get(i));
						} else {
							String compressedPath =null;
							// A trim duration stored on the answer is used with its start time;
							// otherwise the fallback passes a duration of 6 with a start of 0.
							if(opinionAnswers.get(i).getDuration() != 0)
								compressedPath = compressVideo(videoPath, opinionAnswers.get(i).getDuration(),opinionAnswers.get(i).getStartTime());
							else 
								compressedPath = compressVideo(videoPath, 6, 0);							
							// If compression fails, the whole send is abandoned, and
							// `onPostExecute` shows the error toast.
							if(compressedPath == null)
								return null;
							OpinionAnswer oA = opinionAnswers.get(i);
							oA.setVideoPath(compressedPath);
							finalAnswers.add(oA);
						}
					} else {
						finalAnswers.add(opinionAnswers.get(i));
					}
				}
			}
			JSONObject jsonObject = JSONHelper.prepareNewJSONObject();
			
			SessionManager session = new SessionManager(OpinionActivity.this);
			
			// Every request gets a new random UUID and a creation time formatted in GMT as
			// "yyyyMMdd-HHmmss".
			JSONHelper.putProperty(jsonObject, "uuid", UUID.randomUUID().toString());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			 String currentDateandTime = sdf.format(new Date());
			JSONHelper.putProperty(jsonObject, "createdTime", currentDateandTime);
			JSONHelper.putProperty(jsonObject, "title", question);
			if(conversationType.equals("public"))
				JSONHelper.putProperty(jsonObject, "isPrivate", false);
			else 
				JSONHelper.putProperty(jsonObject, "isPrivate", true);
			JSONHelper.putProperty(jsonObject, "initiaterId", session.getSession().getUserId());
			JSONArray jsonArray = new JSONArray();
			try {
				// The participant array is always built, but it is attached only for non-public
				// conversations. Each entry carries the profile id and a fixed `userType` of 1.
				for (Iterator<Participants> iterator = participants.iterator(); iterator.hasNext();) {
					Participants participant = iterator.next();
					JSONObject jsonObject2 = JSONHelper.prepareNewJSONObject();
					jsonObject2.put("profileId", participant.getProfileId());
					jsonObject2.put("userType", 1);
					jsonArray.put(jsonObject2);			
				}
				if(!conversationType.equals("public"))
					JSONHelper.putProperty(jsonObject, "participants", jsonArray);
				
				JSONArray jsonArray3 = new JSONArray();
				Set<String> keys = filterCriterias.keySet();
				// Each filter becomes an object of the form "key=value"; for example, key "gender"
				// with value "male" yields "gender=male". A null value is written as the text
				// "null".
				for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
					String key = iterator.next();
					String value = filterCriterias.get(key);
					JSONObject jsonObject3 = JSONHelper.prepareNewJSONObject();
					jsonObject3.put("filter",key+"="+value);
					jsonArray3.put(jsonObject3);
				}
							
				if(circleId == 0)
					JSONHelper.putProperty(jsonObject, "criteria", jsonArray3);
			
				// The "answers" array is sent only when there is at least one answer. Answers of
				// type 4 are counted in `finalAnswers` but add no entry, because the switch skips
				// them.
				if (finalAnswers.size() > 0) {
					Iterator<OpinionAnswer> iterator = finalAnswers.iterator();
					JSONArray jsonArray2 = new JSONArray();
					while (iterator.hasNext()) {
						OpinionAnswer oA = iterator.next();
						JSONObject jsonObject2 = JSONHelper.prepareNewJSONObject();
						switch (oA.getAnswerType()) {
						case 1:
							jsonObject2.put("mimeType", "text/plain");
							jsonObject2.put("value", oA.getText());
							jsonArray2.put(jsonObject2);
							break;
						case 2:
							jsonObject2.put("mimeType", "image/jpeg");
							Bitmap bm = oA.getImage();
							ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
							// Images are sent as JPEG at quality 50 and Base64 with line wrapping,
							// while videos below use `NO_WRAP`.
							bm.compress(Bitmap.CompressFormat.JPEG, 50, baos); //bm is the bitmap object 
							LogUtils.d( TAG, "BITMAP SIZE of Image" +  bm.getByteCount() );
							byte[] b = baos.toByteArray();
							LogUtils.d( TAG, "Array Length of image byte array" +  b.length );
							jsonObject2.put("value", Base64.encodeToString(b , Base64.DEFAULT));
							jsonArray2.put(jsonObject2);
							break;
						case 3:
							jsonObject2.put("mimeType", "video/mp4");
							File videoFile = new File(oA.getVideoPath());

							byte[] videoBytes;
							try {
								// The whole video file is read into memory before encoding; a read
								// failure abandons the send.
								videoBytes = FileUtils.readFileToByteArray(videoFile);
								LogUtils.d( TAG, " Length of video byte array" +  videoBytes.length );
								jsonObject2.put("value", Base64.encodeToString(videoBytes , Base64.NO_WRAP));
							} catch (IOException e) {
								e.printStackTrace();
								return null;
							} 
							
							jsonArray2.put(jsonObject2);
							break;
						default:
							break;
						}
					}
					JSONHelper.putProperty(jsonObject, "answers", jsonArray2);
				}

				try {					
					JSONObject jsonResponse = null;
					// Routing for a non-circle post goes by answer count. Two answers send type 1,
					// to the video conversation endpoint when the first answer is a video,
					// otherwise to the conversation endpoint. One answer sends type 3 to the
					// conversation endpoint. Zero, or three or more, send type 2 to the open
					// conversation endpoint.
					if(circleId == 0) {
						if(finalAnswers.size() == 2) {
							JSONHelper.putProperty(jsonObject, "type",1);
							if(finalAnswers.get(0).getAnswerType() == 3) {							
								jsonResponse = ConnectionHelper.postHttpRequest("https://opinion-server.example:3020/videoconversation", jsonObject);
							} else
								jsonResponse = ConnectionHelper.postHttpRequest("https://opinion-server.example:3012/conversation", jsonObject);
						} else if(finalAnswers.size() == 1) {
							JSONHelper.putProperty(jsonObject, "type",3);																		
							jsonResponse = ConnectionHelper.postHttpRequest("https://opinion-server.example:3012/conversation", jsonObject);
						} else {
							JSONHelper.putProperty(jsonObject, "type",2);
							jsonResponse = ConnectionHelper.postHttpRequest("https://opinion-server.example:3013/openconversation", jsonObject);
						}
					} else {
						// Circle posts carry the circle id and no "type"; no answers means the
						// open circle endpoint, and any answers means the circle endpoint.
						JSONHelper.putProperty(jsonObject, "circleId", circleId);
						if(finalAnswers.size() == 0) {
							jsonResponse = ConnectionHelper.postHttpRequest("https://circle-server.example:3015/openconversationcircle", jsonObject);
						} else {
							jsonResponse = ConnectionHelper.postHttpRequest("https://circle-server.example:3014/conversationcircle", jsonObject);
						}
					} 				

					if(jsonResponse!=null) 	{
						displayLog(jsonResponse.toString());
						return jsonResponse.toString();
					}

				}  catch (HttpHostConnectException e) {
					return null;					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}catch(Exception e) {
					e.printStackTrace();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Every failure path, including a null response, ends here with null.
			return null;
		}

		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Only a parseable response whose "statusCode" is the string "600" continues. Any
			// other code does nothing visible; only a null result shows the toast.
			if(result != null) {
				JSONObject jsonObject = JSONHelper.prepareJSONObjectFromString(result.toString());
				try {
					if(jsonObject.getString("statusCode").equals("600")){

						Intent intent = new Intent(OpinionActivity.this, SocialShareActivity.class);
						ArrayList<OpinionAnswer> newObject = new ArrayList<OpinionAnswer>();
						// Images are set to null on the answers handed to the share screen, which
						// keeps the bitmaps out of the intent extra.
						for (Iterator<OpinionAnswer> iterator = opinionAnswers.iterator(); iterator.hasNext();) {
							OpinionAnswer opinionAnswer = iterator.next();
							opinionAnswer.setImage(null);
							newObject.add(opinionAnswer);
						}
						
						FragmentManager mFragmentManager;							
						mFragmentManager=getFragmentManager();				
						// Popping inclusively with a null name empties the whole back stack, which
						// leaves the base filter fragment that was added without an entry.
						mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);		
						opinionAnswers.clear();
						finalAnswers.clear();
						filterCriteria.clear();
						filterCriterias.clear();
						participants.clear();
						OpinionFilterFragment ccf = (OpinionFilterFragment) mFragmentManager.findFragmentByTag("filter");
						if(ccf != null && ccf.isVisible()) {
							ccf.getSpinnerDetails();
						} 
						setActionbarTexts(getResources().getString(R.string.filter),"",getResources().getString(R.string.next));
						setNavigationVisibility(View.GONE, View.VISIBLE);
						setBaseTopLayoutVisibility(View.VISIBLE);
						((MainTabActivity)OpinionActivity.this.getParent()).setTabVisibile(View.VISIBLE);
						
						intent.putExtra("opinionQuestion",question);
						intent.putExtra("opinionAnswer", newObject);
						startActivityForResult(intent,222);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else {
				Toast.makeText(getApplicationContext(), "Error posting opinion", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Hands the send to `SendOpinionData` on the thread pool and resets the flow right away,
	 * without waiting for the result. The lists and map are passed as shallow clones, so the
	 * clears below do not empty what the task received, but the answer objects themselves are
	 * shared.
	 */
	public void sendData() {
		Intent intent = new Intent(OpinionActivity.this, SocialShareActivity.class);
		ArrayList<OpinionAnswer> newObject = new ArrayList<OpinionAnswer>();
		for (Iterator<OpinionAnswer> iterator = opinionAnswers.iterator(); iterator.hasNext();) {
			OpinionAnswer opinionAnswer = iterator.next();
			opinionAnswer.setImage(null);
			newObject.add(opinionAnswer);
			// Any video answer marks the session as a video conversation before sending.
			if(opinionAnswer.getAnswerType() == 3){
				SessionManager sM = new SessionManager(this);
				sM.setVideoConversation(true);
			}
		}
		SendOpinionData send = new SendOpinionData();
		send.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,getApplicationContext(),opinionAnswers.clone(),question,filterCriterias.clone(),participants.clone(),conversationType);
		
		FragmentManager mFragmentManager;							
		mFragmentManager=getFragmentManager();				
		mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);		
		opinionAnswers.clear();
		finalAnswers.clear();
		filterCriteria.clear();
		filterCriterias.clear();
		participants.clear();
		OpinionFilterFragment ccf = (OpinionFilterFragment) mFragmentManager.findFragmentByTag("filter");
		if(ccf != null && ccf.isVisible()) {
			ccf.getSpinnerDetails();
		} 
		setActionbarTexts(getResources().getString(R.string.filter),"","");
		setNavigationVisibility(View.GONE, View.GONE);
		setBaseTopLayoutVisibility(View.VISIBLE);
		((MainTabActivity)this.getParent()).setTabVisibile(View.VISIBLE);
		
		// `question` is not cleared by the reset, so it is still available here. The share screen
		// gets an empty answer list and the `isFromConversation` flag.
		intent.putExtra("opinionQuestion",question);
		ArrayList<OpinionAnswer> temp = new ArrayList<OpinionAnswer>();
		intent.putExtra("opinionAnswer", temp);
		intent.putExtra("isFromConversation", true);
		startActivityForResult(intent,222);
	}

	/**
	 * Both buttons lead to the same place: the share screen opened with request code 222.
	 */
	public void showNotificationsPopup() {
		 
			AlertDialog.Builder builder = new AlertDialog.Builder(OpinionActivity.this);
			builder.setMessage("Would like to allow push notifications");
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
		        	Intent intent = new Intent(OpinionActivity.this, SocialShareActivity.class);
					startActivityForResult(intent,222);
		        }
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
		        	Intent intent = new Intent(OpinionActivity.this, SocialShareActivity.class);
					startActivityForResult(intent,222);
		        }
			});
			builder.create();
			builder.show();
		}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode != 222) {
			Fragment extrafragment = getFragmentManager().findFragmentByTag("CREATE");
			if(extrafragment != null && extrafragment.isVisible()) {
				extrafragment.onActivityResult(requestCode, resultCode, data);
			}
		} else{
		if(requestCode == 222 && resultCode == RESULT_OK){
				((MainTabActivity)OpinionActivity.this.getParent()).switchTab(0);
				SessionManager sM = new SessionManager(this);
				sM.setConversationHomeRefresh(true);
			
		}
		}
	}

}
