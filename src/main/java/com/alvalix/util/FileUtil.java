package com.alvalix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class FileUtil {

	/**
	 * The picture in the file, or null when it cannot be decoded.
	 */
	public static Bitmap decodeFile(File file) {
		return BitmapFactory.decodeFile(file.getPath());
	}
}
