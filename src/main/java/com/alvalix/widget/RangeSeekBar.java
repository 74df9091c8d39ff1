/*
 * Stores both thumbs as fractions from 0 to 1 of the track and converts only at the edges.
 * toScreen and toNormalized map between fractions and pixels, inside a margin of one thumb radius
 * at each end. toValue maps a fraction onto the absolute range. ACTION_DOWN picks a thumb, then
 * moveThumb keeps it on its own side of the other thumb, redraws and notifies the listener.
 */
package com.alvalix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs choosing a range between an absolute minimum and maximum. A touch moves
 * the nearer thumb; the listener gets the selected values on every change.
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private final T mAbsoluteMin;
	private final T mAbsoluteMax;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mThumbRadius;
	/**
	 * Fractions of the track, kept within 0..1 with min never above max. The thumbs start at the
	 * two ends.
	 */
	private double mNormalizedMin = 0d;
	private double mNormalizedMax = 1d;
	/**
	 * Chosen on each ACTION_DOWN and kept for the rest of the gesture.
	 */
	private boolean mDraggingMin;
	private OnRangeSeekBarChangeListener<T> mListener;

	public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
		super(context);
		mAbsoluteMin = absoluteMin;
		mAbsoluteMax = absoluteMax;
		// 12 dp in pixels. It sets the track margins, the view height and the line width.
		mThumbRadius = 12 * getResources().getDisplayMetrics().density;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width constraint the bar asks for 20 radii. Otherwise it takes the size offered,
		// even under AT_MOST.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? (int) (20 * mThumbRadius) : MeasureSpec.getSize(widthMeasureSpec);
		int height = (int) (3 * mThumbRadius);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		float minX = toScreen(mNormalizedMin);
		float maxX = toScreen(mNormalizedMax);
		mPaint.setStrokeWidth(mThumbRadius / 3);
		mPaint.setColor(Color.LTGRAY);
		// The grey line spans the whole track between the two margins. The blue selected span and
		// both thumbs are drawn over it.
		canvas.drawLine(mThumbRadius, y, getWidth() - mThumbRadius, y, mPaint);
		mPaint.setColor(Color.rgb(51, 181, 229));
		canvas.drawLine(minX, y, maxX, y, mPaint);
		canvas.drawCircle(minX, y, mThumbRadius, mPaint);
		canvas.drawCircle(maxX, y, mThumbRadius, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		double value = toNormalized(event.getX());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The nearer thumb wins, and a tie goes to max unless the touch is left of min. With
			// both thumbs at 0, a touch at 0.3 is a tie, so max moves. With both at 1, a touch at
			// 0.7 is left of min, so min moves. Either way, stacked thumbs separate toward the
			// touch.
			mDraggingMin = Math.abs(value - mNormalizedMin) < Math.abs(value - mNormalizedMax)
					|| (value < mNormalizedMin);
			moveThumb(value);
			break;
		case MotionEvent.ACTION_MOVE:
		// ACTION_UP also moves the thumb, so the release point is reported as a final change.
		case MotionEvent.ACTION_UP:
			moveThumb(value);
			break;
		default:
			break;
		}
		return true;
	}

	private void moveThumb(double value) {
		if (mDraggingMin) {
			// Clamping to the other thumb lets the dragged thumb stop at its partner but never
			// cross it.
			mNormalizedMin = Math.min(value, mNormalizedMax);
		} else {
			mNormalizedMax = Math.max(value, mNormalizedMin);
		}
		invalidate();
		if (mListener != null) {
			mListener.onRangeSeekBarValuesChanged(this, toValue(mNormalizedMin), toValue(mNormalizedMax));
		}
	}

	private float toScreen(double normalized) {
		return (float) (mThumbRadius + normalized * (getWidth() - 2 * mThumbRadius));
	}

	private double toNormalized(float screenX) {
		double width = getWidth() - 2 * mThumbRadius;
		// Before layout, or when the view is no wider than two radii, every touch maps to 0.
		if (width <= 0) {
			return 0d;
		}
		// In a 240 px view with a 24 px radius, the track spans 24 to 216. A touch at 120 gives
		// (120-24)/192 = 0.5. Touches past either end clamp to 0 or 1.
		return Math.min(1d, Math.max(0d, (screenX - mThumbRadius) / width));
	}

	@SuppressWarnings("unchecked")
	private T toValue(double normalized) {
		double min = mAbsoluteMin.doubleValue();
		// For an Integer range of 18 to 65, a fraction of 0.5 gives 41.5, which is rounded to 42.
		double value = min + normalized * (mAbsoluteMax.doubleValue() - min);
		Number number;
		// The return type follows mAbsoluteMin. Any Number other than Integer, Long or Float is
		// returned as a Double.
		if (mAbsoluteMin instanceof Integer) {
			number = (int) Math.round(value);
		} else if (mAbsoluteMin instanceof Long) {
			number = Math.round(value);
		} else if (mAbsoluteMin instanceof Float) {
			number = (float) value;
		} else {
			number = value;
		}
		return (T) number;
	}
}
