/*
 * Stand-in for the device parts the app's jobs use, which Robolectric lacks: the media store over
 * a folder of the user's photos and videos, the media player's duration of a file (read with
 * Debian's ffprobe), the pictures of its images and videos (a video's frames taken with Debian's
 * ffmpeg, also for the media retriever, PhoneRetriever), the geocoder's answer for a zip as the user
 * sets it (PhoneGeocoder), the telephony country and SIM state, the SMS the verify service sends, a
 * mail app that takes shared text, and the recorder writing its file (PhoneRecorder).
 */
package com.alvalix.phone;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public class PhoneDevice {

	/** The folder whose files the media store lists. */
	static File media;
	/** The geocoder's answers, by the text asked for. */
	static final Map<String, Address> places = new HashMap<String, Address>();

	public PhoneDevice(File mediaFolder) {
		media = mediaFolder;
		media.mkdirs();
		places.clear();
		country("us");
		TelephonyManager tm = telephony();
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "com.example.mail.Compose";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
		Robolectric.setupContentProvider(MediaFolder.class, MediaStore.AUTHORITY);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
				durationMs(ReflectionHelpers.<String> getField(source, "dataSource")), 0));
	}

	static TelephonyManager telephony() {
		return (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The network's and the SIM's country (ISO code, e.g. "us"). */
	public void country(String iso) {
		shadowOf(telephony()).setNetworkCountryIso(iso);
		shadowOf(telephony()).setSimCountryIso(iso);
	}

	/** The number the SIM card holds. */
	public void sim(String number) {
		shadowOf(telephony()).setLine1Number(number);
	}

	/** What the geocoder answers for a zip. */
	public void place(String zip, double lat, double lon, String city, String countryCode) {
		Address a = new Address(Locale.US);
		a.setPostalCode(zip);
		a.setLatitude(lat);
		a.setLongitude(lon);
		a.setLocality(city);
		a.setCountryCode(countryCode);
		places.put(zip, a);
	}

	/** The last code the verify service texted to a number: the SMS, read from its log. */
	public String sms(String number) throws java.io.IOException {
		String code = null;
		for (String line : java.nio.file.Files.readAllLines(new File("stubs/server/tmp/server.log").toPath())) {
			if (line.startsWith("VERIFY CODE " + number + " ")) {
				code = line.substring(line.lastIndexOf(' ') + 1);
			}
		}
		return code;
	}

	/** The media store's entry for a file of the folder, else the file itself. */
	public Uri uriOf(File file) {
		File[] files = MediaFolder.files(MediaFolder.kind(file.getName()));
		for (int i = 0; i < files.length; i++) {
			if (files[i].getAbsolutePath().equals(file.getAbsolutePath())) {
				return ContentUris.withAppendedId(MediaFolder.base(MediaFolder.kind(file.getName())), i + 1);
			}
		}
		return Uri.fromFile(file);
	}

	/** The length of a media file in ms, as ffprobe reads it; 0 when it can't. */
	static int durationMs(String source) {
		try {
			return (int) Math.round(Double.parseDouble(probe(source, "format=duration")) * 1000);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** What ffprobe reads of a media file's first video stream or format (e.g. "stream=width"); null when it can't. */
	static String probe(String source, String entry) {
		String path = source.startsWith("file://") ? Uri.parse(source).getPath() : source;
		try {
			Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entry,
					"-of", "csv=p=0", path).redirectErrorStream(true).start();
			String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
			p.waitFor();
			return line == null ? null : line.trim();
		} catch (Exception e) {
			return null;
		}
	}

	/** A frame of a video at a time (µs), as a PNG file that Debian's ffmpeg takes from it; null when it can't. */
	static File frame(String video, long timeUs) {
		try {
			File png = File.createTempFile("frame", ".png");
			png.deleteOnExit();
			new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-loglevel", "error", "-ss",
					String.valueOf(Math.max(0, timeUs) / 1e6), "-i", video, "-frames:v", "1", png.getPath())
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
			return png.length() > 0 ? png : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** The media store over the folder: images and videos, each a row with its file's data. */
	public static class MediaFolder extends ContentProvider {

		static String kind(String name) {
			String n = name.toLowerCase(Locale.ENGLISH);
			if (n.endsWith(".mp4") || n.endsWith(".3gp") || n.endsWith(".mkv") || n.endsWith(".webm")) {
				return "video";
			}
			if (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".gif")) {
				return "images";
			}
			return "audio";
		}

		static Uri base(String kind) {
			return kind.equals("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
					: kind.equals("images") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
							: MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		}

		/** The folder's files of one kind, in a fixed order: their ids are their places + 1. */
		static File[] files(String kind) {
			List<File> found = new ArrayList<File>();
			File[] all = media.listFiles();
			if (all != null) {
				for (File f : all) {
					if (f.isFile() && kind(f.getName()).equals(kind)) {
						found.add(f);
					}
				}
			}
			File[] sorted = found.toArray(new File[0]);
			Arrays.sort(sorted);
			return sorted;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
				String sortOrder) {
			List<String> segments = uri.getPathSegments();
			String kind = segments.size() > 1 ? segments.get(1) : "images";
			File[] files = files(kind);
			String[] columns = projection != null ? projection
					: new String[] { "_id", "_data", "date_modified", "title", "_display_name", "duration", "_size" };
			List<Integer> rows = new ArrayList<Integer>();
			for (int i = 0; i < files.length; i++) {
				String wanted = segments.size() > 3 ? segments.get(3)
						: selection != null && selection.startsWith("_id") && selectionArgs != null ? selectionArgs[0]
								: null;
				if (wanted == null || wanted.equals(String.valueOf(i + 1))) {
					rows.add(i);
				}
			}
			if (sortOrder != null && sortOrder.toLowerCase(Locale.ENGLISH).contains("date_modified")) {
				final boolean desc = sortOrder.toLowerCase(Locale.ENGLISH).contains("desc");
				rows.sort(Comparator.comparingLong((Integer i) -> files[i].lastModified() * (desc ? -1 : 1)));
			}
			MatrixCursor cursor = new MatrixCursor(columns);
			for (int i : rows) {
				File f = files[i];
				Object[] row = new Object[columns.length];
				for (int c = 0; c < columns.length; c++) {
					String col = columns[c];
					row[c] = col.equals("_id") ? (Object) (i + 1)
							: col.equals("_data") ? f.getAbsolutePath()
									: col.equals("date_modified") ? (Object) (f.lastModified() / 1000)
											: col.equals("duration") ? (Object) durationMs(f.getPath())
													: col.equals("title") || col.equals("_display_name") ? f.getName()
															: col.equals("_size") ? (Object) f.length() : null;
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		/** An entry's picture, as the media store's thumbnails give it: the image, a video's first frame. */
		@Override
		public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
				throws FileNotFoundException {
			File file = files(uri.getPathSegments().get(1))[Integer.parseInt(uri.getLastPathSegment()) - 1];
			File picture = kind(file.getName()).equals("video") ? frame(file.getPath(), 0) : file;
			if (picture == null) {
				throw new FileNotFoundException("no frame of " + file);
			}
			return new AssetFileDescriptor(ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY), 0,
					AssetFileDescriptor.UNKNOWN_LENGTH);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
