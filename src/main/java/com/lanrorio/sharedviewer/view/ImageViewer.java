/*
 * Shows one bitmap in a view whose scale type is MATRIX, so all zoom and pan is done by changing
 * imageMatrix. fitImage sets the smallest scale at which the whole bitmap fits, stores it as
 * minScale and centres the image. In onTouch, one finger drags and two fingers pinch; both work
 * from savedMatrix, the snapshot taken when the gesture starts. After every event constrainMatrix
 * clamps the pinch scale and pulls the image back so no gap is left at an edge. A double tap
 * switches between the fit scale and three times that scale.
 */
package com.lanrorio.sharedviewer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 
 * 
 * 
 *        画像を表示するためのViewクラス。 画面回転に対応しています。 タッチしてスライドするとスクロールします。
 *         + ダブルタップするとスケールが3倍に設定されます。 + 指先を画面から離すと許容範囲まで戻ります。 +
 *        スケールは画面いっぱいよりも小さくなるようは処理はしません。
 * 
 */
public class ImageViewer extends ImageView implements GestureDetector.OnDoubleTapListener,
		View.OnTouchListener {

	static final String TAG = ImageViewer.class.getSimpleName();

	/**
	 * Main thread handler.
	 */
	Handler handler;

	/**
	 * ユーザーにより設定された画像の行列
	 */
	Matrix imageMatrix = new Matrix();

	/**
	 * 画像の行列の保持
	 */
	Matrix savedMatrix = new Matrix();

	/**
	 * Set by fitImage and setHighQualityImageBitmap; the image counts as not zoomed only when the
	 * matrix scale equals this value exactly.
	 */
	float minScale = 1.0f;

	/**
	 * 現在動作中のタッチフラグ
	 */
	int touchMode = 0;

	/**
	 * タッチ開始位置
	 */
	PointF lastTouch = new PointF();

	/**
	 * ピンチの中心点
	 */
	PointF midPoint = new PointF();

	/**
	 * ピンチ開始時の指の間隔
	 */
	float oldDist = 1f;

	/**
	 * ビューにウィンドウのサイズが割り当てることができましたとき！
	 */
	boolean laidOut = false;

	/**
	 * ビューのサイズ
	 */
	int viewWidth, viewHeight;

	/**
	 * コンテキスト
	 */
	Context context;

	/**
	 * ダブルタップ検出用
	 */
	private GestureDetectorCompat gestureDetector;

	/**
	 * コンストラクタ
	 */
	public ImageViewer(Context context) {
		super(context);
		this.context = context;
		// init builds the gesture detector from this.context, so the field must be assigned before
		// init runs.
		init();
	}

	/**
	 * コンストラクタ
	 */
	public ImageViewer(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		init();
	}

	/**
	 * 初期化を行う
	 */
	private void init() {
		handler = new Handler(Looper.getMainLooper());
		// Without the MATRIX scale type, ImageView ignores the matrix given to setImageMatrix.
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(imageMatrix);
		setOnTouchListener(this);
		this.gestureDetector = new GestureDetectorCompat(context,
				new ImageGestureListener(this));
		this.gestureDetector.setOnDoubleTapListener(this);
	}

	/**
	 * サイズを認識した後！
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);

		// Stops a zero size from reaching fitImage, where it would make minScale zero.
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		laidOut = true;
		viewWidth = getWidth();
		viewHeight = getHeight();
		fitImage();

	}

	/**
	 * Example: a 1080x1920 view and a 2160x1440 bitmap give scaleX 0.5 and scaleY 1.333, so
	 * minScale is 0.5; the image becomes 1080x720, and constrainTranslation moves it down by
	 * (1920-720)/2 = 600 to centre it.
	 */
	public void fitImage() {
		Bitmap bitmap = getBitmap();
		// 画像のレイアウトを計算する処理
		if (bitmap == null) {
			return;
		}

		imageMatrix = new Matrix();
		float scaleX = ((float) viewWidth) / bitmap.getWidth();
		float scaleY = ((float) viewHeight) / bitmap.getHeight();
		minScale = Math.min(scaleX, scaleY);
		imageMatrix.postScale(minScale, minScale);

		constrainMatrix();
		setImageMatrix(imageMatrix);
	}

	/**
	 * タッチイベントを各android状態にアサインするハンドーリングするためのメソッド。 タッチ事件にによって処理を変えます。 ext.
	 * ＤＯＷＮ？＝＞タッチ開始、ＭＯＶＥ？＝タッチ中、ＵＰ？＝タッチ終了
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// The detector sees each event before the switch, so a double tap is handled before the
		// event changes touchMode.
		gestureDetector.onTouchEvent(event);

		// The mask removes the pointer index bits, so a second finger's down or up matches no
		// matter which pointer it is.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 最初だけ呼ばれるイベント
		case MotionEvent.ACTION_DOWN:
			// A drag is measured from lastTouch and applied to this snapshot, so it does not add
			// up step by step.
			savedMatrix.set(imageMatrix);
			lastTouch.set(event.getX(), event.getY());
			touchMode = 1; // スクロールのタッチ開始フラグ
			break;
		// 2つ目の指で画面に触れるイベント
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Below 10 px the mode stays at drag, so newDist / oldDist is never taken with a tiny
			// divisor.
			if (spacing(event) > 10f) {
				savedMatrix.set(imageMatrix);
				midPoint(midPoint, event);
				touchMode = 2; // ズームイベントタッチフラグ
			}
			break;
		// 指を画面から離すイベント
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = 0; // タッチ終了声明
			break;
		// 指を動かすイベント
		case MotionEvent.ACTION_MOVE:
			if (touchMode == 1) {
				// ユーザーが画面をスクロールする時のイベント
				imageMatrix.set(savedMatrix);
				imageMatrix.postTranslate(event.getX() - lastTouch.x, event.getY()
						- lastTouch.y);
			} else if (touchMode == 2) {
				// ユーザーが拡大縮小をしたときのイベント
				float newDist = spacing(event);
				if (newDist > 10f) {
					imageMatrix.set(savedMatrix);
					// Example: fingers that start 200 px apart and are now 300 px apart give 1.5
					// times the snapshot's scale, around the midpoint fixed when the pinch began.
					float scale = newDist / oldDist;
					imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
				break;
			}
			break;
		}
		
		// The order differs: at the fit scale the view gets the matrix after the clamp, and while
		// zoomed it gets it before.
		if (getScale() == minScale) {
			// スクロールのみの時の処理
			constrainMatrix();
			setImageMatrix(imageMatrix);
		} else {
			// 拡大縮小の時の処理
			setImageMatrix(imageMatrix);
			constrainMatrix();
		}
		return true;
	}

	private float getScale() {
		float[] values = new float[9];
		imageMatrix.getValues(values);
		// Reading only MSCALE_X works because this class applies only uniform scales and
		// translations.
		return values[Matrix.MSCALE_X];
	}
	
	private Bitmap getBitmap() {
		// The cast requires the drawable to be a BitmapDrawable; any other drawable type throws
		// ClassCastException.
		BitmapDrawable drawable = (BitmapDrawable) getDrawable();
		if (drawable != null) {
			return drawable.getBitmap();
		} else {
			return null;
		}
	}

	public boolean isZoomed() {
		return getScale() != minScale;
	}

	/**
	 * For each axis: an image smaller than the view is centred, and a larger one has a gap at one
	 * edge closed. Example: view 1080 wide, image 1620 wide with left at 100 gives dx -100; an
	 * image 720 wide with left at 50 gives dx (1080-720)/2-50 = 130.
	 */
	protected void constrainTranslation(boolean widthFlag,
			boolean heightFlag) {

		Bitmap bitmap = getBitmap();

		if (bitmap == null) {
			return;
		}

		float dx = 0.0f;
		float dy = 0.0f;

		Matrix matrix = new Matrix();
		matrix.set(imageMatrix);

		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(rect);

		float height = rect.height();
		float width = rect.width();

		if (heightFlag) {
			float vheight = viewHeight;
			if (height < vheight) {
				dy = (vheight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < vheight) {
				dy = getHeight() - rect.bottom;
			}
		}

		if (widthFlag) {
			float vwidth = viewWidth;
			if (width < vwidth) {
				dx = (vwidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < vwidth) {
				dx = vwidth - rect.right;
			}
		}

		imageMatrix.postTranslate(dx, dy);

	}

	/**
	 * タッチイベントが起きた時の画像のスケール値を補正するメソッド。 画像のスケール値が最小値（画像のサイズを画面サイズに合わせた時のスケール）よりも大きいか？
	 * 最大値（15.0）よりも小さいか？の2つの範囲を満たしていない場合はは補正します。 画像の移動分を調整する関数を呼びます。
	 */
	private void constrainMatrix() {
		float scale = getScale();
		// Scale is clamped only during a pinch. Going under minScale resets to a plain scale,
		// which also clears the translation that constrainTranslation then recentres. Going over
		// 15 returns to the matrix from the pinch start.
		if (touchMode == 2) {
			if (scale < minScale) {
				imageMatrix.setScale(minScale, minScale);
			}
			if (scale > 15) {
				imageMatrix.set(savedMatrix);
			}
		}
		constrainTranslation(true, true);
	}

	/**
	 * 2本の指の間の距離（ユークリッド距離）を取得するメソッド
	 */
	private float spacing(MotionEvent event) {
		// Reads pointers 0 and 1, so it must only be called while two pointers are down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 2本の指の中点を求めるメソッド。10f以上の間隔だった場合のみ呼ばれる！
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	// シングルタップのイベント
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	// ダブルタップのイベント
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if (getScale() != minScale) {
			fitImage();
		} else {
			PointF point = new PointF();
			point.set(e.getX(), e.getY());
			// Applied on top of the fit scale, so minScale 0.5 becomes 1.5, with the tapped point
			// kept in place.
			imageMatrix.postScale(3f, 3f, point.x, point.y);
		}
		constrainMatrix();
		return false;
	}

	// ダブルタップのイベント起きたか・・・？
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	/**
	 * Swaps the bitmap but keeps the zoom and position on screen. Example: a 540-wide bitmap shown
	 * at scale 2.0, replaced by a 2160-wide one, gives a ratio of 4 and a new scale of 0.5 at the
	 * same top-left. The ratio comes from widths only, so heights are assumed to scale the same
	 * way. Passing the same bitmap again changes nothing.
	 */
	public void setHighQualityImageBitmap(Bitmap newBitmap) {
		Bitmap oldBitmap = getBitmap();
		setImageBitmap(newBitmap);
		if (oldBitmap != null && oldBitmap != newBitmap) {
			float sizeRatio = (float) newBitmap.getWidth() / oldBitmap.getWidth();
			float scale = getScale();
			if (scale != minScale) {
				Matrix matrix = new Matrix();

				matrix.set(imageMatrix);

				RectF rect = new RectF(0, 0, oldBitmap.getWidth(), oldBitmap.getHeight());
				matrix.mapRect(rect);

				scale = scale / sizeRatio;
				float transX = rect.left;
				float transY = rect.top;

				imageMatrix = new Matrix();
				imageMatrix.postScale(scale, scale);
				imageMatrix.postTranslate(transX, transY);
				setImageMatrix(imageMatrix);
				float scaleX = ((float) viewWidth) / newBitmap.getWidth();
				float scaleY = ((float) viewHeight) / newBitmap.getHeight();
				// minScale has to be worked out again for the new bitmap's size, because refitting
				// would undo the zoom.
				minScale = Math.min(scaleX, scaleY);
			} else {
				fitImage();
			}
		} else if (oldBitmap == null) {
			fitImage();
		}
	}
}
