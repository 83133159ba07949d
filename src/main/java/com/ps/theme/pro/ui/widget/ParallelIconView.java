/*
 * Shows an image with rounded corners and draws several effects over it: a progress overlay, a
 * shimmer sweep, an optional highlight drawable and a corner mark. For progress, onDraw fills a
 * translucent rounded rect in an offscreen layer, clears a circle with DST_OUT and then paints a
 * pie or ring for the part still to come. setProgress chooses between a ring animation at 0, a
 * progress animation, and a mask expansion at 100; each of these only sets fields and invalidates.
 * For shimmer, getMaskBitmap caches a tilted stripe bitmap built from MaskParams,
 * getShimmerAnimation moves its offset and opacity, and onDrawUsingBitmap draws it while
 * mAnimationStarted is set. Every shimmer setter except setSecondDuration calls resetAll, which
 * stops the shimmer and drops the bitmap, so startShimmerAnimation must be called again
 * afterwards.
 */
package com.ps.theme.pro.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import ad.policy.DeviceInfoUtil;
import ad.policy.R;
import ad.policy.SmoothInterpolator;

public class ParallelIconView extends ImageView {

	/**
	 * Progress jumps larger than this many points are animated by setProgress; smaller ones are
	 * applied at once, e.g. 10 to 14 is set directly while 10 to 20 animates.
	 */
	private static final int SMOOTH_ANIM_THRESHOLD = 5;
	/**
	 * Milliseconds for a full 0 to 100 progress run; startProgressAnim scales it by distance, so
	 * 20 to 70 takes 300 ms.
	 */
	private static final int MAX_ANIMATION_DURATION = 600;
	private static final String TAG = "ParallelIconView";

	/**
	 * Shared by mMaskPaint so the shimmer bitmap only shows where pixels were already drawn
	 * (source atop), keeping the sweep on the icon and its background.
	 */
	private static final PorterDuffXfermode SRC_ATOP_PORTER_DUFF_XFERMODE = new PorterDuffXfermode(
			PorterDuff.Mode.SRC_ATOP);
	/**
	 * Built lazily by getMaskBitmap and reused until resetMaskBitmap recycles it and sets it to
	 * null.
	 */
	protected Bitmap mMaskBitmap;
	/**
	 * Null until getShimmerAnimation builds it, and null again after stopShimmerAnimation.
	 */
	protected ValueAnimator mAnimator;
	/**
	 * Shimmer alpha factor, updated every frame: 0.6 at both ends of the sweep and 0.85 in the
	 * middle.
	 */
	protected float mMaskOpacity;

	/**
	 * Overlay paint in mMaskColor; the helpers switch its xfermode to DST_OUT to clear and back to
	 * null, so each helper must leave it null for the next draw.
	 */
	private Paint mPaint;
	private int mStrokeWidth;
	/**
	 * Progress pie bounds, inset by the stroke width inside the cleared circle; set to null by
	 * setStrokeWidth and setRadius and rebuilt in drawProgress or on layout.
	 */
	private RectF mProgressOval;
	private int mWidth;
	private int mHeight;
	/**
	 * Overwritten on each layout with a quarter of the smaller side, so a value from attributes or
	 * setRadius lasts only until the next layout.
	 */
	private float mRadius;
	/**
	 * 0 to 100 as a float; at 100 no static overlay is drawn, at 0 the ring animation is drawn,
	 * and in between a pie is drawn.
	 */
	private float mProgress;
	private int mMaskColor;
	private ValueAnimator mInterAnim;
	/**
	 * Runs from 0 to mStrokeWidth during the ring animation; the dark inner disc shrinks by this
	 * amount.
	 */
	private float mInterDelta;
	/**
	 * Whole view (0, 0, w, h), kept by onSizeChanged for the highlight drawable.
	 */
	private Rect mCachedBounds = new Rect();
	/**
	 * Half the view diagonal; a circle of this radius around the centre reaches the corners, e.g.
	 * about 70.7 px for a 100 x 100 view.
	 */
	private float mMaxMaskRadius;
	private RectF mMaskRect;
	private Drawable mHighlightDrawable;
	private ValueAnimator mProgressAnimator;
	@SuppressWarnings("deprecation")
	private Drawable mMarkDrawable;
	private boolean mEnableMark;
	/**
	 * Only the four corner combinations move the mark; any other value leaves it at the top left.
	 */
	private int mMarkGravity = Gravity.TOP | Gravity.RIGHT;
	private Drawable borderBackground;
	/**
	 * Platform long animation time, used as the mask expansion duration.
	 */
	private long mLongAnimTime;
	private boolean enableProgress;
	/**
	 * True while the mask expansion runs; makes onDraw call updateMaskAnim.
	 */
	private boolean mMaskAnimRunning;
	/**
	 * How far the cleared circle grows beyond mRadius, from 0 to mMaxMaskRadius.
	 */
	private float mMaskAnimDelta;
	private MaskParams mMask;
	/**
	 * Start and end offsets of the shimmer sweep, chosen from the mask angle in
	 * getShimmerAnimation.
	 */
	private MaskTranslation mMaskTranslation;
	private int mDuration;
	/**
	 * Current top-left offset of the shimmer bitmap in view coordinates.
	 */
	private int mMaskOffsetX;
	private int mMaskOffsetY;
	private int mSecondDuration;
	private int mRepeatCount;

