/*
 * Sectioned slider drawn over an ImageView: the width is split into equal sections, one per color,
 * and sectionBounds holds the value thresholds between them. setSectionData and setData must both
 * be called before setRate or touch can map values, since both index colors and sectionBounds.
 * setRate maps a value to an x position and moves the round or bitmap thumb there. Touch does the
 * reverse: it moves the thumb to the finger, converts x back to a value clamped to the bounds' min
 * and max, and sends it to the listener as start, change or end. The thumb's inner color follows
 * the section it sits in.
 */
package gz.calrovia.lsecg.ui.activity.mine;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

/**
 * 分段取值滑动控件
 */
public class WeightTagetView extends ImageView {

	/**
	 * Radii are converted to pixels when the view is built; the outer circle is 1.5dp wider than
	 * the inner one.
	 */
	private float outerRadius = dpToPx(9);
	private float innerRadius = dpToPx(7.5f);
	private RateChangeListener rateListener;
	private float thumbX = 0;
	private Paint innerPaint;
	private Paint outerPaint;
	private int[] colors;
	private int[] sectionBounds;
	private int maxValue;
	private int minValue;
	private Bitmap thumbBitmap;

	public WeightTagetView(Context context) {
		this(context, null);
	}

	public WeightTagetView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WeightTagetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();

	}

	private void initPaints() {
		outerPaint = new Paint();
		outerPaint.setColor(Color.WHITE);
		outerPaint.setStrokeWidth(WeightTagetView.dpToPx(outerRadius - innerRadius));
		outerPaint.setAntiAlias(true);

		innerPaint = new Paint();
		innerPaint.setColor(0xff65c31e);
		innerPaint.setAntiAlias(true);
		// The thumb starts one outer radius from the left edge, so the whole circle is visible.
		thumbX = outerRadius;
	}

	public void setData(int[] colors) {
		this.colors = colors;
		// colors must hold at least one entry, since the first color is read at once.
		innerPaint.setColor(colors[0]);
		invalidate();
	}

	/** called when rendering the component */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		if (thumbBitmap == null) {
			// The white outer circle is drawn first and the colored inner one on top, which leaves
			// a white ring.
			canvas.drawCircle(thumbX, getHeight() / 2, outerRadius, outerPaint);
			canvas.drawCircle(thumbX, getHeight() / 2, innerRadius, innerPaint);
		} else {
			// The bitmap is centered horizontally on thumbX and drawn from the top at its own
			// height.
			int left = (int) thumbX - thumbBitmap.getWidth() / 2;
			int right = left + thumbBitmap.getWidth();
			int bottom = thumbBitmap.getHeight();
			Rect bitmapRect = new Rect(left, 0, right, bottom);
			canvas.drawBitmap(thumbBitmap, null, bitmapRect, bitmapPaint);

		}
	}

	private Paint bitmapPaint = new Paint();

	public void setXrate(float rate) {
		setRate(rate, false);
	}

	public void setRate(final float rate,final boolean animation) {
		// Posted so the work runs on the UI thread after layout, when getWidth is valid.
		post(new Runnable() {

			@Override
			public void run() {
				if (sectionBounds == null || sectionBounds.length < 2) {
					return;
				}
				int index = 0;
				// Picks the section i with bound[i] <= rate < bound[i+1]; a rate equal to the last
				// bound maps to the last section, and a rate outside all sections stays in section
				// 0. Example: bounds {0,10,20,30} and rate 30 give index 2.
				for (int i = 0; i < sectionBounds.length - 1; i++) {
					int a = sectionBounds[i];// 当前区间最小阈值
					int b = sectionBounds[i + 1];// 当前区间最大阈值
					if (sectionBounds[i] <= rate && rate < sectionBounds[i + 1]) {
						index = i;
						break;
					}
					if (rate == sectionBounds[sectionBounds.length - 1]) {
						index = sectionBounds.length - 2;
					}

				}
				// With bounds {0,10,20,30}, three colors, width 300 and rate 15: index 1,
				// valuePerc 0.5, sectionSize 100, so the thumb moves to x 150.
				float valuePerc = (rate - sectionBounds[index]) / (float) (sectionBounds[index + 1] - sectionBounds[index]);
				int sectionSize = getWidth() / colors.length;
				moveThumb(index * sectionSize + valuePerc * sectionSize, animation);
				innerPaint.setColor(colors[index]);
			}
		});
	}

	public void setSectionData(int[] sectionData) {
		sectionBounds = sectionData;

		// minValue and maxValue are the extremes of the bounds and clamp every value from valueAt.
		if (sectionData == null || sectionData.length < 1) {
			minValue = 0;
			maxValue = 0;
		} else {
			int size = sectionData.length;
			minValue = sectionData[0];
			maxValue = sectionData[0];
			for (int i = 0; i < size; i++) {
				int item = sectionData[i];
				if (item < minValue) {
					minValue = item;
				}

				if (item > maxValue) {
					maxValue = item;
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event moves the thumb to the finger before the value is computed, and returning
		// true takes the whole gesture.
		float x = event.getX();
		float y = event.getY();

		moveThumbWithoutAnimation(x);
		float value = valueAt(x);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			if (rateListener != null) {
				rateListener.onRateStart(this, value);
			}
			break;
		case MotionEvent.ACTION_MOVE:

			if (rateListener != null) {
				rateListener.onRateChange(this, value);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:

			if (rateListener != null) {
				rateListener.onRateEnd(this, value);
			}
			break;
		default:
			break;
		}
		return true;

	}

	private void moveThumb(float x, boolean animation) {
		if(animation){
			float a = thumbX;
			float b = x;
			// The target is clamped to [outerRadius, width - outerRadius], then reached over 800
			// ms with an accelerating curve.
			if(x <= outerRadius){
				b = outerRadius;
			}
			if(x >= getWidth() - outerRadius){
				b = getWidth() - outerRadius;
			}
			ValueAnimator animator = ValueAnimator.ofFloat(a, b);
			animator.setDuration(800);
			animator.setInterpolator(new AccelerateInterpolator());
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float current = (Float) animation.getAnimatedValue();
					thumbX = current;
					invalidate();
				}
			});
			animator.start();
		}else{
			// The immediate path applies the same clamp with no animation.
			thumbX = x;
			if(x <= outerRadius){
				thumbX = outerRadius;
			}
			if(x >= getWidth() - outerRadius){
				thumbX = getWidth() - outerRadius;
			}
			invalidate();
		}
	}

	private void moveThumbWithoutAnimation(float x) {
		moveThumb(x, false);
	}

	/**
	 * Inverse of setRate, which also recolors the thumb. With width 300, three colors and bounds
	 * {0,10,20,30}, x 150 gives section 1 at 0.5, so the value is 15. An x of exactly the width
	 * gives index colors.length and the last bound. A negative x clamps the index to 0, and the
	 * value is then clamped to minValue. A larger index returns -1.
	 */
	private float valueAt(float x) {
		if (colors == null) {
			return 0;
		}
		float sectionWidth = (float) getWidth() / colors.length;
		int index = Math.max(0, (int) (x / sectionWidth));
		if (index > colors.length) {
			return -1f;
		}
		float f = 0f;

		float startX = index * sectionWidth;
		float valuePerc = (x - startX) / (float) sectionWidth;
		if (index == colors.length) {
			f = sectionBounds[sectionBounds.length - 1];
			innerPaint.setColor(colors[colors.length - 1]);
		} else {

			f = sectionBounds[index] + valuePerc * (sectionBounds[index + 1] - sectionBounds[index]);
			innerPaint.setColor(colors[index]);
		}

		if (f < minValue) {
			f = minValue;
		}
		if (f > maxValue) {
			f = maxValue;
		}
		return f;
	}

	public static float dpToPx(float dp) {
		// Uses the system display metrics, not the view's context, for the dp conversion.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
	}

	public void setOnRateChangeListener(RateChangeListener listener) {
		this.rateListener = listener;
	}

	public void setBitmap(Bitmap bitmap) {
		thumbBitmap = bitmap;
	}

	/**
	 * onRateStart fires on ACTION_DOWN, onRateChange on ACTION_MOVE, and onRateEnd on ACTION_UP or
	 * ACTION_CANCEL.
	 */
	public interface RateChangeListener {

		void onRateStart(WeightTagetView tagetView, float rate);

		/**
		 * once rate change,invoke this method
		 */
		void onRateChange(WeightTagetView tagetView, float rate);

		void onRateEnd(WeightTagetView tagetView, float rate);

	}
}
