/*
 * In the background it prepares each answer for upload, scaling images and trimming or compressing
 * videos with ffmpeg when needed, then builds one JSON body and posts it, and onPostExecute toasts
 * the outcome. doInBackground expects six positional arguments: a Context, the answer list, the
 * question text, the filter map, the participant list and the conversation type. It stores the
 * Context in a field that compressVideo and onPostExecute read, so compressVideo can run only
 * after doInBackground has set it. Any failure along the way makes doInBackground return null,
 * which the user sees as "Error posting".
 */
package com.alvalix.opinions;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.widget.Toast;

import com.alvalix.model.LoginDetail;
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

/*
 * Posts a new opinion with its answers, filter criteria and participants.
 */
public class SendOpinionData extends AsyncTask<Object, String, String> {

	public static final String TAG = "SendOpinionData";
	public String question;
	public ArrayList<OpinionAnswer> opinionAnswers = new ArrayList<OpinionAnswer>();
	/**
	 * Answers as they will be sent, in input order, cleared at the start of each run and filled
	 * from opinionAnswers.
	 */
	public ArrayList<OpinionAnswer> finalAnswers = new ArrayList<OpinionAnswer>();

	public HashMap<String, String> filterCriterias = new HashMap<String, String>();
	public ArrayList<Participants> participants = new ArrayList<Participants>();
	/**
	 * Any value other than "public" marks the post private and adds the participant list to it.
	 */
	public String conversationType ="public";
	ProgressDialog dialog;
	Context context;
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected String doInBackground(Object... params) {
		// Arguments are read by position, so a different order or fewer than six makes a cast or
		// the array access throw.
		context = (Context) params[0];
		opinionAnswers = (ArrayList<OpinionAnswer>) params[1];
		this.question = (String) params[2];
		this.filterCriterias = (HashMap<String, String>) params[3];
		this.participants = (ArrayList<Participants>) params[4];
		this.conversationType = (String) params[5];
		// With no answers finalAnswers stays empty, which later selects type 2 and the
		// open-conversation endpoint.
		if (opinionAnswers.size() != 0) {
			finalAnswers.clear();
			for (int i = 0; i < opinionAnswers.size(); i++) {
				// Type 2 is an image: the file is decoded and scaled, and the bitmap is stored on
				// the same answer object the caller passed in.
				if (opinionAnswers.get(i).getAnswerType() == 2) {
					// Get the array of answer objects from opinionactivity
					// class
					// These answer objects will contain the text and
					// imagepath/Image contents
					String path = opinionAnswers.get(i).getImagePath();
					Bitmap bitmapOrg = BitmapFactory.decodeFile(path);
					OpinionAnswer answer = opinionAnswers.get(i);
					// Scale down image
					Bitmap bitmap = OpinionActivity
							.getScaledBitmap(bitmapOrg);
					answer.setImage(bitmap);
					finalAnswers.add(answer);
				}   				
				else if (opinionAnswers.get(i).getAnswerType() == 3) {
					String videopath = opinionAnswers.get(i)
							.getVideoPath();
					// File.length gives 0 for a missing file, so such a file passes the size test
					// and is caught by the media player check below.
					long videoFileSize = new File(videopath).length();
					MediaPlayer mp = MediaPlayer.create(context, 
							Uri.parse(new File(videopath).toString()));
					
					// MediaPlayer.create returns null when the source cannot be prepared, and the
					// whole post is then given up.
					if (mp == null) {
						LogUtils.p(TAG,"MediaPayer  null");
						// There's nothing we can do so return here
						return null;
					}
					int duration = mp.getDuration();
					mp.release();

					// Is the video at most 6 seconds and 1Mb?
					if (duration <= 6000
							&& videoFileSize <= (1024 * 1024)) {
						// If so, no compression is required
						finalAnswers.add(opinionAnswers
								.get(i));
					} else if (opinionAnswers.get(i)
							.getDuration() != 0) {
						String actualVideoPath = compressVideo(
								videopath,
								opinionAnswers.get(i)
										.getDuration(),
										opinionAnswers.get(i)
										.getStartTime());
						// A null path means the trim produced no file, and the post is given up.
						if (actualVideoPath == null)
							return null;
						OpinionAnswer answer = opinionAnswers.get(i);
						answer.setVideoPath(actualVideoPath);
						finalAnswers.add(answer);
						
					} else {
						String actualVideoPath = compressVideo(
								videopath, 6, 0);
						if (actualVideoPath == null)
							return null;
						OpinionAnswer answer = opinionAnswers.get(i);
						answer.setVideoPath(actualVideoPath);
						finalAnswers.add(answer);
					}
				} else {
					finalAnswers.add(opinionAnswers.get(i));
				}
			}
		}
		JSONObject jsonObject = null;
		jsonObject = JSONHelper.prepareNewJSONObject();
		// A fresh random UUID is made on every run, so two runs with the same answers carry
		// different ids.
		String uuid = UUID.randomUUID().toString();
		JSONHelper.putProperty(jsonObject, "uuid", uuid);
		// The time is formatted in GMT as year, month, day, a dash, then 24-hour hours, minutes
		// and seconds with no separators.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd-HHmmss");
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		String text = df.format(new Date());
		JSONHelper.putProperty(jsonObject, "createdTime", text);
		JSONHelper.putProperty(jsonObject, "title", question);

		if(conversationType.equals("public")){
			JSONHelper.putProperty(jsonObject, "isPrivate", false);
		}
		else {
			JSONHelper.putProperty(jsonObject, "isPrivate", true);
		}
		
			LoginDetail loginDetail = new SessionManager(context).getSession();
		JSONHelper.putProperty(jsonObject, "initiaterId",
				loginDetail.getUserId());
		JSONHelper.putProperty(jsonObject, "firstName",
				loginDetail.getFirstName());
		JSONHelper.putProperty(jsonObject, "lastName",
				loginDetail.getLastName());
		JSONObject jsonObject2;
		// Add the participants to the JSONObject only if conversation type is
		// not public
		JSONArray participantsJSonArray = new JSONArray();
		try {
			// The array is built for every post, each entry holding the profile id with userType
			// 1, but it is attached only in the private branch below.
			for (Participants part : participants) {
				jsonObject2 = JSONHelper.prepareNewJSONObject();
				jsonObject2.put("profileId", part.getProfileId());
				jsonObject2.put("userType", 1);
				participantsJSonArray.put(jsonObject2);
			}
			if (!conversationType.equals("public")) {
				
				JSONHelper.putProperty(jsonObject, "participants",
						participantsJSonArray);
			}


			// Filters are added at the end of the JSONObject
			JSONArray filterarray = new JSONArray();
			// Each filter becomes an object such as {"filter":"time=7"}, and a "time" key is also
			// copied to the top level as "time":"7". HashMap gives no iteration order, so the
			// criteria order can vary between runs.
			Set<String> criteriaKeySet = filterCriterias.keySet();
			Iterator<String> iterator = criteriaKeySet.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = filterCriterias.get(key);
				jsonObject2 = JSONHelper.prepareNewJSONObject();
				jsonObject2.put("filter", key + "=" + value);
				filterarray.put(jsonObject2);
				if (key.equals("time")) {
					JSONHelper.putProperty(jsonObject, "time", value);
				}

			}
			JSONHelper.putProperty(jsonObject, "criteria", filterarray);

			// Answers of opinions along with their type[FreeText,Image,Video]
			if (finalAnswers.size() > 0) {

				// Answers are written in finalAnswers order, and a type other than 1, 2 or 3
				// matches no case and adds no entry.
				Iterator<OpinionAnswer> ansArray = finalAnswers
						.iterator();
				JSONArray ansJsonArray = new JSONArray();

				while (ansArray.hasNext()) {

					OpinionAnswer opAns = ansArray.next();
					jsonObject2 = JSONHelper.prepareNewJSONObject();
					switch (opAns.getAnswerType()) {
					case 1:
						jsonObject2.put("mimeType", "text/plain");
						jsonObject2.put("value", opAns.getText());
						ansJsonArray.put(jsonObject2);
						break;
					case 2:
						jsonObject2.put("mimeType", "image/jpeg");
						Bitmap imageBitmap = opAns.getImage();
						// Convert to byte array
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						// Images are sent as JPEG at quality 70 and base64-encoded with DEFAULT,
						// which breaks lines, while video uses NO_WRAP.
						imageBitmap.compress(Bitmap.CompressFormat.JPEG, 70,
								stream);
						LogUtils.d(TAG,"BITMAP SIZE of Image"+imageBitmap.getByteCount());
						byte[] byteArray = stream.toByteArray();
						LogUtils.d(TAG,"Array Length of image byte array"+byteArray.length);
						// Convert to base64 string
						String imageString = Base64.encodeToString(byteArray,
								Base64.DEFAULT);
						jsonObject2.put("value", imageString);
						ansJsonArray.put(jsonObject2);
						break;

					case 3:
						jsonObject2.put("mimeType", "video/mp4");
						File file = new File(opAns.getVideoPath());
						byte[] videoArray = null;
						try {
							// The whole video is read into memory before encoding, and a read
							// failure gives up the post.
							videoArray = FileUtils.readFileToByteArray(file);
							LogUtils.d(TAG," Length of video byte array"+videoArray.length);
							jsonObject2.put("value", Base64.encodeToString(videoArray, Base64.NO_WRAP));
						} catch (IOException e) {
							e.printStackTrace();
							return null;
						}

						ansJsonArray.put(jsonObject2);
						break;

					}

				}
				JSONHelper.putProperty(jsonObject, "answers", ansJsonArray);
			}
			try {
				String URL = "";
				// The answer count picks type and endpoint. Exactly two answers give type 1, going
				// to the video endpoint when the first is a video. One answer gives type 3. Zero,
				// or three or more, give type 2 on the open-conversation endpoint, so three text
				// answers post as type 2.
				if (finalAnswers.size() == 2) {
					JSONHelper.putProperty(jsonObject, "type", 1);
					if(finalAnswers.get(0).getAnswerType() == 3){
						URL = "https://api.opinions.example:3020/videoconversation";
					}
					else{
						URL = "https://api.opinions.example:3012/conversation";
					}
				} else if (finalAnswers.size() == 1) {
					JSONHelper.putProperty(jsonObject, "type", 3);
					URL = "https://api.opinions.example:3012/conversation";
				} else {
					JSONHelper.putProperty(jsonObject, "type", 2);
					URL = "https://api.opinions.example:3013/openconversation";
				}
				// Only a non-null response is returned; a null response or any exception below
				// falls through to return null.
				JSONObject resp = ConnectionHelper.postHttpRequest(URL,
						jsonObject);

				if (resp != null) {

					return resp.toString();
				}

			}

			catch (HttpHostConnectException he) {
				he.printStackTrace();
			}catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (JSONException je) {
			je.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// A statusCode of "600" shows "Posted" and any other value shows the error toast. A reply
		// without statusCode throws JSONException and shows no toast.
		if (result != null) {

			JSONObject jsonObject = JSONHelper
					.prepareJSONObjectFromString(result.toString());

			try {
				if (jsonObject.getString("statusCode").equals("600")) {

					Toast.makeText(context, "Posted", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(context, "Error posting", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {

			Toast.makeText(context, "Error posting", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Trims the clip at path to the given duration with a 480 video bitrate, starting at startTime
	 * in milliseconds when that is non-zero. The result is written under a fixed directory on
	 * external storage. Returns the trimmed clip's path only if the output file exists afterwards,
	 * and null when the directory cannot be made, the trim fails or an exception is thrown.
	 */
	public String compressVideo(String path, int duration, int startTime) {
		FfmpegController fc = null;
		File fileAppRoot = new File(context.getApplicationInfo().dataDir);
		Clip clip = null;
		Clip clip2 = null;
		String finalpath = null;
		try {
			fc = new FfmpegController(context, fileAppRoot);
			clip = new Clip(path);
			clip.duration = duration;//Duration of final video
			clip.videoBitrate = 480;
			if (startTime != 0) {
				int time = startTime; // start time in ms
				// Milliseconds are cut to whole seconds: 75500 gives minutes 1 and seconds 15, so
				// "00:01:15.000". Hours are never split out, so 3600000 gives "00:60:00.000".
				int minutes = (time / 1000) / 60;
				int seconds = (time / 1000) % 60;

				clip.startTime = "00:" + String.format("%02d", minutes) + ":"
						+ String.format("%02d", seconds) + ".000";
			}
			String fileStorage = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Angle";
			File subDirectory = new File(fileStorage);
			if (subDirectory.exists() || subDirectory.mkdirs()) {
				// nextInt can be negative, so file names like test-42.mp4 occur.
				Random random = new Random();
				final String outPath = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/Angle/test" + random.nextInt() + ".mp4";

				clip2 = fc
						.trim(clip, true,outPath, new ShellUtils.ShellCallback() {

							@Override
							public void shellOut(String shellLine) {
								System.out.println("MIX> " + shellLine);
							}

							@Override
							public void processComplete(int exitValue) {
								// A non-zero exit deletes the output, so the existence check after
								// trim leaves finalpath null.
								if (exitValue != 0) {
									System.err
											.println("concat non-zero exit: "
													+ exitValue);
									LogUtils.d("ffmpeg","Compilation error. FFmpeg failed");
									new File(outPath).delete();
								} else if (new File(outPath).exists()) {
									LogUtils.d("ffmpeg", "Success file:" +outPath);
								}
							}
						});
				// finalpath stays null unless the output file exists, and doInBackground treats
				// null as failure.
				if(new File(outPath).exists())
					finalpath = clip2.path;
			} else {
				return null;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return finalpath;
	}

}
