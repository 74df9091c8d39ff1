/*
 * A Drawable that paints its bitmap through a shader, so a circle drawn with the paint is filled
 * with the picture. draw maps bitmap coordinates onto the bounds, and the intrinsic size is the
 * bitmap's own size.
 */
package com.alvalix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap as a circle: the largest circle centred on the picture, scaled to the bounds.
 */
public class RoundImage extends Drawable {

	private final Bitmap mBitmap;
	private final Paint mPaint;

	public RoundImage(Bitmap bitmap) {
		mBitmap = bitmap;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// CLAMP repeats edge pixels, but the circle stays inside the bitmap, so only bitmap pixels
		// are painted.
		mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
	}

	@Override
	public void draw(Canvas canvas) {
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		Rect bounds = getBounds();
		canvas.save();
		canvas.translate(bounds.left, bounds.top);
		// The canvas is scaled rather than the circle, which keeps the shader aligned with the
		// circle. A 200x100 bitmap in 100x100 bounds is scaled 0.5 by 1, so its radius-50 circle
		// becomes an ellipse 50 wide and 100 tall.
		canvas.scale(bounds.width() / (float) width, bounds.height() / (float) height);
		canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, mPaint);
		canvas.restore();
	}

	@Override
	public int getIntrinsicWidth() {
		return mBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
	}

	/**
	 * Everything outside the circle is transparent, so the drawable blends with whatever lies
	 * beneath it.
	 */
	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