	private int mRepeatDelay;
	private int mRepeatMode;
	private Paint mMaskPaint;
	/**
	 * True from a successful startShimmerAnimation until stopShimmerAnimation; onDraw only draws
	 * the shimmer while it is set.
	 */
	private boolean mAnimationStarted;

	/**
	 * Shared by the ring, progress and mask animations.
	 */
	private Interpolator interpolator = new SmoothInterpolator();

	public ParallelIconView(final Context context) {
		super(context);
		init(context, null);
	}

	public ParallelIconView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ParallelIconView(final Context context, final AttributeSet attrs,
			final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	/**
	 * mMask and mMaskPaint must exist before useDefaults, which writes mMask fields and calls
	 * setters that reset the shimmer; attribute values then override those defaults.
	 */
	private void init(Context context, AttributeSet attrs) {
		mMask = new MaskParams();
		mMaskPaint = new Paint();
		mMaskPaint.setAntiAlias(true);
		mMaskPaint.setDither(true);
		mMaskPaint.setFilterBitmap(true);
		mMaskPaint.setXfermode(SRC_ATOP_PORTER_DUFF_XFERMODE);
		useDefaults();

		final Resources resources = getResources();
		setNormalPadding();
		borderBackground = resources
				.getDrawable(R.drawable.parallel_icon_frame_bg);
		// The frame drawable is kept in borderBackground and also set as the view background.
		setBackgroundResource(R.drawable.parallel_icon_frame_bg);

		mLongAnimTime = getContext().getResources().getInteger(
				android.R.integer.config_longAnimTime);

		final TypedArray attr = context.obtainStyledAttributes(attrs,
				R.styleable.ProgressIconView);
		try {
			enableProgress = attr.getBoolean(
					R.styleable.ProgressIconView_enableProgress, false);
			// Only stores the flag and invalidates; nothing is drawn before construction ends, so
			// mPaint being created later does not matter here.
			setEnableProgress(enableProgress);

			// Read as given, without the 0 to 100 clamp that setProgress applies.
			mProgress = attr.getInteger(R.styleable.ProgressIconView_progress,
					0);
			mStrokeWidth = attr.getDimensionPixelOffset(
					R.styleable.ProgressIconView_strokeWidth, 8);
			mRadius = attr.getDimensionPixelOffset(
					R.styleable.ProgressIconView_radius, 0);
			// The default is black at alpha 0xB4, a translucent dark overlay.
			mMaskColor = attr.getColor(R.styleable.ProgressIconView_maskColor,
					Color.argb(0xB4, 0, 0, 0));

			mPaint = new Paint();
			mPaint.setColor(mMaskColor);
			mPaint.setAntiAlias(true);

			// Each shimmer attribute goes through its setter only when present, so absent ones
			// keep the values from useDefaults.
			if (attr.hasValue(R.styleable.ProgressIconView_duration)) {
				setDuration(attr.getInt(R.styleable.ProgressIconView_duration,
						0));
			}
			if (attr.hasValue(R.styleable.ProgressIconView_secondDuration)) {
				setSecondDuration(attr.getInt(R.styleable.ProgressIconView_secondDuration, 0));
			}
			if (attr.hasValue(R.styleable.ProgressIconView_repeatCount)) {
				setRepeatCount(attr.getInt(
						R.styleable.ProgressIconView_repeatCount, 0));
			}
			if (attr.hasValue(R.styleable.ProgressIconView_repeatDelay)) {
				setRepeatDelay(attr.getInt(
						R.styleable.ProgressIconView_repeatDelay, 0));
			}
			if (attr.hasValue(R.styleable.ProgressIconView_repeatMode)) {
				setRepeatMode(attr.getInt(
						R.styleable.ProgressIconView_repeatMode, 0));
			}
			if (attr.hasValue(R.styleable.ProgressIconView_angle)) {
				// Only 90, 180 and 270 pick a rotation; any other value, e.g. 45, gives CW_0.
				switch (attr.getInt(R.styleable.ProgressIconView_angle, 0)) {
				case 90:
					mMask.angle = MaskAngle.CW_90;
					break;
				case 180:
					mMask.angle = MaskAngle.CW_180;
					break;
				case 270:
					mMask.angle = MaskAngle.CW_270;
					break;
				default:
					mMask.angle = MaskAngle.CW_0;
				}
			}
			if (attr.hasValue(R.styleable.ProgressIconView_shape)) {
				// Only value 1 selects RADIAL; every other value selects LINEAR.
				switch (attr.getInt(R.styleable.ProgressIconView_shape, 0)) {
				case 1:
					mMask.shape = MaskShape.RADIAL;
					break;
				default:
					mMask.shape = MaskShape.LINEAR;
				}
			}
			if (attr.hasValue(R.styleable.ProgressIconView_dropoff)) {
				mMask.dropoff = attr.getFloat(
						R.styleable.ProgressIconView_dropoff, 0);
			}
			if (attr.hasValue(R.styleable.ProgressIconView_fixedWidth)) {
				mMask.fixedWidth = attr.getDimensionPixelSize(
						R.styleable.ProgressIconView_fixedWidth, 0);
			}
			if (attr.hasValue(R.styleable.ProgressIconView_fixedHeight)) {
				mMask.fixedHeight = attr.getDimensionPixelSize(
						R.styleable.ProgressIconView_fixedHeight, 0);
			}
			if (attr.hasValue(R.styleable.ProgressIconView_intensity)) {
				mMask.intensity = attr.getFloat(
						R.styleable.ProgressIconView_intensity, 0);
			}
			if (attr.hasValue(R.styleable.ProgressIconView_relativeWidth)) {
				mMask.relativeWidth = attr.getFloat(
						R.styleable.ProgressIconView_relativeWidth, 0);
			}
			if (attr.hasValue(R.styleable.ProgressIconView_relativeHeight)) {
				mMask.relativeHeight = attr.getFloat(
						R.styleable.ProgressIconView_relativeHeight, 0);
			}
			if (attr.hasValue(R.styleable.ProgressIconView_tilt)) {
				mMask.tilt = attr.getFloat(R.styleable.ProgressIconView_tilt, 0);
			}
		} finally {
			// Recycled in finally so the TypedArray is released even when a read throws.
			attr.recycle();
		}
		// A padding of 0 dp makes the mask rect cover the whole view; the overlay corners use 13
		// dp and the image corners 8 dp.
		maskPadding = DeviceInfoUtil.dpToPx(context, 0);
		maskRadius = DeviceInfoUtil.dpToPx(context, 13f);
		srcRadius = DeviceInfoUtil.dpToPx(context, 8f);
		// An image from the src attribute was wrapped by the superclass constructor, before
		// srcRadius was set: its corners are rounded now.
		if (getDrawable() instanceof RoundedBitmapDrawable) {
			((RoundedBitmapDrawable) getDrawable()).setCornerRadius(srcRadius);
		}

	}

	public void setNormalPadding() {
		// Truncated to whole pixels, e.g. density 2.75 gives 35.75, so 35 px.
		int paddingPx = (int) (13 * getResources().getDisplayMetrics().density);
		setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
	}

	public void setNoPadding() {
		setPadding(0, 0, 0, 0);
	}

	public void setMiddlePadding() {
		// Padding equals the image corner radius, 8 dp in pixels.
		int paddingPx = (int) srcRadius;
		setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
	}

	public void setEnableProgress(boolean enableProgress) {
		this.enableProgress = enableProgress;
		invalidate();
	}

	public boolean isEnableProgress() {
		return enableProgress;
	}

	public void setMinPadding() {
		Resources resources = getResources();
		double small = 6.5;
		// 6.5 dp, e.g. density 2 gives 13 px; the frame background is applied again as well.
		int paddingPx = (int) (small * resources.getDisplayMetrics().density);
		setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
		borderBackground = resources
				.getDrawable(R.drawable.parallel_icon_frame_bg);
		setBackgroundResource(R.drawable.parallel_icon_frame_bg);
	}

	public void setHighlightDrawable(int resId) {
		setHighlightDrawable(getContext().getResources().getDrawable(resId));
	}

	public void setHighlightDrawable(Drawable drawable) {
		// Can be null
		if (mHighlightDrawable != null) {
			mHighlightDrawable.setCallback(null);
		}
		mHighlightDrawable = drawable;
		if (mHighlightDrawable != null) {
			mHighlightDrawable.setCallback(this);
		}
		invalidate();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Pass the view's pressed or focused state to the highlight so it can change its look.
		if (mHighlightDrawable != null) {
			if (mHighlightDrawable.isStateful()) {
				mHighlightDrawable.setState(getDrawableState());
			}
			invalidate();
		}
	}

	public void setImageResourceWithoutBorder(int res) {
		// Sets the background only; the foreground image is left as it is.
		setBackgroundResource(res);
		invalidate();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// Bitmaps are wrapped in a RoundedBitmapDrawable with srcRadius corners; the wrapper is
		// not a BitmapDrawable, so the recursive call ends in the else branch.
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
			// apply the corner radius to the rounded drawable
			dr.setCornerRadius(srcRadius);
			setImageDrawable(dr);
		} else {
			super.setImageDrawable(drawable);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawing order: image, highlight, progress overlay in its own layer, shimmer, then the
		// mark on top.
		super.onDraw(canvas);

		if (mHighlightDrawable != null) {
			mHighlightDrawable.setBounds(mCachedBounds);
			mHighlightDrawable.draw(canvas);
		}

		if (isEnableProgress()) {
			// An offscreen layer keeps DST_OUT clearing to the overlay pixels, so the image
			// underneath survives; restoreToCount composites the layer back.
			int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
					Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
							| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
							| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
							| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			// At 100 only the mask expansion, if running, is drawn in the layer.
			if (mProgress < 100) {
				drawMask(canvas);
				if (mProgress == 0) {
					updateInterAnim(canvas);
				} else {
					drawProgress(canvas);
				}
			}

			if (mMaskAnimRunning) {
				updateMaskAnim(canvas);
			}

			canvas.restoreToCount(saved);
		}
		if (mAnimationStarted) {
			onDrawUsingBitmap(canvas);
		}

		if (isEnableMark()) {
			if (mMarkDrawable != null) {
				mMarkDrawable.draw(canvas);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The mark offset depends on the view size, so its bounds are recomputed here.
		mCachedBounds.set(0, 0, w, h);
		if (mMarkDrawable != null) {
			configureMarkBounds();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		ensureMeasurement();
	}

	/**
	 * E.g. a 120 x 80 view gives mRadius 20 and mMaxMaskRadius 0.5 * sqrt(14400 + 6400), about
	 * 72.1; with stroke 8 the oval spans the centre plus or minus 12.
	 */
	private void ensureMeasurement() {
		mWidth = getWidth();
		mHeight = getHeight();
		mRadius = Math.min(mWidth, mHeight) / 4f;
		mMaxMaskRadius = (float) (0.5 * Math.sqrt(mWidth * mWidth + mHeight
				* mHeight));

		mProgressOval = new RectF(mWidth / 2f - mRadius + mStrokeWidth,
				mHeight / 2f - mRadius + mStrokeWidth,
				mWidth / 2f + mRadius - mStrokeWidth,
				mHeight / 2f + mRadius - mStrokeWidth);

		if (mMaskRect == null) {
			mMaskRect = new RectF();
		}
		mMaskRect.set(maskPadding, maskPadding, mWidth - maskPadding,
				mHeight - maskPadding);
	}

	private int maskPadding;
	private float maskRadius;
	private float srcRadius;

	/**
	 * Fills the view, inset by maskPadding, with the translucent mask colour and rounded corners.
	 */
	private void drawMask(Canvas canvas) {
		canvas.drawRoundRect(mMaskRect, maskRadius, maskRadius, mPaint);
	}

	/**
	 * Clears the centre circle, then darkens the part still to come: it starts at -90 + 3.6 * p
	 * and sweeps 360 - 3.6 * p degrees. E.g. p = 25 starts at 3 o'clock and darkens 270 degrees
	 * back to 12, leaving the finished quarter and a ring of stroke width clear.
	 */
	private void drawProgress(Canvas canvas) {
		// 使用DST_OUT模式来清除前景圆
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		canvas.drawCircle(mWidth / 2f, mHeight / 2f, mRadius, mPaint);
		// 清除完毕，置空模式
		mPaint.setXfermode(null);
		if (mProgressOval == null) {
			// setStrokeWidth and setRadius drop the oval; it is rebuilt from their values.
			mProgressOval = new RectF(mWidth / 2f - mRadius + mStrokeWidth, mHeight / 2f - mRadius + mStrokeWidth,
					mWidth / 2f + mRadius - mStrokeWidth, mHeight / 2f + mRadius - mStrokeWidth);
		}
		// 画扇形处理进度百分比
		canvas.drawArc(mProgressOval, -90 + 3.6f * mProgress,
				360f - 3.6f * mProgress, true, mPaint);
	}

	/**
	 * Clears the centre circle and redraws a dark disc of radius mRadius - mInterDelta; once the
	 * delta reaches mStrokeWidth the disc matches the pie oval that drawProgress uses.
	 */
	private void updateInterAnim(Canvas canvas) {
		// 先消除一个与半径一样的圆
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		canvas.drawCircle(mWidth / 2f, mHeight / 2f, mRadius, mPaint);
		// 清除完毕，置空模式
		mPaint.setXfermode(null);
		// 画一个半径逐渐缩小的圆，动画
		canvas.drawCircle(mWidth / 2f, mHeight / 2f, mRadius - mInterDelta,
				mPaint);
	}

	/**
	 * Fills the whole view again, then clears a circle from mRadius outward; when the delta
	 * reaches half the diagonal the cleared circle covers every corner.
	 */
	private void updateMaskAnim(Canvas canvas) {
		canvas.drawRect(0, 0, mWidth, mHeight, mPaint);
		// 再消除一个半径逐渐扩大的圆
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		canvas.drawCircle(mWidth / 2f, mHeight / 2f, mRadius + mMaskAnimDelta,
				mPaint);
		// 清除完毕，置空模式
		mPaint.setXfermode(null);
	}

	/**
	 * Animates mInterDelta from 0 to mStrokeWidth over the platform short animation time; when the
	 * target is above 0 it continues with a progress run from 0, otherwise it stops with the ring
	 * shown.
	 */
	private void startInterAnim(final int newProgress, final Runnable runnable) {
		if (mInterAnim != null) {
			mInterAnim.cancel();
		}
		mInterAnim = ValueAnimator.ofFloat(0, mStrokeWidth);
		mInterAnim.setInterpolator(interpolator);
		int duration = getContext().getResources().getInteger(
				android.R.integer.config_shortAnimTime);
		mInterAnim.setDuration(duration);
		mInterAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mInterDelta = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mInterAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				if (newProgress > 0) {
					startProgressAnim(0, newProgress, runnable);
				}
			}
		});
		mInterAnim.start();
	}

	private void startProgressAnim(float start, float end,
			final Runnable runnable) {
		if (mProgressAnimator != null) {
			mProgressAnimator.cancel();
		}

		final boolean reverse = start > end;

		mProgressAnimator = ValueAnimator.ofFloat(start, end);
		mProgressAnimator.setInterpolator(interpolator);
		// The duration is proportional to distance, e.g. 30 to 80 gives 0.5 * 600 = 300 ms.
		int duration = (int) ((Math.abs(end - start) / 100f) * MAX_ANIMATION_DURATION);
		mProgressAnimator.setDuration(duration);
		mProgressAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// Frames between 0 and 100 only redraw; a forward run that reaches exactly
						// 100 hands over to the mask expansion.
						mProgress = (Float) animation.getAnimatedValue();
						if (0 < mProgress && mProgress < 100) {
							invalidate();
						} else if (mProgress == 100 && !reverse) {
							// startMaskAnim cancels this animator, and cancelling also fires its
							// end listener, so the runnable still runs.
							startMaskAnim();
						}
					}
				});
		mProgressAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The listener removes itself, so the runnable runs at most once per animator.
				mProgressAnimator.removeListener(this);
				if (runnable != null) {
					runnable.run();
				}
			}
		});
		mProgressAnimator.start();
	}

	/**
	 * Cancels any progress run, then grows mMaskAnimDelta from 0 to mMaxMaskRadius over the long
	 * animation time; the flag is cleared on cancel or end so onDraw stops drawing the expansion.
	 */
	private void startMaskAnim() {
		if (mProgressAnimator != null) {
			mProgressAnimator.cancel();
		}
		ValueAnimator anim = ValueAnimator.ofFloat(0, mMaxMaskRadius);
		anim.setInterpolator(interpolator);
		anim.setDuration(mLongAnimTime);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mMaskAnimRunning = true;
				mMaskAnimDelta = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				mMaskAnimRunning = true;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				super.onAnimationCancel(animation);
				mMaskAnimRunning = false;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				mMaskAnimRunning = false;
			}
		});
		anim.start();
	}

	// -------------------- getters & setters --------------------
	public int getStrokeWidth() {
		return mStrokeWidth;
	}

	public void setStrokeWidth(int px) {
		mStrokeWidth = px;
		// Set to null so drawProgress rebuilds the oval with the new inset.
		mProgressOval = null;
		invalidate();
	}

	public float getRadius() {
		return mRadius;
	}

	public void setRadius(float px) {
		mRadius = px;
		// Set to null so the oval is rebuilt; the next layout replaces this radius.
		mProgressOval = null;
		invalidate();
	}

	public int getMaskColor() {
		return mMaskColor;
	}

	public void setMaskColor(int color) {
		mMaskColor = color;
		// mPaint holds the colour used for drawing, so it is updated along with the field.
		mPaint.setColor(mMaskColor);
		invalidate();
	}

	public int getProgress() {
		// Truncates mid-animation values, e.g. 42.7 gives 42.
		return (int) mProgress;
	}

	public void setProgress(int progress) {
		setProgress(progress, true, null);
	}

	public void setProgress(int progress, boolean animation, Runnable runnable) {
		// Clamps to 0 to 100, e.g. 130 gives 100 and -5 gives 0. An animated jump above the
		// threshold starts with the ring animation when starting from 0, or animates from the
		// current value otherwise. A small animated step to 100 (e.g. 97 to 100) jumps straight to
		// the mask expansion. Anything else, including 100 without animation, is set at once.
		int newProgress = Math.min(Math.max(progress, 0), 100);
		if (Math.abs((newProgress - mProgress)) > SMOOTH_ANIM_THRESHOLD
				&& animation) {
			if (mProgress == 0) {
				// 进度为0
				startInterAnim(newProgress, runnable);
			} else {
				startProgressAnim(mProgress, newProgress, runnable);
			}
		} else if (newProgress == 100 && animation) {
			mProgress = 100;
			startMaskAnim();
		} else {
			mProgress = newProgress;
			if (mProgress == 0) {
				// With delta 0 the dark disc fills the whole cleared circle, so no ring shows.
				mInterDelta = 0;
			}
			invalidate();
		}
	}

	public void setProgress(int progress, boolean animation) {
		setProgress(progress, animation, null);
	}

	public enum MaskShape {
		/**
		 * Chooses between a linear and a radial gradient in getMaskBitmap.
		 */
		LINEAR, RADIAL
	}

	public enum MaskAngle {
		/**
		 * Sets the gradient direction and the path the shimmer travels.
		 */
		CW_0, CW_90, CW_180, CW_270
	}

	/**
	 * colors() and stops() return arrays of equal length for each shape, four for LINEAR and three
	 * for RADIAL, as the gradient constructors require.
	 */
	static final class MaskParams {
		public MaskAngle angle;
		public MaskShape shape;
		public int fixedWidth;
		public int fixedHeight;
		public float dropoff;
		public float intensity;
		public float relativeWidth;
		public float relativeHeight;
		public float tilt;

		/**
		 * Radial stops cap intensity and intensity + dropoff at 1, e.g. the defaults 0 and 0.5
		 * give {0, 0, 0.5}.
		 */
		public final float[] stops() {
			switch (shape) {
			case LINEAR:
				return new float[] { Math.max(0.3f, 0),
						Math.max(0.45f, 0),
						Math.min(0.6f, 1),
						Math.min(0.8f, 1) };
			case RADIAL:
				return new float[] { 0, Math.min(this.intensity, 1),
						Math.min(this.intensity + this.dropoff, 1) };
			}
			return new float[] {};
		}

		/**
		 * Linear is grey, white, white, grey; radial is opaque black fading to transparent.
		 */
		public final int[] colors() {
			switch (shape) {
			case LINEAR:
				return new int[] { 0xFFCCCCCC, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFCCCCCC };
			case RADIAL:
				return new int[] { 0xFF000000, 0xFF000000, 0x00000000 };
			}
			return new int[] {};
		}
	}

	static final class MaskTranslation {
		public int startX;
		public int startY;
		public int endX;
		public int endY;

		public final void set(int startX, int startY, int endX, int endY) {
			this.startX = startX;
			this.startY = startY;
			this.endX = endX;
			this.endY = endY;
		}
	}

	/**
	 * Defaults are a 1000 ms sweep, 2 repeats, 5000 ms delay, restart mode, linear shape, angle 0
	 * and tilt 45; each setter called here already resets, and the last resetAll covers the direct
	 * mMask writes.
	 */
	public void useDefaults() {
		setDuration(1000);
		setRepeatCount(2);
		setRepeatDelay(5000);
		setSecondDuration(500);
		setRepeatMode(ValueAnimator.RESTART);

		mMask.angle = MaskAngle.CW_0;
		mMask.shape = MaskShape.LINEAR;
		mMask.dropoff = 0.5f;
		mMask.fixedWidth = 0;
		mMask.fixedHeight = 0;
		mMask.intensity = 0f;
		mMask.relativeWidth = 1;
		mMask.relativeHeight = 1;
		mMask.tilt = 45;
		mMaskTranslation = new MaskTranslation();

		resetAll();
	}

	public int getSecondDuration() {
		return mSecondDuration;
	}

	public void setSecondDuration(int secondDuration) {
		// Only stores the value; unlike the other shimmer setters it does not call resetAll.
		mSecondDuration = secondDuration;
	}

	public int getDuration() {
		return mDuration;
	}

	public void setDuration(int duration) {
		// This and the following shimmer setters call resetAll, so a running shimmer stops and the
		// caller must start it again.
		this.mDuration = duration;
		resetAll();
	}

	public int getRepeatCount() {
		return mRepeatCount;
	}

	public void setRepeatCount(int repeatCount) {
		this.mRepeatCount = repeatCount;
		resetAll();
	}

	public int getRepeatDelay() {
		return mRepeatDelay;
	}

	public void setRepeatDelay(int repeatDelay) {
		this.mRepeatDelay = repeatDelay;
		resetAll();
	}

	public int getRepeatMode() {
		return mRepeatMode;
	}

	public void setRepeatMode(int repeatMode) {
		this.mRepeatMode = repeatMode;
		resetAll();
	}

	public MaskShape getMaskShape() {
		return mMask.shape;
	}

	public void setMaskShape(MaskShape shape) {
		this.mMask.shape = shape;
		resetAll();
	}

	public MaskAngle getAngle() {
		return mMask.angle;
	}

	public void setAngle(MaskAngle angle) {
		this.mMask.angle = angle;
		resetAll();
	}

	public float getDropoff() {
		return mMask.dropoff;
	}

	public void setDropoff(float dropoff) {
		this.mMask.dropoff = dropoff;
		resetAll();
	}

	public int getFixedWidth() {
		return mMask.fixedWidth;
	}

	public void setFixedWidth(int fixedWidth) {
		this.mMask.fixedWidth = fixedWidth;
		resetAll();
	}

	public int getFixedHeight() {
		return mMask.fixedHeight;
	}

	public void setFixedHeight(int fixedHeight) {
		this.mMask.fixedHeight = fixedHeight;
		resetAll();
	}

	public float getIntensity() {
		return mMask.intensity;
	}

	public void setIntensity(float intensity) {
		this.mMask.intensity = intensity;
		resetAll();
	}

	public float getRelativeWidth() {
		return mMask.relativeWidth;
	}

	public void setRelativeWidth(int relativeWidth) {
		this.mMask.relativeWidth = relativeWidth;
		resetAll();
	}

	public float getRelativeHeight() {
		return mMask.relativeHeight;
	}

	public void setRelativeHeight(int relativeHeight) {
		this.mMask.relativeHeight = relativeHeight;
		resetAll();
	}

	public float getTilt() {
		return mMask.tilt;
	}

	public void setTilt(float tilt) {
		this.mMask.tilt = tilt;
		resetAll();
	}

	public void startShimmerAnimation() {
		// Does nothing while already running; the animation only counts as started if a mask
		// bitmap could be built.
		if (mAnimationStarted) {
			return;
		}
		setLayerType(View.LAYER_TYPE_HARDWARE, null);

		Animator animator = getShimmerAnimation();
		if (getMaskBitmap() != null) {
			animator.start();
			mAnimationStarted = true;
		}
	}

	public void stopShimmerAnimation() {
		// end() jumps to the final value before the listeners are removed and the animator is
		// dropped; the next start builds a fresh animator from the current settings.
		if (mAnimator != null) {
			mAnimator.end();
			mAnimator.removeAllUpdateListeners();
			mAnimator.cancel();
		}
		mAnimator = null;
		mAnimationStarted = false;
	}

	public boolean isAnimationStarted() {
		return mAnimationStarted;
	}

	private void setMaskOffsetX(int offsetX) {
		// Invalidates only when the integer offset changes, which skips redraws for frames that
		// land on the same pixel.
		if (mMaskOffsetX != offsetX) {
			mMaskOffsetX = offsetX;
			invalidate();
		}
	}

	private void setMaskOffsetY(int offsetY) {
		if (mMaskOffsetY != offsetY) {
			mMaskOffsetY = offsetY;
			invalidate();
		}
	}

	private void resetAll() {
		// Stopping first keeps the animator from drawing with a bitmap that is about to be
		// recycled.
		stopShimmerAnimation();
		resetMaskBitmap();
	}

	private void resetMaskBitmap() {
		if (mMaskBitmap != null) {
			mMaskBitmap.recycle();
			mMaskBitmap = null;
		}
	}

	/**
	 * Each side is the fixed pixel size when above 0, else the relative factor times
	 * DeviceInfoUtil.getScreenWidth; both sides use that width, so factors 1 and 1 on a 1080 px
	 * screen give a 1080 x 1080 bitmap.
	 */
	private Bitmap getMaskBitmap() {
		if (mMaskBitmap != null) {
			return mMaskBitmap;
		}

		// render gradient & tilt
		int resultWidth;
		int screenW = DeviceInfoUtil.getScreenWidth(getContext());
		if (mMask.fixedWidth > 0) {
			resultWidth = mMask.fixedWidth;
		} else {
			resultWidth = (int) (mMask.relativeWidth * screenW);
		}
		int resultHeight;
		int screenH = DeviceInfoUtil.getScreenWidth(getContext());
		if (mMask.fixedHeight > 0) {
			resultHeight = mMask.fixedHeight;
		} else {
			resultHeight = (int) (mMask.relativeHeight * screenH);
		}
		mMaskBitmap = createBitmapAndGcIfNecessary(resultWidth, resultHeight);
		Canvas canvas = new Canvas(mMaskBitmap);
		Shader gradient;
		switch (mMask.shape) {
		case LINEAR:
			int x0 = 0, x1 = 0, y0 = 0, y1 = 0;
			// CW_0 runs left to right, CW_90 top to bottom, CW_180 right to left, CW_270 bottom to
			// top; REPEAT tiles the gradient beyond its ends.
			switch (mMask.angle) {
			case CW_0:
				x0 = 0;
				y0 = 0;
				x1 = resultWidth;
				y1 = 0;
				break;
			case CW_90:
				x0 = 0;
				y0 = 0;
				x1 = 0;
				y1 = resultHeight;
				break;
			case CW_180:
				x0 = resultWidth;
				y0 = 0;
				x1 = 0;
				y1 = 0;
				break;
			case CW_270:
				x0 = 0;
				y0 = resultHeight;
				x1 = 0;
				y1 = 0;
				break;
			}
			gradient = new LinearGradient(x0, y0, x1, y1, mMask.colors(),
					mMask.stops(), Shader.TileMode.REPEAT);
			break;
		case RADIAL:
			int centerX = resultWidth / 2, centerY = resultHeight / 2;
			// The radius is the larger side over root 2, e.g. 1080 gives about 763.7.
			float radius = (float) (Math.max(resultWidth, resultHeight) / Math
					.sqrt(2));
			gradient = new RadialGradient(centerX, centerY, radius,
					mMask.colors(), mMask.stops(), Shader.TileMode.REPEAT);
			break;
		default:
			return null;
		}

		Paint gradientPaint = new Paint();
		gradientPaint.setShader(gradient);
		gradientPaint.setAntiAlias(true);

		Paint whitePaint = new Paint();
		whitePaint.setAntiAlias(true);
		whitePaint.setColor(0xFFFFFFFF);

		Path stripePath = new Path();
		stripePath.reset();
		// The canvas is rotated by tilt degrees around the centre; the stripes run from -0.5 to
		// 1.5 times the height so they still span the bitmap after rotation.
		canvas.rotate(mMask.tilt, resultWidth / 2, resultHeight / 2);
		stripePath.moveTo(0.38f * resultWidth, -0.5f * resultHeight);
		stripePath.lineTo(0.43f * resultWidth, -0.5f * resultHeight);
		stripePath.lineTo(0.45f * resultWidth, 1.5f * resultHeight);
		stripePath.lineTo(0.38f * resultWidth, 1.5f * resultHeight);
		stripePath.close();
		canvas.drawPath(stripePath, whitePaint);

		// After close(), moveTo starts a second contour in the same path, so this drawPath paints
		// both contours with the gradient, over the white stripe as well.
		stripePath.moveTo(0.49f * resultWidth, -0.5f * resultHeight);
		stripePath.lineTo(0.67f * resultWidth, -0.5f * resultHeight);
		stripePath.lineTo(0.67f * resultWidth, 1.5f * resultHeight);
		stripePath.lineTo(0.49f * resultWidth, 1.5f * resultHeight);
		stripePath.close();
		canvas.drawPath(stripePath, gradientPaint);

		return mMaskBitmap;
	}

	/**
	 * Returns the cached animator, or builds one after making sure the bitmap exists. The value
	 * runs from 0 to 1 + delay / duration over duration + delay, and anything past 1 is clamped,
	 * so the stripe rests at its end for the delay. E.g. 1000 and 5000 give 0 to 6 over 6000 ms.
	 */
	private Animator getShimmerAnimation() {
		if (mAnimator != null) {
			return mAnimator;
		}

		getMaskBitmap();
		// The travel extents also use the screen width for both axes.
		int resultWidth = DeviceInfoUtil.getScreenWidth(getContext());
		int resultHeight = DeviceInfoUtil.getScreenWidth(getContext());

		switch (mMask.shape) {
		case RADIAL:
		case LINEAR:
			switch (mMask.angle) {
			case CW_0:
				// topLeft to bottomRight
				mMaskTranslation.set(-resultWidth, -resultHeight, resultWidth,
						resultHeight);
				break;
			case CW_90: // top to bottom
				mMaskTranslation.set(0, -resultHeight, 0, resultHeight);
				break;
			case CW_180: // right to left
				mMaskTranslation.set(resultWidth, 0, -resultWidth, 0);
				break;
			case CW_270: // bottom to top
				mMaskTranslation.set(0, resultHeight, 0, -resultHeight);
				break;
			}
			break;
		default:
			return null;
		}

		// A repeat count of 2 means three runs in total.
		mAnimator = ValueAnimator.ofFloat(0, 1 + ((float) mRepeatDelay)
				/ mDuration);
		mAnimator.setDuration(mDuration + mRepeatDelay);
		mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		mAnimator.setRepeatCount(mRepeatCount);
		mAnimator.setRepeatMode(mRepeatMode);

		ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				// After the clamp the value is always at most 1, so the branch below runs every
				// frame.
				value = Math.max(0, Math.min(1, value));
				if (value <= 1) {
					mMaskOpacity = (float) (0.85 - Math.pow(value - 0.5f,
							2) * 1);

					// Linear mix of start and end, e.g. value 0.25 from -1080 to 1080 gives -540.
					final int offsetX = (int) (mMaskTranslation.startX * (1 - value) + mMaskTranslation.endX
							* value);
					final int offsetY = (int) (mMaskTranslation.startY * (1 - value) + mMaskTranslation.endY
							* value);
					setMaskOffsetX(offsetX);
					setMaskOffsetY(offsetY);

				}
			}
		};
		mAnimator.addUpdateListener(listener);
		return mAnimator;
	}

	@SuppressWarnings({ "deprecation", "unused" })
	protected static Bitmap createBitmapAndGcIfNecessary(int width, int height) {
		Bitmap bitmap;
		try {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			System.gc();

			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		}
		return bitmap;
	}

	private static float clamp(float start, float end, float value) {
		// Keeps value within start to end, e.g. clamp(0, 1, 1.3) gives 1.
		return Math.min(end, Math.max(start, value));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the shimmer so the animator does not keep running after detach.
		stopShimmerAnimation();
		super.onDetachedFromWindow();
	}

	private boolean onDrawUsingBitmap(Canvas canvas) {
		boolean maskDrawn = false;
		Bitmap maskBitmap = getMaskBitmap();
		if (maskBitmap != null) {
			// E.g. opacity 0.85 gives alpha 216.
			mMaskPaint.setAlpha((int) (255 * clamp(0, 1, mMaskOpacity)));

			canvas.save();
			// A non-positive offset clips from the origin to the visible part of the shifted
			// bitmap; a positive one clips from the offset to the bitmap size.
			if (mMaskOffsetX <= 0) { // left mask
				canvas.clipRect(0, 0, maskBitmap.getWidth() + mMaskOffsetX,
						maskBitmap.getHeight() + mMaskOffsetY);
			} else { // right mask
				canvas.clipRect(mMaskOffsetX, mMaskOffsetY,
						maskBitmap.getWidth(), maskBitmap.getHeight());
			}

			canvas.drawBitmap(maskBitmap, mMaskOffsetX, mMaskOffsetY,
					mMaskPaint);
			canvas.restore();
			maskDrawn = true;
		}

		return maskDrawn;
	}

	private boolean isEnableMark() {
		return mEnableMark;
	}

	public void enableMark(boolean enable) {
		mEnableMark = enable;
		invalidate();
	}

	public void setMarkDrawable(Drawable drawable) {
		mMarkDrawable = drawable;
		// Bounds use the current view size; before the first size change, right or bottom gravity
		// gives negative offsets until onSizeChanged repositions the mark.
		configureMarkBounds();
		invalidate();
	}

	public void setMarkGravity(int markGravity) {
		mMarkGravity = markGravity;
		// if markGravity changed. the mark bounds are out of date
		// we need configure again
		configureMarkBounds();
		invalidate();
	}

	/**
	 * Places the mark at its intrinsic size in a corner, e.g. a 24 x 24 mark in a 100 x 100 view
	 * with TOP | RIGHT ends at (76, 0, 100, 24).
	 */
	private void configureMarkBounds() {
		if (mMarkDrawable == null) {
			return;
		}
		int width = mMarkDrawable.getIntrinsicWidth();
		int height = mMarkDrawable.getIntrinsicHeight();
		// first relative to left and top
		mMarkDrawable.setBounds(0, 0, width, height);
		Rect markBounds = mMarkDrawable.copyBounds();
		switch (mMarkGravity) {
		case Gravity.TOP | Gravity.LEFT:
			markBounds.offsetTo(0, 0);
			break;
		case Gravity.TOP | Gravity.RIGHT:
			markBounds.offsetTo(getWidth() - width, 0);
			break;
		case Gravity.BOTTOM | Gravity.LEFT:
			markBounds.offsetTo(0, getHeight() - height);
			break;
		case Gravity.BOTTOM | Gravity.RIGHT:
			markBounds.offsetTo(getWidth() - width, getHeight() - height);
			break;
		default:
			// do nothing
			break;
		}

		mMarkDrawable.setBounds(markBounds);
	}

}
