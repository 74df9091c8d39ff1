/*
 * Lists every image path in the device's external media store, newest modified first, and shows
 * them as a grid of thumbnails. One paths list backs both the adapter and the tap handler, so a
 * tapped position maps straight to its path. That path is returned to the caller before the
 * activity finishes. The camera button returns only the flag.
 */
package com.alvalix.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.alvalix.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks a profile photo: the device's images, newest first, or the camera. Returns RESULT_OK with
 * "isFromGallery" true and the image's file path in "data", or "isFromGallery" false for the
 * camera.
 */
public class CustomGalleryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_gallery);

		final ArrayList<String> paths = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// Column 0 is DATA, the only column requested, which holds the image's file path.
		while (cursor.moveToNext()) {
			paths.add(cursor.getString(0));
		}
		cursor.close();

		GridView gridView = (GridView) findViewById(R.id.gallery_grid);
		gridView.setAdapter(new ImageAdapter(this, paths));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("isFromGallery", true);
				data.putExtra("data", paths.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});

		findViewById(R.id.gallery_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("isFromGallery", false);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	/**
	 * Resource id 0 is passed because getView builds its own ImageView and never inflates a
	 * layout.
	 */
	class ImageAdapter extends ArrayAdapter<String> {

		public ImageAdapter(Context context, ArrayList<String> paths) {
			super(context, 0, paths);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(getContext());
				// Tiles 120dp high.
				imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT,
						(int) (120 * getResources().getDisplayMetrics().density)));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			// The file is decoded again on every call, including for recycled tiles, and replaces
			// whatever image the view held.
			imageView.setImageBitmap(FileUtil.decodeFile(new File(getItem(position))));
			return imageView;
		}
	}
}
