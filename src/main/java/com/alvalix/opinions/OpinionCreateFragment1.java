/*
 * Builds the screen for creating an opinion. The user types a question of at least 10 characters
 * and may attach up to two choices: text entered in a dialog, or photos and videos picked from a
 * MediaStore-backed grid or freshly captured. The chosen choices live in the hosting
 * OpinionActivity's opinionAnswers list, which the handlers here read and write, and
 * displayReviewImages redraws the two preview slots from it after each change. Photo capture,
 * video recording and video trimming are started through the activity with request codes 113, 114
 * and 116, and onActivityResult turns each result into a GalleryItem and an OpinionAnswer. Tapping
 * send stores the question on the activity and calls its sendData, asking for confirmation first
 * when no choice is attached.
 */
package com.alvalix.opinions;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvalix.main.MainTabActivity;
import com.alvalix.main.MediaDisplayActivity;
import com.alvalix.main.MyApplication;
import com.alvalix.main.R;
import com.alvalix.main.VideoTrimActivity;
import com.alvalix.model.GalleryItem;
import com.alvalix.model.OpinionAnswer;
import com.alvalix.util.LogUtils;
import com.alvalix.widget.LimitedEditText;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.ffmpeg.android.Clip;
import org.ffmpeg.android.FfmpegController;
import org.ffmpeg.android.ShellUtils;

public class OpinionCreateFragment1 extends Fragment {
	private View mRootView;
	/**
	 * Filled in onCreateView: dpWidth and dpHeight are in dp, while width is in pixels and equals
	 * the screen width less 40 dp. For example, 360 dp at density 2 gives (360 − 40) × 2 = 640 px;
	 * GalleryAdaapter sizes its tiles from it.
	 */
	float dpHeight, dpWidth, density, width;
	LimitedEditText questionEditText;
	TextView sendButton;
	LinearLayout textLayout;
	ImageView reviewImage1, reviewImage2;
	TextView tvReviewText1, tvReviewText2;
	GridView gridView;
	/**
	 * The grid's backing list; GalleryAdaapter reads this same list object, so clearing, adding to
	 * or sorting it here changes the grid once the adapter is notified or replaced.
	 */
	ArrayList<GalleryItem> galleryItems;
	AudioListAdapter audioListAdapter;
	GalleryAdaapter galleryAdaapter;
	private int onResumeCheck;
	ArrayList<GalleryItem> audioGalleryItems;
	String audioFileName, audioFileTitle;
	boolean isAudioRecordStopped = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		{
			// Hides the tab bar of the parent MainTabActivity and the activity's top bar while
			// this screen is shown; getActivity().getParent() must be a MainTabActivity or the
			// cast throws.
			mRootView = inflater.inflate(getResources().getLayout(
					R.layout.opinion_create_fragment1), container, false);
			((MainTabActivity) getActivity().getParent()).setTabVisibile(View.GONE);
			((OpinionActivity) getActivity())
					.setBaseTopLayoutVisibility(View.GONE);
			Display display = getActivity().getWindowManager()
					.getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);
			density = getResources().getDisplayMetrics().density;
			dpHeight = outMetrics.heightPixels / density;
			dpWidth = outMetrics.widthPixels / density;
			width = (dpWidth - 40) * density;
			questionEditText = (LimitedEditText) mRootView
					.findViewById(R.id.opnion_question);
			// LimitedEditText caps the question at 70; the 10-character minimum is only enforced
			// at send time by checkTopicLength.
			questionEditText.setMaxTextSize(70);
			questionEditText.setPadding(10, 0, 80, 0);
			sendButton = (TextView) mRootView.findViewById(R.id.send_text);
			reviewImage1 = (ImageView) mRootView.findViewById(R.id.review_image1);
			reviewImage2 = (ImageView) mRootView.findViewById(R.id.review_image2);
			tvReviewText1 = (TextView) mRootView.findViewById(R.id.review_text1);
			tvReviewText2 = (TextView) mRootView.findViewById(R.id.review_text2);
			
			gridView = (GridView) mRootView.findViewById(R.id.albums);
			ImageView closeButton = (ImageView) mRootView
					.findViewById(R.id.close_image);

			closeButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					((OpinionActivity) getActivity()).onClickBack();
				}
			});
			sendButton.setVisibility(View.VISIBLE);
			
			final ImageView cameraImage1 = (ImageView) mRootView
					.findViewById(R.id.media1);
			final ImageView textImage1 = (ImageView) mRootView
					.findViewById(R.id.text1);
			final ImageView videoImage1 = (ImageView) mRootView
					.findViewById(R.id.video_image);
			galleryItems = new ArrayList<GalleryItem>();
	
			
			// Text mode: discards any current choices, resets the review slots, empties the grid
			// if one exists, and opens a two-field dialog whose OK adds each non-blank entry as a
			// text choice.
			OnClickListener textImageOnClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {

					((OpinionActivity) getActivity()).opinionAnswers.clear();
					displayReviewImages();
					cameraImage1.setImageResource(R.drawable.camera2x);
					textImage1.setImageResource(R.drawable.textselected2x);
					videoImage1.setImageResource(R.drawable.video2x);
					// galleryAdaapter stays null until the photo or video grid has been opened
					// once.
					if(galleryAdaapter!=null)
					{
						galleryAdaapter.clear();
					}
					
					AlertDialog.Builder alert = new AlertDialog.Builder(
							getActivity());
					LinearLayout layout = new LinearLayout(getActivity());
					layout.setOrientation(LinearLayout.VERTICAL);
					final LimitedEditText input1 = new LimitedEditText(getActivity());
					input1.setMaxTextSize(50);
					input1.setPadding(10, 0, 80, 0);
					
					// One LengthFilter array is shared by both inputs, capping each choice at 50
					// characters.
					InputFilter[] filterArray = new InputFilter[1];
					filterArray[0] = new InputFilter.LengthFilter(50);
					input1.setFilters(filterArray);
					input1.setHint("Enter Choice #1");
					layout.addView(input1);
					final LimitedEditText input2 = new LimitedEditText(getActivity());
					input2.setMaxTextSize(50);
					input2.setPadding(10, 0, 80, 0);
					input2.setFilters(filterArray);
					input2.setHint("Enter Choice #2");
					layout.addView(input2);
					layout.setPadding(20, 20, 20, 20);
					alert.setView(layout);
					alert.setPositiveButton(getResources().getString(
							R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									String value1 = input1.getText().toString();
									String value2 = input2.getText().toString();
									
									// The toast appears only when both fields are exactly empty.
									// For example, value1 = " " and value2 = "" skips the toast,
									// and because both then fail the non-blank checks below, no
									// choice is added.
									if ((value1.equals("") && value1.replaceAll("\\s", "")
											.equals(""))
											&& (value2.equals("") && value2.replaceAll(
													"\\s", "").equals(""))){
											Toast.makeText(getActivity(),
													"Please Enter the answers", Toast.LENGTH_LONG).show();
									}		
									else {
										if(!value1.equals("") && !value1.replaceAll("\\s", "")
													.equals("")){
											// Both entries use answer type 1 (text);
											// addAnswerToList passes each one to the activity's
											// setOpinionAnswer rather than adding it to
											// opinionAnswers here.
											addAnswerToList(1, value1);
										}
										if(! value2.equals("") && !value2.replaceAll("\\s", "")
												.equals("")){
											addAnswerToList(1, value2);
										}
										displayReviewImages();
									}
									
									textImage1
											.setImageResource(R.drawable.text2x);
								}
							});

					alert.setNegativeButton(getResources().getString(
							R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									textImage1.setImageResource(R.drawable.text2x);
								}
							});

					// The dialog can only be closed by OK or Cancel, and both handlers reset the
					// text icon to its unselected image.
					alert.setCancelable(false);
					AlertDialog dialog = alert.show();
					dialog.show();
				}
			};
			textImage1.setOnClickListener(textImageOnClickListener);
			
			// Photo mode: clears current choices, rebuilds galleryItems from every external
			// MediaStore image, newest DATE_MODIFIED first, adds the take-photo tile, and installs
			// a new adapter.
			OnClickListener mediaOnClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {

					((OpinionActivity) getActivity()).opinionAnswers.clear();
					displayReviewImages();
					cameraImage1
							.setImageResource(R.drawable.cameraselected2x);
					textImage1.setImageResource(R.drawable.text2x);
					videoImage1.setImageResource(R.drawable.video2x);
					// Cleared in place because the adapter reads this same list object.
					galleryItems.clear();
					String[] columns = { MediaStore.Images.Media.DATA,
							MediaStore.Images.Media._ID,
							MediaStore.Images.ImageColumns.DATE_MODIFIED };
					// The query has no selection, so every external image is loaded, and one
					// MICRO_KIND thumbnail lookup per row runs inside this click handler; the work
					// grows with the size of the library.
					Cursor imagecursor = getActivity().getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							columns, null, null, MediaStore.Images.Media.DATE_MODIFIED
									+ " DESC");

					int image_column_index = imagecursor
							.getColumnIndex(MediaStore.Images.Media._ID);
					int image_date_mod_index = imagecursor
							.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED);
					int count = imagecursor.getCount();
					String[] arrPath = new String[count];
					for (int i = 0; i < count; i++) {
						imagecursor.moveToPosition(i);
						int id = imagecursor.getInt(image_column_index);
						int dateModified = imagecursor.getInt(image_date_mod_index);
						int dataColumnIndex = imagecursor
								.getColumnIndex(MediaStore.Images.Media.DATA);
						arrPath[i] = imagecursor.getString(dataColumnIndex);
						GalleryItem galleryItem = new GalleryItem();
						galleryItem
								.setBitmap(MediaStore.Images.Thumbnails
										.getThumbnail(
												getActivity()
														.getApplicationContext()
														.getContentResolver(), id,
												MediaStore.Images.Thumbnails.MICRO_KIND, null));
						galleryItem.setPath(imagecursor.getString(dataColumnIndex));
						galleryItem
								.setItemType(2);
						galleryItem.setDateModified(dateModified);
						galleryItems.add(galleryItem);
						// you can create a new map of these bitmap references if
						// you wish to do
						// fast repeat access to the thumbnails.
					}
					imagecursor.close();
					
					// The take-photo tile sorts to the top of the grid
					GalleryItem cameraItem = new GalleryItem();
					cameraItem.setItemType(0);
					// DATE_MODIFIED is in seconds, so MAX_VALUE lies above any real row. The
					// record-video tile uses MAX_VALUE − 1 and fresh captures use MAX_VALUE − 3,
					// which keeps these reserved keys apart from library items when
					// Collections.sort orders the list by GalleryItem's natural order.
					cameraItem.setDateModified(Integer.MAX_VALUE);
					cameraItem.setBitmap(BitmapFactory.decodeResource(
							getActivity().getResources(), R.drawable.takephoto2x));
					galleryItems.add(cameraItem);
					
					Collections.sort(galleryItems);
					
					galleryAdaapter = new GalleryAdaapter(
							getActivity(), R.layout.gallery_item, galleryItems);
					// A fresh adapter over the same list replaces any earlier one; the activity's
					// opinionAnswerType is then set to 2, the same value that video mode sets.
					gridView.setAdapter(galleryAdaapter);
					((OpinionActivity) getActivity()).opinionAnswerType = 2;
				}
			};

			// Video mode mirrors photo mode with MediaStore video rows. It stores each row's
			// DURATION in milliseconds for the tile's label and for the 7-second trim check on
			// tap.
			OnClickListener videoOnClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {			
					((OpinionActivity) getActivity()).opinionAnswers.clear();
					displayReviewImages();
					cameraImage1.setImageResource(R.drawable.camera2x);
					textImage1.setImageResource(R.drawable.text2x);
					videoImage1
							.setImageResource(R.drawable.videoselected2x);
					galleryItems.clear();
					String[] videoColumns = { MediaStore.Video.Media.DATA,
							MediaStore.Video.VideoColumns._ID,
							MediaStore.Video.VideoColumns.DATE_MODIFIED,
							MediaStore.Video.VideoColumns.DURATION };
					Cursor videocursor = getActivity().getContentResolver().query(
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							videoColumns, null, null,
							MediaStore.Video.Media.DATE_MODIFIED + " DESC");

					int video_column_index = videocursor
							.getColumnIndex(MediaStore.Video.Media._ID);
					int video_date_mod_index = videocursor
							.getColumnIndex(MediaStore.Video.VideoColumns.DATE_MODIFIED);
					int video_duration_index = videocursor
							.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
					int videoCount = videocursor.getCount();
					for (int i = 0; i < videoCount; i++) {
						videocursor.moveToPosition(i);
						int id = videocursor.getInt(video_column_index);
						int dateModified = videocursor.getInt(video_date_mod_index);
						int dataColumnIndex = videocursor
								.getColumnIndex(MediaStore.Video.Media.DATA);
						int duration = videocursor.getInt(video_duration_index);
						// Every video is listed; a tap on one over 7 s opens the trim screen.
						{
							GalleryItem galleryItem = new GalleryItem();
							galleryItem
									.setBitmap(MediaStore.Video.Thumbnails
											.getThumbnail(
													getActivity()
															.getApplicationContext()
															.getContentResolver(),
													id,
													MediaStore.Video.Thumbnails.MICRO_KIND,
													null));
							galleryItem.setPath(videocursor
									.getString(dataColumnIndex));
							// Type 3 marks a library video.
							galleryItem
									.setItemType(3);
							galleryItem.setDateModified(dateModified);
							galleryItem.setDuration(videocursor
									.getInt(video_duration_index));
							galleryItems.add(galleryItem);
						}
					}
					videocursor.close();
					GalleryItem captureVideoItem = new GalleryItem();
					captureVideoItem.setItemType(1);
					captureVideoItem.setDateModified(Integer.MAX_VALUE - 1);
					captureVideoItem.setBitmap(BitmapFactory.decodeResource(
							getActivity().getResources(),
							R.drawable.take_video3x));
					galleryItems.add(captureVideoItem);
					Collections.sort(galleryItems);
					galleryAdaapter = new GalleryAdaapter(
							getActivity(), R.layout.gallery_item, galleryItems);
					gridView.setAdapter(galleryAdaapter);
					((OpinionActivity) getActivity()).opinionAnswerType = 2;
				}
			};
			
			cameraImage1.setOnClickListener(mediaOnClickListener);
			videoImage1.setOnClickListener(videoOnClickListener);
			
		}

		// Send flow: hide the keyboard, copy the question to the activity, and stop if it is under
		// 10 characters. Otherwise either send directly or, with no choices attached, ask before
		// sending an open conversation.
		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hide Keyboard
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(getActivity().INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(questionEditText.getWindowToken(),
						0);
				((OpinionActivity) getActivity()).question = questionEditText
						.getText().toString();
				if (checkTopicLength()) {
					if(((OpinionActivity) getActivity()).opinionAnswers.size()==0){
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage("Do you want to send an open conversation?");
						builder.setPositiveButton(getResources().getString(
								R.string.ok), new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								((OpinionActivity) getActivity()).sendData();
								
							}
						});
						builder.setNegativeButton(getResources().getString(
								R.string.cancel), new DialogInterface.OnClickListener() {
							
							
							// Cancel only closes the dialog; the question text already stored on
							// the activity stays there.
							public void onClick(DialogInterface dialog, int which) {
								
								
							}
						});
						builder.show();
					}
					else
						((OpinionActivity) getActivity()).sendData();
				}

			}
		});
		return mRootView;
	}

	/**
	 * Handles the three request codes launched from the grid: 113 for a photo capture, 114 for a
	 * video recording and 116 for a trimmed video. Those requests are started with the activity's
	 * startActivityForResult, so their results arrive at the activity's onActivityResult first.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Photo taken with the camera; the thumbnail is saved to a file
		if ((requestCode == 113) && (resultCode == getActivity().RESULT_OK)) {

			// Without EXTRA_OUTPUT the camera returns only a small preview bitmap in the "data"
			// extra, so that thumbnail is what gets saved, as JPEG at quality 100.
			Bitmap image = (Bitmap) data.getExtras().get("data");

			String root = Environment.getExternalStorageDirectory().toString();
			File myDir = new File(root + "/Angle");
			myDir.mkdirs();
			Random generator = new Random();
			// Names are drawn from 0..9999, and a name already taken is drawn again, so an earlier
			// capture is never overwritten.
			int n = 10000;
			n = generator.nextInt(n);
			String fname = "AngleImage-" + n + ".jpg";
			File file = new File(myDir, fname);
			LogUtils.d("113", file + "");
			while (file.exists())
				file = new File(myDir, "AngleImage-" + generator.nextInt(10000) + ".jpg");
			try (FileOutputStream out = new FileOutputStream(file)) {
				image.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();

			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// Asks the media scanner to index the new file so later MediaStore queries list it.
			getActivity().sendBroadcast(
					new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
							.parse(file.toURI().toString())));

			GalleryItem galleryItem = new GalleryItem();

			ExifInterface ei;
			// Orientation is read back from the file just written. Only 90 and 180 are rotated;
			// any other value, including 270, leaves the bitmap as is, and a read failure is
			// printed and the unrotated bitmap is used.
			try {
				ei = new ExifInterface(file.getPath());
				int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);

				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					image = rotateImage(image, 90);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					image = rotateImage(image, 180);
					break;

				default:
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			galleryItem.setBitmap(image);
			galleryItem.setItemType(2);
			galleryItem.setSelected(true);
			// The capture is marked selected because it is also added as a choice below; its sort
			// key is the reserved MAX_VALUE − 3 rather than a real date.
			galleryItem.setDateModified(Integer.MAX_VALUE - 3);
			galleryItem.setPath(file.getPath());
			galleryItems.add(galleryItem);
			Collections.sort(galleryItems);
			// Relies on the grid adapter existing, which holds when the capture was started from a
			// grid tile.
			galleryAdaapter.notifyDataSetChanged();
			gridView.invalidateViews();

			OpinionAnswer opinionAnswer = new OpinionAnswer();
			opinionAnswer.setAnswerType(2);
			opinionAnswer.setImagePath(file.getPath());

			// The answer's preview is decoded again from the saved file, so it shows the JPEG as
			// written, while the grid tile shows the possibly rotated bitmap.
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			opinionAnswer.setImage(bitmap);
			((OpinionActivity) getActivity()).opinionAnswers.add(opinionAnswer);
			displayReviewImages();

		}
		if ((requestCode == 114) && (resultCode == getActivity().RESULT_OK)) {

			// The recorder's result Uri is resolved to a file path twice, once for the thumbnail
			// and once for the answer and the gallery item.
			Uri videoUri = data.getData();
			String path = videoUri.getPath();
			LogUtils.d("LOGCAT", "Video path is: " + path);
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
					getRealPathFromURI(videoUri),
					MediaStore.Video.Thumbnails.MICRO_KIND);

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

			// The name and size are only logged.
			Map<String, String> details = getFileDetails(videoUri);
			LogUtils.d("Details", details.get("name"));
			LogUtils.d("Details", details.get("size"));

			String realPath = getRealPathFromURI(videoUri);
			OpinionAnswer opinionAnswer = new OpinionAnswer();
			opinionAnswer.setAnswerType(3);
			opinionAnswer.setVideoPath(realPath);
			opinionAnswer.setImage(bitmap);
	
			
			File file = new File(realPath);
			getActivity().sendBroadcast(
					new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
							.parse(file.toURI().toString())));
			GalleryItem item = new GalleryItem();
			item.setDateModified(Integer.MAX_VALUE - 3);
			item.setItemType(3);
			item.setPath(realPath);
			item.setSelected(true);
			item.setBitmap(bitmap);

			// MediaPlayer is created only to read the duration in milliseconds and is released at
			// once; if it cannot open the file, the item keeps its default duration.
			MediaPlayer mp = MediaPlayer.create(getActivity(),
					Uri.fromFile(new File(realPath)));
			if (mp != null) {
				int duration = mp.getDuration();
				mp.release();
				item.setDuration(duration);
			}
			galleryItems.add(item);
			Collections.sort(galleryItems);
			galleryAdaapter.notifyDataSetChanged();
			gridView.invalidateViews();
			((OpinionActivity) getActivity()).opinionAnswers.add(opinionAnswer);
			displayReviewImages();

		}

		// Trimmed video returned by VideoTrimActivity
		if ((requestCode == 116) && (resultCode == getActivity().RESULT_OK)) {
			// Extras from VideoTrimActivity: the start time and duration of the kept segment, the
			// grid position that was tapped, and the source Uri as a string.
			int startTime = data.getExtras().getInt("startTime");
			int duration = data.getExtras().getInt("duration");
			int positin = data.getExtras().getInt("position");
			OpinionAnswer opinionAnswer = new OpinionAnswer();
			opinionAnswer.setAnswerType(3);

			opinionAnswer.setVideoPath(getRealPathFromURI(Uri.parse(data
					.getExtras().getString("Uri"))));
			opinionAnswer.setStartTime(startTime);
			opinionAnswer.setDuration(duration);
			// The two-choice cap is checked again here. positin indexes galleryItems, so the list
			// must be in the same order it had when the tile was tapped.
			if (((OpinionActivity) getActivity()).opinionAnswers.size() < 2) {
				((OpinionActivity) getActivity()).opinionAnswers
						.add(opinionAnswer);
				galleryItems.get(positin).setSelected(true);
				galleryAdaapter.notifyDataSetChanged();

			} else
				Toast.makeText(getActivity(), "Max choice is 2",
						Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Shrinks each side to 70% and repeats until the byte count drops under 1 MiB; even a small
	 * input is scaled once. For a 1000×1000 bitmap at 4 bytes per pixel: 4,000,000 bytes, then
	 * 700×700 = 1,960,000, then 490×490 = 960,400, so two passes. Each pass creates a new bitmap.
	 */
	public Bitmap getScaledBitmap(Bitmap bitmap) {
		int bitmapHeight = bitmap.getHeight();
		int bitmapWidth = bitmap.getWidth();
		bitmapHeight = (int) (bitmapHeight * 0.7);
		bitmapWidth = (int) (bitmapWidth * 0.7);
		Bitmap bitmapNew = Bitmap.createScaledBitmap(bitmap, bitmapWidth,
				bitmapHeight, false);

		if (bitmapNew.getByteCount() >= (1024 * 1024)) {
			bitmapNew = getScaledBitmap(bitmapNew);
		}
		return bitmapNew;
	}

	

	public String getRealPathFromURI(Uri contentURI) {
		String correctURIString="";
		if (contentURI.toString().contains(
				"com.android.providers.media.documents/document/video%3A")) {
			correctURIString = contentURI
					.toString()
					.replace(
							"com.android.providers.media.documents/document/video%3A",
							"media/external/video/media/");
		} else if (contentURI.toString().contains(
				"com.android.providers.media.documents/document/audio%3A")) {
			correctURIString = contentURI
					.toString()
					.replace(
							"com.android.providers.media.documents/document/audio%3A",
							"media/external/audio/media/");
		} else if (contentURI.toString().contains(
				"com.android.providers.media.documents/document/image%3A")) {
			correctURIString = contentURI
					.toString()
					.replace(
							"com.android.providers.media.documents/document/image%3A",
							"media/external/images/media/");
		} else {
			correctURIString = contentURI.toString();
		}
		LogUtils.d("Correct URL", correctURIString);
		Uri correctUri = Uri.parse(correctURIString);
		Cursor cursor = getActivity().getContentResolver().query(correctUri,
				null, null, null, null);
		String resullt = "";
		if (cursor == null) {
			resullt = contentURI.getPath();
		} else {
			cursor.moveToFirst();
			int idx = cursor
					.getColumnIndex(MediaStore.MediaColumns.DATA);
			resullt = cursor.getString(idx);
			cursor.close();
		}
		LogUtils.d("RealPath", resullt);
		return resullt;

	}

	/**
	 * Reads the OpenableColumns display name and size from the first row the provider returns for
	 * uri; the size is stored as a decimal string under the key "size".
	 */
	public Map<String, String> getFileDetails(Uri uri) {
		Map<String, String> details = new HashMap<String, String>();
		Cursor returnCursor = getActivity().getContentResolver().query(uri,
				null, null, null, null);
		int nameIndex = returnCursor
				.getColumnIndex(OpenableColumns.DISPLAY_NAME);
		int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
		returnCursor.moveToFirst();
		details.put("name", returnCursor.getString(nameIndex));
		details.put("size", Long.toString(returnCursor.getLong(sizeIndex)));
		returnCursor.close();
		return details;
	}

	/**
	 * Trims the clip behind selectedMediaUri to 6 s at video bitrate 480 with FfmpegController.
	 * The output is written to test.mp4 at the root of external storage while a non-cancelable
	 * progress dialog is shown. Returns outClip.path only if that file exists after trim returns,
	 * otherwise null, and any exception is printed and yields null. All of this runs on the
	 * calling thread.
	 */
	public String compressVideo(Uri selectedMediaUri) {
		String finalPath = null;
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("Please wait while processing the video");
		dialog.setCancelable(false);
		dialog.show();
		File fileAppRoot = new File(getActivity().getApplicationInfo().dataDir);
		try {
			FfmpegController fc = new FfmpegController(getActivity(),
					fileAppRoot);
			final Clip clip = new Clip(getRealPathFromURI(selectedMediaUri));
			clip.duration = 6;
			clip.videoBitrate = 480;

			final String outPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/test.mp4";

			// The callback only logs; the result is decided by the file check after trim returns.
			Clip outClip = fc.trim(clip, true, outPath,
					new ShellUtils.ShellCallback() {

						@Override
						public void shellOut(String msg) {
							System.out.println("MIX> " + msg);
						}

						@Override
						public void processComplete(int exitValue) {
							if (exitValue != 0) {

								System.err.println("concat non-zero exit: "
										+ exitValue);
								LogUtils.d("ffmpeg",
										"Compilation error. FFmpeg failed");
								return;
							} else {

								File file = new File(outPath);

								if (file.exists()) {

									LogUtils.d("ffmpeg", "Success file:"
											+ outPath);
								}
							}

						}

					});
			File file = new File(outPath);

			if (file.exists()) {

				finalPath = outClip.path;

			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		} catch (Exception e) {

			e.printStackTrace();

		}
		dialog.cancel();
		return finalPath;
	}

	/**
	 * Builds one square tile per GalleryItem and turns taps into capture launches or choice
	 * toggles. Its own lookups read the fragment's galleryItems directly, not the objects
	 * argument.
	 */
	class GalleryAdaapter extends ArrayAdapter<GalleryItem> {

		private int layoutResourceId;
		private ArrayList<GalleryItem> data = new ArrayList<GalleryItem>();
		/**
		 * Counts tiles selected through this adapter instance; the two-choice limit is checked
		 * against opinionAnswers.size() instead.
		 */
		int noOfItemsSelected = 0;

		public GalleryAdaapter(Context context, int resource,
				ArrayList<GalleryItem> objects) {
			super(context, resource, objects);
			layoutResourceId = resource;
			data = galleryItems;
		}

		// Item types: 0 = take photo tile, 1 = record video tile, 2 = image, 3 = video
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = getActivity().getLayoutInflater();
			View row = inflater.inflate(layoutResourceId, parent, false);

			final GalleryItem item = data.get(position);

			ImageView image = (ImageView) row.findViewById(R.id.image);
			ImageView background = (ImageView) row
					.findViewById(R.id.galleryOverlay);

			// Each tile side is a third of width + 80 px, and the duration strip is a ninth. For
			// example, width 640 gives 720 / 3 = 240 px tiles with an 80 px strip.
			row.setLayoutParams(new AbsListView.LayoutParams(((int) width + 80) / 3,
					((int) width + 80) / 3));
			background.setLayoutParams(new RelativeLayout.LayoutParams(((int) width + 80) / 3, ((int) width + 80) / 9));	
			// The two capture tiles stretch their artwork to fill the tile.
			if(item.getItemType()==0 || item.getItemType()==1)
			{
				image.setScaleType(ScaleType.FIT_XY);
				image.setAdjustViewBounds(true);
			}

			image.setImageBitmap(item.getBitmap());

			TextView duration = (TextView) row.findViewById(R.id.item_duration);
			if (item.getItemType() == 2 || item.getItemType()==0 || item.getItemType()==1) {
				background.setVisibility(View.INVISIBLE);
				duration.setVisibility(View.INVISIBLE);
			} else if (item.getItemType() == 3) {
				// Milliseconds to m:ss. For example, 75500 ms gives 75500 / 60000 = 1 min and
				// (75500 % 60000) / 1000 = 15 s, shown as "1:15".
				int videoDuration = item.getDuration();
				int min = videoDuration / 60000;
				int sec = (videoDuration % 60000) / 1000;
				duration.setText(String.valueOf(min) + ":"
						+ String.format("%02d", sec));
			}

			final ImageView selectedImage = (ImageView) row
					.findViewById(R.id.gallery_item_select);

			if (item.isSelected()) {

				selectedImage.setVisibility(View.VISIBLE);
			} else {
				selectedImage.setVisibility(View.INVISIBLE);
			}

			row.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Set when this tap must not select the tile: an unreadable image or video, or
					// a long video sent off to be trimmed.
					boolean processError = false;
					if(item.getItemType()==0)
					{
						// The capture tiles launch only while fewer than two choices exist; their
						// results return as request codes 113 and 114.
						if (((OpinionActivity) getActivity()).opinionAnswers.size() < 2) {			
						Intent mediaCapture = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						getActivity().startActivityForResult(mediaCapture,113);
						}
						else
						Toast.makeText(getContext(),"Max two choices",Toast.LENGTH_SHORT).show();
					}
					else if(item.getItemType()==1)
					{
						if (((OpinionActivity) getActivity()).opinionAnswers.size() <2)
						{
						Intent mediaCapture = new Intent(
								MediaStore.ACTION_VIDEO_CAPTURE);
						// EXTRA_DURATION_LIMIT is in seconds, so recordings need no trimming.
						mediaCapture.putExtra(
								MediaStore.EXTRA_DURATION_LIMIT, 6);
						mediaCapture.putExtra(
								"EXTRA_VIDEO_QUALITY", 1);
						getActivity().startActivityForResult(mediaCapture,
								114);
						}
						else
						Toast.makeText(getContext(),"Max two choices",Toast.LENGTH_SHORT).show();
					}
					else
					{
						// A new OpinionAnswer is built on every tap, including a tap that
						// deselects.
						OpinionAnswer opinionAnswer = new OpinionAnswer();
						opinionAnswer.setAnswerType(item.getItemType());
						if (item.getItemType() == 2) {
							opinionAnswer.setImagePath(item.getPath());
							Bitmap bitmap = BitmapFactory.decodeFile(item
									.getPath());

							if (bitmap != null) {
								opinionAnswer.setImage(bitmap);

							} else {
								processError = true;
								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.image_unaccessable),
										Toast.LENGTH_SHORT).show();
							}

						} else if (item.getItemType() == 3) {
							MediaPlayer mp = MediaPlayer.create(
									getActivity(),
									Uri.fromFile(new File(item.getPath())));
							if (mp != null) {
								int duration = mp.getDuration();
								mp.release();
								// Videos over 7000 ms that are not yet selected go to
								// VideoTrimActivity along with their grid position. Request 116
								// later adds the trimmed answer and marks that position selected,
								// and processError keeps this tap from selecting the untrimmed
								// video.
								if (duration > 7000) {
									// Longer videos have to be trimmed first
									if (!item.isSelected()) {
										Intent intent = new Intent(
												getActivity(),
												VideoTrimActivity.class);
										intent.putExtra(
												"Uri",
												Uri.fromFile(new File(item
														.getPath())));
										intent.putExtra("type", "video");
										intent.putExtra("position", position);
										getActivity().startActivityForResult(
												intent, 116);
										processError = true;
									}

								}
								opinionAnswer.setVideoPath(item.getPath());
								Bitmap bitmap = ThumbnailUtils
										.createVideoThumbnail(
												item.getPath(),
												MediaStore.Images.Thumbnails.MINI_KIND);

								opinionAnswer.setImage(bitmap);
							} else {
								processError = true;
								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.video_unaccessable),
										Toast.LENGTH_SHORT).show();
							}

						}
						
						// A second tap deselects. Because the answer built above is a different
						// object from the stored one, removal from opinionAnswers depends on
						// OpinionAnswer's equals matching the two.
						if (item.isSelected()) {
							item.setSelected(false);
							selectedImage.setVisibility(View.INVISIBLE);
							noOfItemsSelected--;
							if (((OpinionActivity) getActivity()).opinionAnswers
									.contains(opinionAnswer)) {
								((OpinionActivity) getActivity()).opinionAnswers
										.remove(opinionAnswer);
							}
							displayReviewImages();

						} else {

							// Selecting needs a free slot and no processError; at two choices a
							// toast is shown and nothing changes.
							if (((OpinionActivity) getActivity()).opinionAnswers.size() < 2) {
								if(processError==false) {
								item.setSelected(true);
								selectedImage.setVisibility(View.VISIBLE);
								noOfItemsSelected++;
							
								((OpinionActivity) getActivity()).opinionAnswers
										.add(opinionAnswer);

								displayReviewImages();
								}

							} else {

								Toast.makeText(
										getActivity(),
										"Maximum of 2 choices can be selected",
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			});
			return row;
		}
	}

	// Answer types: 1 = text, 2 = image, 3 = video, 4 = audio
	public void addAnswerToList(int answerType, Object answer) {
		// Hide the open-ended option once a choice is added
		((OpinionActivity) getActivity()).showOpenEndedOption = false;
		OpinionAnswer opinionAnswer = new OpinionAnswer();
		opinionAnswer.setAnswerType(answerType);
		// The answer is read per type: toString() for text and for video and audio paths, and a
		// Bitmap cast for type 2, which throws ClassCastException for any other object. An unknown
		// type leaves only the type set before the answer is passed on.
		switch (answerType) {
		case 1:
			opinionAnswer.setText(answer.toString());
			break;
		case 2:
			opinionAnswer.setImage((Bitmap) answer);
			break;
		case 3:
			opinionAnswer.setVideoPath(answer.toString());
			break;
		case 4:
			opinionAnswer.setAudioPath(answer.toString());
			break;
		}

		((OpinionActivity) getActivity()).setOpinionAnswer(opinionAnswer);
	}

	@Override
	public void onResume() {
		super.onResume();
		// On each resume, reports the screen name and an event labelled with the activity's class
		// name to the app tracker.
		Tracker t = ((MyApplication) getActivity().getApplication())
				.getTracker(MyApplication.TrackerName.APP_TRACKER);

		// Set screen name.
		t.setScreenName("Opinion Create Screen");

		// Send an event labelled with the activity name.
		t.send(new HitBuilders.EventBuilder().setLabel(
				getActivity().getLocalClassName()).build());

		// Steps onResumeCheck from 1 to 2 and from 2 back to 0; any other value is left unchanged.
		if (onResumeCheck == 1) {
			onResumeCheck += 1;

			return;
		} else if (onResumeCheck == 2) {
			onResumeCheck = 0;
			return;

		}

	}

	/**
	 * Counts every character including spaces. So "Which one?" (10 characters) passes, while a
	 * 9-character question shows topic_length_error and returns false.
	 */
	public boolean checkTopicLength() {
		if (questionEditText.getEditableText().toString().length() < 10) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.topic_length_error),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * Redraws the two preview slots from opinionAnswers. Both slots are cleared first; one answer
	 * fills slot 1, two answers fill both, and zero or more than two return early, leaving the
	 * slots empty and the send button untouched. Text answers show in the TextView in place of the
	 * image, and media answers show their bitmap and open a full view when tapped.
	 */
	public void displayReviewImages() {
		int noOfAnswers = ((OpinionActivity) getActivity()).opinionAnswers
				.size();
		reviewImage1.setImageDrawable(null);
		reviewImage1.setOnClickListener(null);
		reviewImage2.setImageDrawable(null);
		reviewImage2.setOnClickListener(null);
		tvReviewText1.setVisibility(View.GONE);
		tvReviewText2.setVisibility(View.GONE);
		switch (noOfAnswers) {
		case 1:
			break;
		case 2:
			if (((OpinionActivity) getActivity()).opinionAnswers.get(1).getAnswerType() == 1) {
				reviewImage2.setVisibility(View.GONE);
				tvReviewText2.setVisibility(View.VISIBLE);
				tvReviewText2.setText(((OpinionActivity) getActivity()).opinionAnswers
						.get(1).getText());
			} else {
				reviewImage2.setVisibility(View.VISIBLE);
				reviewImage2
						.setImageBitmap(((OpinionActivity) getActivity()).opinionAnswers
								.get(1).getImage());
				reviewImage2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						expandImageOrVideo(1);
					}
				});
			}
			break;
		default:
			return;
		}

		if (((OpinionActivity) getActivity()).opinionAnswers.get(0)
				.getAnswerType() == 1) {
			reviewImage1.setVisibility(View.GONE);
			tvReviewText1.setVisibility(View.VISIBLE);
			tvReviewText1.setText(((OpinionActivity) getActivity()).opinionAnswers
					.get(0).getText());
		} else {
			reviewImage1.setVisibility(View.VISIBLE);
			reviewImage1.setImageBitmap(((OpinionActivity) getActivity()).opinionAnswers
					.get(0).getImage());
			reviewImage1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					expandImageOrVideo(0);
				}
			});
		}
		sendButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Opens MediaDisplayActivity for the answer at index 0 or 1: images by imagePath, and videos
	 * by videoPath plus startTime and duration when startTime is non-zero, as it is for trimmed
	 * answers from request 116. Text answers open nothing.
	 */
	public void expandImageOrVideo(int imageNumber) {
		ArrayList<OpinionAnswer> answers = ((OpinionActivity) getActivity()).opinionAnswers;
		if (answers.get(imageNumber).getAnswerType() == 2) {
			Intent intent = new Intent(getActivity(), MediaDisplayActivity.class);
			intent.putExtra("answerType", 2);
			intent.putExtra("path", answers.get(imageNumber)
					.getImagePath());
			startActivity(intent);
		} else if (answers.get(imageNumber).getAnswerType() == 3) {
			Intent intent = new Intent(getActivity(), MediaDisplayActivity.class);
			intent.putExtra("answerType", 3);
			intent.putExtra("path", answers.get(imageNumber)
					.getVideoPath());
			if (answers.get(imageNumber).getStartTime() != 0) {
				intent.putExtra("startTime", answers
						.get(imageNumber).getStartTime());
				intent.putExtra("duration", answers
						.get(imageNumber).getDuration());
			}
			startActivity(intent);
		}
	}

	/**
	 * Background counterpart of compressVideo. The params are the source Uri, an Integer clip
	 * duration and an Integer start offset in milliseconds.
	 */
	class CompressVideo extends AsyncTask<Object, String, String> {

		ProgressDialog dialog;
		/**
		 * Set to "fileError" only when the Angle folder cannot be created; onPostExecute uses it
		 * to pick which toast to show.
		 */
		String errorText = "";

		public CompressVideo() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("Please wait while video is being proccessed");
			dialog.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			LogUtils.d("Async",
					"##############################################");
			Uri selectedMediaUri = (Uri) params[0];
			String finalPath = null;
			File fileAppRoot = new File(getActivity().getApplicationInfo().dataDir);
			try {
				LogUtils.d("Async",
						"##############################################");
				FfmpegController fc = new FfmpegController(getActivity(),
						fileAppRoot);
				Clip clip = new Clip(getRealPathFromURI(selectedMediaUri));
				clip.duration = (Integer) params[1];
				clip.videoBitrate = 480;
				// A non-zero start becomes an ffmpeg timestamp with hours fixed at 00. For
				// example, 125000 ms gives 2 min and 5 s, so "00:02:05.000"; any part under a
				// whole second is dropped.
				if ((Integer) params[2] != 0) {
					LogUtils.d("Async", (String.valueOf(params[2])));
					int startMillis =(Integer) params[2];
					int startMin = startMillis / 60000;
					int startSecond = (startMillis% 60000) / 1000;
					clip.startTime = "00:"+String.format("%02d", startMin)+":"+String.format("%02d", startSecond)+".000";
				}

				final String outPath =  
						Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/Angle";
				File file = new File(outPath);
				// The Angle folder is created if it is missing, and every run writes to the same
				// Angle/test.mp4 path.
				if (file.exists() || file.mkdirs()) {
					final String finalOutPath =  
							Environment.getExternalStorageDirectory()
									.getAbsolutePath() + "/Angle/test.mp4";
					Clip outClip = fc.trim(clip, true, finalOutPath,
							new ShellUtils.ShellCallback() {

								@Override
								public void shellOut(String msg) {
									System.out.println("MIX> " + msg);
								}

								@Override
								public void processComplete(int exitValue) {
									if (exitValue != 0) {

										System.err
												.println("concat non-zero exit: "
														+ exitValue);
										LogUtils.d("ffmpeg",
												"Compilation error. FFmpeg failed");
										return;
									} else {

										File file = new File(finalOutPath);

										if (file.exists()) {

											LogUtils.d("ffmpeg", "Success file:"
													+ finalOutPath);
										}
									}

								}

							});
					File outFile = new File(finalOutPath);

					// finalPath stays null unless the output file exists after trim returns;
					// exceptions are printed and also leave it null.
					if (outFile.exists()) {
						finalPath = outClip.path;

					}
				}
				else
					errorText = "fileError";

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return finalPath;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.cancel();
			String compressedVideoPath = result;
			if (compressedVideoPath != null) {
				OpinionAnswer opinionAnswer = new OpinionAnswer();
				opinionAnswer.setAnswerType(3);
				opinionAnswer.setVideoPath(compressedVideoPath);
				File file = new File(compressedVideoPath);
				getActivity().sendBroadcast(
						new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
								.parse(file.toURI().toString())));
				GalleryItem item = new GalleryItem();
				// lastModified is in milliseconds and is narrowed to int to serve as the sort key.
				item.setDateModified((int) file.lastModified());
				item.setItemType(3);
				item.setPath(compressedVideoPath);
				item.setSelected(true);
				MediaPlayer mp = MediaPlayer.create(getActivity(),
						Uri.fromFile(new File(compressedVideoPath)));
				int duration = mp.getDuration();
				item.setDuration(duration);
				galleryItems.add(item);
				galleryAdaapter.notifyDataSetChanged();
				gridView.invalidateViews();
				((OpinionActivity) getActivity()).opinionAnswers.add(opinionAnswer);
			} else if (errorText.equals("fileError"))
				Toast.makeText(getActivity(),
						"Error creating directory for videos",
						Toast.LENGTH_LONG).show();
			else
				Toast.makeText(getActivity(),
						"Error processing video",
						Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Returns a new bitmap turned by the given degrees with filtering; a 90° turn swaps width and
	 * height, so 160×120 becomes 120×160.
	 */
	public Bitmap rotateImage(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return bitmap;
	}

}
