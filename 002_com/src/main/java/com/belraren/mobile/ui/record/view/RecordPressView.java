/*
 * Draws and animates a record button on a transparent SurfaceView and turns touches on it into
 * press, release and zoom callbacks. Animators on the main thread compute PressState frames
 * through StateEvaluator or KeyframeEvaluator, and onAnimationUpdate copies each frame into
 * currentState. A separate thread, started in surfaceCreated, redraws currentState about every 20
 * ms until surfaceDestroyed stops it. Animations return early until onMeasure has set the shared
 * sizes and the idle state they start from. In photo mode a press zooms the button and a release
 * shrinks it back; in video mode each release toggles between the round and square looks. Listener
 * calls are posted to the main looper as PressAction runnables, so a release can withdraw or delay
 * them.
 */
package com.belraren.mobile.ui.record.view;

import android.animation.AnimatorSet;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.CycleInterpolator;

import androidx.annotation.Nullable;

import com.belraren.shortvideo.R;

import app.util.DensityUtils;

public class RecordPressView extends SurfaceView
		implements ValueAnimator.AnimatorUpdateListener, Runnable, SurfaceHolder.Callback {
	/**
	 * Frame the draw thread paints. Animators overwrite its fields in place on the main thread,
	 * and volatile covers only the reference, which onMeasure creates on first sizing.
	 */
	private volatile PressState currentState;
	/**
	 * Idle look at the current size. It is the cached idle PressState itself, so animations ending
	 * on it read its refreshed center.
	 */
	private volatile PressState outerState;
	/**
	 * Time the last onPressStart was sent; static, so shared by every instance. scheduleRelease
	 * reads it to decide whether to delay onPressEnd.
	 */
	private static long lastPressTime;

	/**
	 * Press or record sequence: a short transition followed by an endlessly repeating keyframe
	 * animator, so it has to be ended or cancelled before another sequence or a release animation
	 * runs.
	 */
	private AnimatorSet animatorSet;
	/**
	 * Last release animation, kept so onMeasure can cancel it when the size changes.
	 */
	private ValueAnimator zoomAnimator;

	/**
	 * The same two runnable instances are reused, which is what lets removeCallbacks withdraw a
	 * pending one.
	 */
	private PressAction shortPressAction;
	private PressAction longPressAction;
	private RecordPressListener pressListener;
	private ZoomListener zoomListener;
	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread.
	 */
	private Handler handler;
	private int mode = MODE_PHOTO;

	private int viewWidth, viewHeight;
	/**
	 * Canvas locked in run and posted back by postCanvas; null when lockCanvas returns none.
	 */
	private Canvas canvas;
	private SurfaceHolder surfaceHolder;
	private Paint outerPaint, fillPaint;
	private Paint blackPaint;
	private Paint bitmapPaint;
	private String pressHint;
	private Thread drawThread;
	/**
	 * Loop flag for the draw thread, cleared from the main thread in surfaceDestroyed, hence
	 * volatile.
	 */
	private volatile boolean running;
	private Bitmap icon;
	/**
	 * downY is where the current touch began and is the baseline for the zoom value.
	 */
	private float downY, touchX, touchY;
	private Matrix matrix;
	/**
	 * Milliseconds per full turn of the icon.
	 */
	private final int rotationPeriod = 3000;


	private static final int MODE_PHOTO = 0;
	private static final int MODE_VIDEO = 1;

	/**
	 * The phase chooses what drawFrame paints and how onTouchEvent reacts in video mode.
	 * PHASE_LOCK and PHASE_ZOOM are also handed to KeyframeEvaluator and read back as stateMode in
	 * onAnimationUpdate.
	 */
	private static final int PHASE_PRESS = 0;
	private static final int PHASE_LOCK = 1;
	private static final int PHASE_RELEASE = 2;
	private static final int PHASE_RECORD = 3;
	private static final int PHASE_ZOOM = 4;
	private int phase;

	/**
	 * PRESS_DURATION is both the length of the press and record transitions and the delay before
	 * onPressStart is sent.
	 */
	private static final long PRESS_DURATION = 300;
	private static final long RELEASE_DURATION = 300;
	private static final long CYCLE_DURATION = 2200;
	/**
	 * A release less than this many milliseconds after onPressStart delays onPressEnd by this
	 * much.
	 */
	private static final long CANCEL_DELAY = 200;

	public RecordPressView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Shared setup for all constructors. The surface sits above the window and is transparent, so
	 * pixels cleared each frame show what lies beneath. Drawing starts only when the surface
	 * callback added here reports surfaceCreated.
	 */
	private void init(Context context) {
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		handler = new Handler(Looper.getMainLooper());
		shortPressAction = new PressAction(PressAction.ACTION_SHORT);
		longPressAction = new PressAction(PressAction.ACTION_LONG);

		initPaints();
		pressHint = context.getResources().getString(R.string.press_take);
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		icon = BitmapFactory.decodeResource(getResources(), R.drawable.recording_circle);
		matrix = new Matrix();
	}

	/**
	 * Each paint is built only if still null. drawFrame changes outerPaint's stroke width and
	 * color on every frame, so its values here are only starting values.
	 */
	private void initPaints(){
		if(null==outerPaint) {
			outerPaint = new Paint();
			outerPaint.setAntiAlias(true);
			outerPaint.setStyle(Paint.Style.STROKE);
			outerPaint.setColor(0xFFFFF140);
			outerPaint.setDither(true);
		}
		if(null==fillPaint) {
			fillPaint = new Paint();
			fillPaint.setAntiAlias(true);
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(0xFFFFF140);
			fillPaint.setDither(true);
		}
		if(blackPaint==null){
			blackPaint = new Paint();
			blackPaint.setAntiAlias(true);
			blackPaint.setStyle(Paint.Style.FILL);
			blackPaint.setColor(Color.BLACK);
		}

		if(bitmapPaint==null){
			bitmapPaint = new Paint();
			bitmapPaint.setAntiAlias(true);
			blackPaint.setStyle(Paint.Style.FILL);
			blackPaint.setColor(Color.BLACK);
		}
	}

	public RecordPressView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RecordPressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Once onMeasure has built the states, animates over PRESS_DURATION from idle to recording for
	 * MODE_VIDEO, and back for any other value. The PHASE_RELEASE evaluator ties radius to half
	 * the stroke, and that phase makes drawFrame draw a ring rather than a rounded square.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		if (outerState == null || currentState == null)
			return;
		if (mode == MODE_VIDEO) {
			phase = PHASE_RELEASE;
			ValueAnimator animator = ValueAnimator.ofObject(new StateEvaluator(PHASE_RELEASE), outerState, PressState.getRecordingState());
			animator.addUpdateListener(this);
			animator.setInterpolator(new AccelerateInterpolator());
			animator.setDuration(PRESS_DURATION);
			animator.start();
		} else {
			phase = PHASE_RELEASE;
			ValueAnimator animator = ValueAnimator.ofObject(new StateEvaluator(PHASE_RELEASE), PressState.getRecordingState(), outerState);
			animator.addUpdateListener(this);
			animator.setInterpolator(new AccelerateInterpolator());
			animator.setDuration(PRESS_DURATION);
			animator.start();
		}
	}

	/**
	 * Cancels the press sequence so its repeating keyframes stop overwriting currentState, then
	 * animates from wherever currentState is now back to idle. The PHASE_PRESS evaluator
	 * interpolates radius on its own instead of deriving it from the stroke.
	 */
	private void animateRelease() {
		if (outerState == null || currentState == null)
			return;
		if (animatorSet != null) {
			animatorSet.cancel();
		}

		zoomAnimator = ValueAnimator.ofObject(new StateEvaluator(PHASE_PRESS), currentState, outerState);
		zoomAnimator.addUpdateListener(this);
		zoomAnimator.setInterpolator(new AccelerateInterpolator());
		zoomAnimator.setDuration(RELEASE_DURATION);
		zoomAnimator.start();
	}

	/**
	 * Like animateRelease, but ends on the recording state, with radius derived from the stroke.
	 */
	private void animateToRecording() {
		if (outerState == null || currentState == null)
			return;
		if (animatorSet != null) {
			animatorSet.cancel();
		}

		ValueAnimator animator = ValueAnimator.ofObject(new StateEvaluator(PHASE_RECORD), currentState, PressState.getRecordingState());
		animator.addUpdateListener(this);
		animator.setInterpolator(new AccelerateInterpolator());
		animator.setDuration(RELEASE_DURATION);
		animator.start();
	}

	/**
	 * Start press animation
	 */
	private void startPressAnimation() {
		// Goes from the idle state to the zoom state over PRESS_DURATION, then repeats the
		// PHASE_LOCK keyframe without end. Any previous set is ended first, so two sets never
		// update currentState together. The zoom state's centers are UNSET, so the button does not
		// move.
		if (outerState == null || currentState == null)
			return;

		if (animatorSet == null) {
			animatorSet = new AnimatorSet();
		} else {
			animatorSet.end();
			animatorSet = new AnimatorSet();
		}

		ValueAnimator t1 = ValueAnimator.ofObject(new StateEvaluator(PHASE_PRESS), outerState, PressState.getZoomState());
		t1.addUpdateListener(this);
		t1.setInterpolator(new AccelerateInterpolator());
		t1.setDuration(PRESS_DURATION);

		// Both ends are EMPTY because KeyframeEvaluator ignores them and the fraction. Its frames
		// are constant, so the repeat holds the ring at outerRadius with a thin stroke and the
		// halo values at zero until the set is cancelled.
		ValueAnimator t2 = ValueAnimator.ofObject(new KeyframeEvaluator(PHASE_LOCK), PressState.EMPTY, PressState.EMPTY);
		t2.addUpdateListener(this);
		t2.setInterpolator(new CycleInterpolator(1f));
		t2.setDuration(CYCLE_DURATION);
		t2.setRepeatCount(ValueAnimator.INFINITE);

		animatorSet.play(t1).before(t2);
		animatorSet.start();
	}

	/**
	 * Video counterpart of startPressAnimation: it shrinks from the recording look to the stop
	 * look, then holds the inner ring through the PHASE_ZOOM keyframe.
	 */
	private void startRecordAnimation() {
		if (outerState == null || currentState == null)
			return;

		if (animatorSet == null) {
			animatorSet = new AnimatorSet();
		} else {
			animatorSet.end();
			animatorSet = new AnimatorSet();
		}

		// With bigRadius at 19dp, the recording frame has half side 9.5 + 9.5 = 19dp and 19dp
		// corners, which is a circle. The stop frame has half side 5 + 5 = 10dp and 5dp corners,
		// so the circle turns into a rounded square.
		ValueAnimator t1 = ValueAnimator.ofObject(new StateEvaluator(PHASE_RECORD), PressState.getRecordingState(), PressState.getStopState());
		t1.addUpdateListener(this);
		t1.setInterpolator(new AccelerateInterpolator());
		t1.setDuration(PRESS_DURATION);

		ValueAnimator t2 = ValueAnimator.ofObject(new KeyframeEvaluator(PHASE_ZOOM), PressState.EMPTY, PressState.EMPTY);
		t2.addUpdateListener(this);
		t2.setInterpolator(new CycleInterpolator(1f));
		t2.setDuration(CYCLE_DURATION);
		t2.setRepeatCount(ValueAnimator.INFINITE);

		animatorSet.play(t1).before(t2);
		animatorSet.start();
	}

	/**
	 * Posts only while the surface is still valid and a canvas was locked. Errors are printed
	 * rather than thrown, so the draw loop keeps going.
	 */
	private void postCanvas() {
		try {
			if (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid() && canvas != null)
				surfaceHolder.unlockCanvasAndPost(canvas);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Withdraws any pending start or end callback and posts onPressStart after PRESS_DURATION. A
	 * touch released sooner withdraws it in scheduleRelease, so onPressStart is never sent.
	 */
	public void schedulePress() {
		handler.removeCallbacks(shortPressAction);
		handler.removeCallbacks(longPressAction);
		handler.postDelayed(shortPressAction, PRESS_DURATION);
	}

	/**
	 * Disables the view, so onTouchEvent refuses further touches. Example: onPressStart sent at
	 * 1000 ms and a release at 1150 ms gives 150 ≤ 200, so onPressEnd follows 200 ms later. A
	 * release at 1300 ms gives 300 > 200, and onPressEnd is posted with no delay.
	 */
	public void scheduleRelease() {
		this.setEnabled(false);
		handler.removeCallbacks(shortPressAction);
		handler.removeCallbacks(longPressAction);
		long delay = (System.currentTimeMillis() - lastPressTime > CANCEL_DELAY) ? 0 : CANCEL_DELAY;
		handler.postDelayed(longPressAction, delay);
	}

	/**
	 * Enters video mode in the recording phase as a tap would: onPressStart is scheduled and the
	 * record sequence begins.
	 */
	public void lockRecording() {
		mode = MODE_VIDEO;
		phase = PHASE_RECORD;
		schedulePress();
		startRecordAnimation();
	}

	/**
	 * Drops both pending callbacks, so the listener hears neither start nor end, then animates
	 * back to the look of the current mode.
	 */
	public void animateCancel() {
		handler.removeCallbacks(shortPressAction);
		handler.removeCallbacks(longPressAction);
		phase = PHASE_RELEASE;
		if (mode == MODE_PHOTO) {
			animateRelease();
		} else if (mode == MODE_VIDEO) {
			animateToRecording();
		}
	}

	/**
	 * Copies an animator frame into currentState instead of replacing it, so the draw thread keeps
	 * reading one object. Halo fields are always copied. A PHASE_LOCK keyframe then adds the ring,
	 * and a PHASE_ZOOM keyframe adds nothing more. StateEvaluator frames leave stateMode at 0 and
	 * take the else branch, which copies every field but skips a center of -1.
	 */
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		PressState outputState = (PressState) animation.getAnimatedValue();
		if (outputState == null)
			return;
		currentState.outerHalo =  outputState.outerHalo;
		currentState.outerHaloStroke = outputState.outerHaloStroke;
		currentState.innerHalo = outputState.innerHalo;
		currentState.innerHaloStroke = outputState.innerHaloStroke;
		int stateMode = outputState.stateMode;
		if (stateMode == PHASE_LOCK) {
			currentState.radius = outputState.radius;
			currentState.strokeSize = outputState.strokeSize;
		} else if (stateMode == PHASE_ZOOM) {
			currentState.innerHalo = outputState.innerHalo;
			currentState.innerHaloStroke = outputState.innerHaloStroke;
		} else {
			// -1 marks a center the frame should not move, as produced toward the zoom state and
			// by keyframes.
			if (outputState.centerX != -1f) {
				currentState.centerX = outputState.centerX;
			}

			if (outputState.centerY != -1f) {
				currentState.centerY = outputState.centerY;
			}
			currentState.radius = outputState.radius;
			currentState.strokeSize = outputState.strokeSize;
			currentState.alpha = outputState.alpha;
			currentState.innerHalo = outputState.innerHalo;
			currentState.innerHaloStroke = outputState.innerHaloStroke;
			currentState.cornerRadius = outputState.cornerRadius;
		}
	}

	/**
	 * Rebuilds the sizes only when the measured size is positive and has changed. The release
	 * animator is cancelled because the idle state it ends on is replaced. An existing
	 * currentState keeps its ring and halos and only moves to the new center.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		if (width > 0 && height > 0) {
			if (viewWidth != width || viewHeight != height) {
				viewWidth = width;
				viewHeight = height;
				if (zoomAnimator != null && zoomAnimator.isRunning())
					zoomAnimator.cancel();
				PressState.initDimensions(getContext(), width, height);
				outerState = PressState.getIdleState();
				if (currentState == null) {
					// copy leaves outerHalo, outerHaloStroke and stateMode at zero until the first
					// animation frame sets them.
					currentState = outerState.copy();
				} else {
					currentState.centerX = outerState.centerX;
					currentState.centerY = outerState.centerY;
				}
			}
		}
	}

	/**
	 * While the view is disabled, every touch is refused. A hit means within touchRadius (30dp) of
	 * the idle center, so onMeasure must have set outerState first.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchX = event.getX();
				touchY = event.getY();
				downY = touchY;
				double dx = Math.pow(Math.abs(touchX - outerState.centerX), 2);
				double dy = Math.pow(Math.abs(touchY - outerState.centerY), 2);
				float distance = (float) Math.sqrt(dx + dy);
				// In video mode a hit only claims the gesture so that the later up event arrives
				// here; the toggle happens on release.
				if (mode == MODE_VIDEO) {
					return distance <= PressState.touchRadius;
				} else {
					if (distance <= PressState.touchRadius) {
						phase = PHASE_PRESS;
						schedulePress();
						startPressAnimation();
						return true;
					} else {
						return false;
					}
				}
			case MotionEvent.ACTION_MOVE:
				// Drag zoom is only reported in photo mode.
				if (mode == MODE_VIDEO)
					return true;
				touchX = event.getX();
				touchY = event.getY();
				// The drag is measured against the current y. For example, down at 1000 and now at
				// 800 gives 25; dragging downward gives negative values. At or above the top edge
				// no zoom is reported.
				if (touchY <= 0)
					return true;
				float fxy = ((downY - touchY) / touchY) * 100;

				if (this.zoomListener != null)
					zoomListener.onZoom((int) fxy);
				return true;
			// In video mode each release toggles. From PHASE_RECORD it moves to PHASE_ZOOM, sends
			// onPressEnd and returns to the round look. From any other phase it moves to
			// PHASE_RECORD, schedules onPressStart and starts the square sequence. In photo mode
			// the release ends the press.
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				if (mode == MODE_VIDEO) {
					if (phase == PHASE_RECORD) {
						phase = PHASE_ZOOM;
						scheduleRelease();
						animateToRecording();
					} else if (phase == PHASE_ZOOM) {
						phase = PHASE_RECORD;
						schedulePress();
						startRecordAnimation();
					} else {
						phase = PHASE_RECORD;
						schedulePress();
						startRecordAnimation();
					}
					return true;
				} else {
					scheduleRelease();
					animateRelease();
					return true;
				}

		}
		// Actions not handled above fall through to the default handling.
		return super.onTouchEvent(event);
	}

	/**
	 * Draw loop on its own thread: it locks, draws and posts a frame, then sleeps 20 ms, giving at
	 * most about 50 frames a second. An exception in one frame is printed, the finally block still
	 * posts the locked canvas, and the loop continues.
	 */
	@Override
	public void run() {
		while (running) {
			try {
				canvas = surfaceHolder.lockCanvas();
				drawFrame(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				postCanvas();
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears the surface to transparent, then paints from currentState a white outer halo, either
	 * a filled yellow rounded square or a yellow ring, a faint inner halo, and the spinning icon.
	 * Before onMeasure builds the states, only the clear happens.
	 */
	protected void drawFrame(Canvas canvas) {
		if (canvas != null) {
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
		if (currentState == null || outerState == null) return;
		outerPaint.setStrokeWidth(currentState.outerHaloStroke);
		outerPaint.setColor(0xFFFFFFFF);
		if (canvas != null) {
			canvas.drawCircle(currentState.centerX, currentState.centerY, currentState.outerHalo, outerPaint);
		}

		// The half side is radius plus half the stroke, the same outer extent the ring would have;
		// corners come from cornerRadius.
		if (phase == PHASE_RECORD || phase == PHASE_ZOOM) {
			RectF oval = new RectF();
			oval.left = currentState.centerX - (currentState.radius + currentState.strokeSize / 2f);
			oval.top = currentState.centerY - (currentState.radius + currentState.strokeSize / 2f);
			oval.right = currentState.centerX + (currentState.radius + currentState.strokeSize / 2f);
			oval.bottom = currentState.centerY + (currentState.radius + currentState.strokeSize / 2f);
			float radius = currentState.radius;
			float size = currentState.strokeSize;

			if (canvas != null) {
				canvas.drawRoundRect(oval, currentState.cornerRadius, currentState.cornerRadius, fillPaint);
			}

		} else {
			outerPaint.setStrokeWidth(currentState.strokeSize);
			outerPaint.setColor(0xFFFFF140);
			// The ring is skipped once its radius exceeds haloRadius (14dp), as during the press
			// zoom, where the radius grows toward outerRadius.
			if (canvas != null && currentState.radius <= PressState.haloRadius) {
				canvas.drawCircle(currentState.centerX, currentState.centerY, currentState.radius, outerPaint);
			}
		}
		// True for every phase except PHASE_LOCK. The halo is also skipped while it is larger than
		// haloMax.
		if (phase >= PHASE_RELEASE || phase == PHASE_PRESS) {
			outerPaint.setStrokeWidth(currentState.innerHaloStroke);
			if(currentState.innerHalo <= PressState.haloMax) {
				outerPaint.setColor(0x33FFFFFF);
                if(canvas!=null) {
					canvas.drawCircle(currentState.centerX, currentState.centerY, currentState.innerHalo, outerPaint);
				}
			}
		}

		/**
		 * 添加两个光圈的动画过后，小圆不断旋转
		 */
        if (currentState.radius >= PressState.outerRadius - PressState.strokeWidth / 2f) {
            // The 0.66 branch matches the radius the zoom state and the PHASE_LOCK keyframe give,
            // outerRadius - strokeWidth/2. Otherwise the 0.58 branch matches the inner halo the
            // stop state and the PHASE_ZOOM keyframe give.
            drawRotatingBitmap(canvas, bitmapPaint, icon, currentState.centerX, currentState.centerY, 0.66f);
        } else if (currentState.innerHalo >= PressState.innerRingRadius - PressState.strokeWidth / 2) {
            drawRotatingBitmap(canvas, bitmapPaint, icon, currentState.centerX, currentState.centerY, 0.58f);
        }

    }

    /**
     * Takes the angle from the wall clock, so spin speed does not depend on frame rate. Example:
     * 750 ms into the 3000 ms period gives fraction 0.25 and 90 degrees. The matrix moves the
     * bitmap center to the origin, rotates, scales, then moves it to (x, y).
     */
    private void drawRotatingBitmap(Canvas canvas, Paint paint, Bitmap bitmap, float x, float y, float scale) {

        int w = bitmap.getWidth() / 2;
        int h = bitmap.getHeight() / 2;
        int intervals = (int) (System.currentTimeMillis() % rotationPeriod);
        float fraction = (intervals / ((float) rotationPeriod));
        float rotation = (360 * fraction);
        matrix.reset();
        matrix.postTranslate(-w, -h);
        matrix.postRotate(rotation);
        matrix.postScale(scale, scale);
        matrix.postTranslate(x, y);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

	/**
	 * Each new surface gets a new draw thread. running is set before start, so the loop does not
	 * exit at once.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		drawThread = new Thread(this);
		running = true;
		drawThread.start();
	}

	/**
	 * Drawing takes its sizes from PressState, set in onMeasure, not from this callback.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Waits for the loop to end after the frame in progress. A new thread is started on the
		// next surfaceCreated.
		running = false;
		if (drawThread != null) {
			try {
				drawThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The surface is released only after the thread has stopped drawing into it; errors are
		// only printed.
		try {
			if (holder != null && holder.getSurface() != null)
				holder.getSurface().release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOnRecordPressListener(RecordPressListener listener) {
		this.pressListener = listener;
	}

	public void setOnZoomListener(ZoomListener listener) {
		this.zoomListener = listener;
	}


	/**
	 * 释放
	 */
	public void release2() {
		// Withdraws every pending message, drops the handler, stops the repeating set and recycles
		// the icon. The scheduling methods need the handler and drawing needs the icon, so this
		// has to come after the last touch and frame.
		handler.removeCallbacks(shortPressAction);
		handler.removeCallbacks(longPressAction);
		handler.removeCallbacksAndMessages(null);
		handler = null;
		if (animatorSet != null) {
			animatorSet.cancel();
		}
		if(icon!=null && !icon.isRecycled()) {
			icon.recycle();
		}

	}

	/**
	 * Called on the main looper through PressAction: onPressStart a PRESS_DURATION after a press
	 * begins, onPressEnd after the release.
	 */
	public interface RecordPressListener {
		void onPressStart();

		void onPressEnd();
	}

	/**
	 * Receives the truncated drag percentage from photo-mode moves; upward drags are positive.
	 */
	public interface ZoomListener {
		void onZoom(int value);
	}

	/**
	 * Animatable look of the button. Instance fields make up one frame, while the static fields
	 * are pixel sizes from initDimensions, shared by every view. The get methods hand out cached,
	 * shared instances and reset their centers on each call, so any change to them would leak into
	 * every later use.
	 */
	static final class PressState {
		float centerX, centerY;
		float radius, strokeSize, alpha;
		float cornerRadius;
		float innerHalo, innerHaloStroke;
        float outerHalo, outerHaloStroke;
		int stateMode;
		static float outerRadius, innerRingRadius;
		static float strokeWidth;
		static float haloRadius, haloMax, haloStroke;
		static float stopRadius;
		static float pressRadius;
		static float bigRadius, ringRadius;
		static float touchRadius, baseCenterX, baseCenterY;
		static float ringOffset, lineOffset;
		static float fadeSize, fadeStart, fadeEnd;
		static float smallMargin, smallStep;
		static float reserveSize;
		/**
		 * Placeholder endpoint for keyframe animators only.
		 */
		static PressState EMPTY = new PressState();
		/**
		 * Center value meaning leave the center where it is; stored as -1f and compared against
		 * -1f.
		 */
		static final int UNSET = -1;
		static PressState cachedRecording, cachedIdle, cachedZoom, cachedStop;

		/**
		 * Converts fixed dp and sp sizes to pixels and places the button center halfway across and
		 * 70dp above the bottom. width / 2 is integer division, so a width of 1081 gives 540. Only
		 * the idle and zoom caches are cleared, so only those two are rebuilt with the new sizes.
		 */
		public static void initDimensions(Context context, int width, int height) {
			clearCache();
			smallMargin = DensityUtils.dpToPx(6f,context);
			strokeWidth = DensityUtils.dpToPx(2f,context);
            outerRadius = DensityUtils.dpToPx(52f,context);
            innerRingRadius = DensityUtils.dpToPx(42f,context);
			bigRadius = DensityUtils.dpToPx(19f,context);
			ringRadius = DensityUtils.dpToPx(13f,context);
			stopRadius = DensityUtils.dpToPx(10f,context);
			pressRadius = DensityUtils.dpToPx(20f,context);
			haloRadius = DensityUtils.dpToPx(14f,context);
			haloMax = DensityUtils.dpToPx(30f,context);
			haloStroke = DensityUtils.dpToPx(1f,context);
			smallStep = DensityUtils.dpToPx(4f,context);
			ringOffset = DensityUtils.dpToPx(19f,context);
			lineOffset = DensityUtils.dpToPx(5f,context);
			baseCenterX = width / 2;
			baseCenterY = height - DensityUtils.dpToPx(70f,context);
			touchRadius = DensityUtils.dpToPx(30f,context);
			fadeSize = DensityUtils.spToPx(11f,context);
			fadeStart = DensityUtils.spToPx(0f,context);
			fadeEnd = DensityUtils.spToPx(4f,context);

		}

		/**
		 * Resting look: a small ring with stroke ringRadius (13dp) and half that as radius, with
		 * the outer halo at haloRadius and the faint inner halo at haloMax.
		 */
		static PressState getIdleState() {
			if (cachedIdle == null) {
				PressState state = new PressState();
				state.centerX = baseCenterX;
				state.centerY = baseCenterY;
				state.radius = ringRadius / 2f;
				state.strokeSize = ringRadius;
				state.alpha = 0;
				state.innerHalo = haloMax;
				state.innerHaloStroke = haloStroke;
                state.outerHalo = haloRadius;
                state.outerHaloStroke = smallStep;
				state.cornerRadius = ringOffset;
				cachedIdle = state;
			}
			cachedIdle.centerX = baseCenterX;
			cachedIdle.centerY = baseCenterY;
			return cachedIdle;
		}

		static PressState getRecordingState() {
			if (cachedRecording == null) {
				PressState state = new PressState();
				state.radius = bigRadius / 2f;
				state.strokeSize = bigRadius;
				state.alpha = fadeSize;
				state.innerHalo = haloMax;
				state.innerHaloStroke = haloStroke;
                state.outerHalo = pressRadius;
                state.outerHaloStroke = smallStep;
				state.cornerRadius = ringOffset;
				cachedRecording = state;
			}
			cachedRecording.centerX = baseCenterX;
			cachedRecording.centerY = baseCenterY;
			return cachedRecording;
		}

		/**
		 * Pressed look: the ring grown to outerRadius with a thin stroke, and both halo strokes at
		 * 0.
		 */
		static PressState getZoomState() {
			if (cachedZoom == null) {
				PressState state = new PressState();
				state.centerX = UNSET;
				state.centerY = UNSET;
				state.radius = outerRadius - strokeWidth / 2;
				state.strokeSize = strokeWidth;
				state.alpha = fadeStart;
				state.innerHalo = haloMax;
				state.innerHaloStroke = 0f;
                state.outerHalo = pressRadius;
                state.outerHaloStroke = 0f;
				cachedZoom = state;
			}
			return cachedZoom;
		}

		/**
		 * Stop look: a rounded square of half side stopRadius, plus the inner ring at
		 * innerRingRadius.
		 */
		static PressState getStopState() {
			if (cachedStop == null) {
				PressState state = new PressState();
				state.radius = stopRadius / 2;
				state.strokeSize = stopRadius;
				state.alpha = 0;
				state.innerHalo = innerRingRadius - strokeWidth / 2;
				state.innerHaloStroke = strokeWidth;
                state.outerHalo = haloRadius;
                state.outerHaloStroke = 0f;
				state.cornerRadius = lineOffset;
				cachedStop = state;
			}
			cachedStop.centerX = baseCenterX;
			cachedStop.centerY = baseCenterY;
			return cachedStop;
		}

		static void clearCache() {
			cachedIdle = null;
			cachedZoom = null;
		}

		/**
		 * Copies center, ring, alpha, inner halo and corner radius; outerHalo, outerHaloStroke and
		 * stateMode stay 0.
		 */
		PressState copy() {
			PressState state = new PressState();
			state.centerX = this.centerX;
			state.centerY = this.centerY;
			state.radius = this.radius;
			state.strokeSize = this.strokeSize;
			state.alpha = this.alpha;
			state.innerHalo = this.innerHalo;
			state.innerHaloStroke = this.innerHaloStroke;
			state.cornerRadius = this.cornerRadius;
			return state;
		}
	}

	/**
	 * Interpolates fields linearly between two frames. A -1 end center stays -1, so
	 * onAnimationUpdate leaves the center alone. For PHASE_RELEASE and PHASE_RECORD, radius is
	 * half the interpolated stroke rather than interpolated itself.
	 */
	static final class StateEvaluator implements TypeEvaluator<PressState> {
		int mode;

		public StateEvaluator(int mode) {
			this.mode = mode;
		}

		@Override
		public PressState evaluate(float fraction, PressState startValue, PressState endValue) {
			PressState state = new PressState();
			if (endValue.centerX == -1f) {
				state.centerX = -1f;
			} else {
				state.centerX = startValue.centerX + (endValue.centerX - startValue.centerX) * fraction;
			}

			if (endValue.centerY == -1f) {
				state.centerY = -1f;
			} else {
				state.centerY = startValue.centerY + (endValue.centerY - startValue.centerY) * fraction;
			}

			state.strokeSize = startValue.strokeSize + (endValue.strokeSize - startValue.strokeSize) * fraction;
			if (mode == PHASE_RELEASE || mode == PHASE_RECORD) {
				state.radius = state.strokeSize / 2f;
			} else {
				state.radius = startValue.radius + (endValue.radius - startValue.radius) * fraction;
			}
			state.alpha = startValue.alpha + (endValue.alpha - startValue.alpha) * fraction;
			state.cornerRadius = startValue.cornerRadius + (endValue.cornerRadius - startValue.cornerRadius) * fraction;
			state.innerHalo = startValue.innerHalo + (endValue.innerHalo - startValue.innerHalo) * fraction;
            state.innerHaloStroke = startValue.innerHaloStroke + (endValue.innerHaloStroke - startValue.innerHaloStroke) * fraction;
            // The outer halo animates only when its stroke grows or holds; otherwise both values
            // stay 0 from the first frame. Example: idle to zoom goes from smallStep to 0, so the
            // halo vanishes at once, while the release from 0 back to smallStep grows it smoothly.
            if(startValue.outerHaloStroke<=endValue.outerHaloStroke) {
				state.outerHalo = startValue.outerHalo + (endValue.outerHalo - startValue.outerHalo) * fraction;
				state.outerHaloStroke = startValue.outerHaloStroke + (endValue.outerHaloStroke - startValue.outerHaloStroke) * fraction;
			}

			return state;
		}
	}

	/**
	 * Runs on the main handler. ACTION_SHORT records lastPressTime and sends onPressStart;
	 * ACTION_LONG sends onPressEnd. With no listener set nothing is sent, and lastPressTime is not
	 * updated.
	 */
	final class PressAction implements Runnable {
		static final int ACTION_SHORT = 0x00, ACTION_LONG = 0x01;
		int action;

		public PressAction(int action) {
			this.action = action;
		}

		@Override
		public void run() {
			if (action == ACTION_SHORT) {
				if (pressListener != null) {
					lastPressTime = System.currentTimeMillis();
					pressListener.onPressStart();
				}
			} else if (action == ACTION_LONG) {
				if (pressListener != null) {
					pressListener.onPressEnd();
				}
			}
		}
	}

	/**
	 * Returns a fixed frame for the repeating animators, ignoring the fraction and both ends.
	 * stateMode tells onAnimationUpdate which fields to take. Fields not set here stay 0, and the
	 * halo fields are copied regardless.
	 */
	static final class KeyframeEvaluator implements TypeEvaluator<PressState> {
		int phase;

		public KeyframeEvaluator(int phase) {
			this.phase = phase;
		}

		@Override
		public PressState evaluate(float fraction, PressState startValue, PressState endValue) {
			PressState state = new PressState();
			state.stateMode = phase;
			state.centerX = -1f;
			state.centerY = -1f;
			if (phase == PHASE_LOCK) {
				state.strokeSize = PressState.strokeWidth;
				state.radius = PressState.outerRadius - state.strokeSize / 2;
			} else if (phase == PHASE_ZOOM) {
                state.innerHaloStroke = PressState.strokeWidth;
                state.innerHalo = PressState.innerRingRadius - state.innerHaloStroke / 2;
			}
			return state;
		}
	}
}
