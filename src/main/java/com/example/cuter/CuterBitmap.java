/*
 * Shows a picture fitted to the view and lets the user pick a rectangular or circular area, then
 * cuts that area out as a new bitmap. The first measure records the view size and decodes the
 * source. decodeSource fits the image inside the padding and hands off to layoutImage, which
 * centres both the picture and the crop frame and clamps the size limits. layoutImage and
 * updateCoords write the shared coords table that onDraw paints from. onTouchEvent moves or
 * resizes the frame, or moves the picture in move-picture mode, and undoes any step that breaks a
 * limit. Size, radius and limit setters are read by layoutImage, which runs from the first
 * measure, changeSource and conver.
 */
package com.example.cuter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;

public class CuterBitmap extends View {
	/**
	 * Optional image drawn at each frame corner instead of a circle; setRoundBitmap also sizes
	 * handleRadius from it.
	 */
	private Bitmap handleBitmap;
	private Bitmap sourceBitmap;
	private int sourceResId;
	private String sourceUri;
	private float startDeltaX;
	private float startDeltaY;
	private float startDistance;
	private float currentDistance;
	/**
	 * Ratio of the current finger spread to the spread at the previous move event, for one pinch
	 * step.
	 */
	private float scale;
	/**
	 * bitmapTop and bitmapLeft place the picture in view pixels; maxRight and maxBottom are its
	 * right and bottom edges, and together they bound the crop frame.
	 */
	private float bitmapTop;
	private float maxRight;
	private float maxBottom;
	private float bitmapLeft;
	/**
	 * Frame size in view pixels; in circle mode both equal twice circleRadius.
	 */
	private float cropWidth;
	private float cropHeight;
	/**
	 * Rectangle size limits; layoutImage raises the minimum to one handle diameter and caps the
	 * maximum at the picture size.
	 */
	private float minCropWidth;
	private float minCropHeight;
	private float maxCropWidth;
	private float maxCropHeight;
	private float cropLeft;
	private float cropTop;
	/**
	 * Set once from the first measure; zero means not yet measured.
	 */
	private float viewWidth;
	private float viewHeight;
	private boolean dragging;
	// 1-4: 四角(左上、右上、右下、左下)，5-8: 四边(上、右、下、左)
	private int touchMode;
	private boolean zooming;
	private boolean movePicMode;
	/**
	 * Above zero selects the circular frame; zero selects the rectangle.
	 */
	private float circleRadius;
	private int minRadius;
	private int maxRadius;
	private Paint maskPaint = null;
	private Paint handlePaint = null;
	private Paint borderPaint = null;
	private int padding = 20;
	/**
	 * Rows 0-3 are the dimmed strips left of, above, right of and below the frame, and row 4 is
	 * the frame itself, each as left, top, right, bottom. Row 5 holds the circle centre, then the
	 * lowest allowed picture left and top in move-picture mode.
	 */
	private float[][] coords = new float[6][4];
	/**
	 * Radius of the drawn handles and the half-width of the touch bands along the frame edges.
	 */
	private int handleRadius = 14;
	private boolean zoomEnabled = true;
	private int bgColor = 0xff000000;
	/**
	 * Pointer position from the previous event, saved again on every move so each delta is only
	 * the step since then.
	 */
	private float touchX = 0;
	private float touchY = 0;
	private float deltaX = 0;
	private float deltaY = 0;
	/**
	 * Each constructor creates the paints, so colour and size setters work right away.
	 */
	public CuterBitmap(Context context) {
		super(context);
		initPaints();
	}

	public CuterBitmap(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public CuterBitmap(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void initPaints() {
		maskPaint = new Paint();
		maskPaint.setColor(Color.argb(96, 0, 0, 0));// 矩形外的背景色
		handlePaint = new Paint();
		handlePaint.setColor(0xffff0000);
		handlePaint.setAntiAlias(true);// 消除锯齿
		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(3);
		borderPaint.setColor(0xffff0000);
		borderPaint.setAntiAlias(true);
	}

	/**
	 * Masks input to a rounded rectangle whose corner radius is half its width; for the square
	 * frames of circle mode this gives a circle. The shape is drawn opaque first, then SRC_IN
	 * keeps input pixels only where the shape is, leaving the corners transparent. On
	 * out-of-memory it frees the output and the source picture and returns null.
	 */
	private Bitmap createRoundedBitmap(Bitmap input) {
		Bitmap output = null;
		try {
			output = Bitmap.createBitmap(input.getWidth(), input.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, input.getWidth(), input.getHeight());
			final RectF rectF = new RectF(rect);
			// Integer division happens before the float conversion: a 225-wide input gives 112,
			// not 112.5.
			final float roundPx = input.getWidth() / 2;
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);

			paint.setColor(0xff424242);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(input, rect, rect, paint);
		} catch (OutOfMemoryError e) {
			if (output != null) {
				output.recycle();
				output = null;
			}
			if (sourceBitmap != null) {
				sourceBitmap.recycle();
				sourceBitmap = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * Decodes in two passes, first only the size and then the pixels at a reduced sample size. It
	 * then scales the result exactly to the fitted size and lays it out. A resource id above zero
	 * wins over a URI. Out-of-memory frees both bitmaps and leaves sourceBitmap null.
	 */
	private void decodeSource() {
		Bitmap myBitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Bounds-only pass: fills outWidth and outHeight without allocating pixels.
			options.inJustDecodeBounds = true;
			if (sourceResId > 0)
				BitmapFactory.decodeResource(getResources(), sourceResId, options);
			else if (sourceUri != null) {
				InputStream in = getContext().getContentResolver().openInputStream(Uri.parse(sourceUri));
				BitmapFactory.decodeStream(in, null, options);
				in.close();
			}
			// The image is first fitted to the width inside the padding: a 720-wide view gives
			// 680, and a 3000x2000 image then gets a height of 453.3.
			float newWidth = viewWidth - padding * 2;
			float newHeight = newWidth * options.outHeight / options.outWidth;
			// Tall images are limited by height: newHeight is capped to the space inside the
			// padding, and newWidth shrinks with it to keep the aspect ratio.
			if (newHeight > (viewHeight - padding * 2)) {
				newWidth = newWidth * (viewHeight - padding * 2) / newHeight;
				newHeight = viewHeight - padding * 2;
			}
			// The sample size is the rounded shrink ratio along the stronger axis. For 3000x2000
			// into 680x453.3 both ratios are 4.41, so the decoder is asked for every fourth pixel,
			// giving 750x500.
			int scaleW = Math.round(options.outWidth / newWidth);
			int scaleH = Math.round(options.outHeight / newHeight);
			int scale = Math.max(scaleW, scaleH);
			options.outWidth = (int) newWidth;
			options.outHeight = (int) newHeight;
			options.inSampleSize = scale;
			options.inJustDecodeBounds = false;
			if (sourceResId > 0)
				myBitmap = BitmapFactory.decodeResource(getResources(), sourceResId,
						options);
			else if (sourceUri != null) {
				InputStream in = getContext().getContentResolver().openInputStream(Uri.parse(sourceUri));
				myBitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
			}
			// The matrix is built from the size actually decoded, so the final bitmap lands on the
			// fitted size: 750x500 scaled by about 0.907 becomes about 680x453.
			int w = myBitmap.getWidth();
			int h = myBitmap.getHeight();
			Matrix matrix = new Matrix();
			float scaleWidth = newWidth / w;
			float scaleHeight = newHeight / h;
			matrix.postScale(scaleWidth, scaleHeight);

			sourceBitmap = Bitmap.createBitmap(myBitmap, 0, 0, w, h, matrix, true);
			layoutImage();
		} catch (OutOfMemoryError e) {
			if (myBitmap != null) {
				myBitmap.recycle();
			}
			if (sourceBitmap != null) {
				sourceBitmap.recycle();
				sourceBitmap = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Centres the picture, settles the frame size and its limits, and centres the frame. It also
	 * fills the parts of coords that depend on the picture position, then updateCoords fills the
	 * rest. It needs sourceBitmap set and the view measured.
	 */
	private void layoutImage() {
		float imageWidth = sourceBitmap.getWidth();
		float imageHeight = sourceBitmap.getHeight();
		bitmapLeft = (viewWidth - imageWidth) / 2;
		bitmapTop = (viewHeight - imageHeight) / 2;

		if (circleRadius > 0) { // 确定圈的大小和移动范围
			// The circle may be at most half the picture's shorter side: a 680x453 picture allows
			// a radius of 226.
			int masterSize = (int) Math.min(imageWidth, imageHeight) / 2;
			if (circleRadius > masterSize)
				circleRadius = masterSize;
			cropWidth = cropHeight = circleRadius * 2;

			// A minimum below 10 is raised to 10. A maximum below the minimum or above the half
			// side is reset to the half side.
			if (minRadius < 10)
				minRadius = 10;
			if (maxRadius < minRadius || maxRadius > masterSize)
				maxRadius = masterSize;
		} else { // 确定框的大小和移动范围
			if (cropWidth == 0) { // 预设为图片的三分之一
				// A 680-wide picture gets a square frame about 226.7 on each side.
				cropWidth = cropHeight = imageWidth / 3;
			} else {
				cropWidth = cropWidth > imageWidth ? imageWidth : cropWidth;
				cropHeight = cropHeight > imageHeight ? imageHeight : cropHeight;
			}

			// The frame can never shrink below one handle diameter, 28 pixels by default, nor grow
			// past the picture.
			if (minCropWidth < handleRadius * 2)
				minCropWidth = handleRadius * 2;
			if (minCropHeight < handleRadius * 2)
				minCropHeight = handleRadius * 2;
			if (maxCropWidth < minCropWidth || maxCropWidth > imageWidth)
				maxCropWidth = imageWidth;
			if (maxCropHeight < minCropHeight || maxCropHeight > imageHeight)
				maxCropHeight = imageHeight;

			coords[4][0] = cropLeft;
			coords[4][1] = cropTop;
			coords[4][2] = cropLeft + cropWidth;
			coords[4][3] = cropTop + cropHeight;
		}

		// Picture and frame share the view centre; a 720-wide view with a 226.7 frame puts
		// cropLeft at 246.7.
		cropLeft = (viewWidth - cropWidth) / 2;
		cropTop = (viewHeight - cropHeight) / 2;

		// The right and bottom limits are the bitmap's right and bottom edges. In move-picture
		// mode they move with the bitmap.
		maxRight = bitmapLeft + imageWidth;
		maxBottom = bitmapTop + imageHeight;
		// In move-picture mode a drag moves the bitmap, not the box. The bitmap's left edge
		// may go no further left than cropRight - imageWidth. For example, with a box at 100 that
		// is 200 wide over a 680-wide image, the limit is -380.
		if (movePicMode) {
			coords[5][2] = cropLeft + cropWidth - imageWidth;
			coords[5][3] = cropTop + cropHeight - imageHeight;
		} else {
			// 以下是裁剪框以外的背景  circleRadius==0才有背景
			if (circleRadius == 0) {
				// These strip edges depend only on the picture position, so frame moves leave them
				// alone, and updateCoords fills the frame-side edges.
				coords[0][0] = bitmapLeft;
				coords[1][0] = bitmapLeft;
				coords[1][1] = bitmapTop;
				coords[1][2] = maxRight;
				coords[2][2] = maxRight;
				coords[3][0] = bitmapLeft;
				coords[3][2] = maxRight;
				coords[3][3] = maxBottom;
			}
		}

		updateCoords();

	}

	/**
	 * Copies the frame position into coords and requests a redraw. In circle mode it writes the
	 * circle centre; otherwise it writes the inner strip edges and the frame rectangle.
	 */
	private void updateCoords() {
		if (circleRadius > 0) {
			coords[5][0] = cropLeft + circleRadius;
			coords[5][1] = cropTop + circleRadius;
		} else {
			coords[0][1] = cropTop;
			coords[0][2] = cropLeft;
			coords[0][3] = cropTop + cropHeight;
			coords[1][3] = cropTop;
			coords[2][0] = cropLeft + cropWidth;
			coords[2][1] = cropTop;
			coords[2][3] = cropTop + cropHeight;
			coords[3][1] = cropTop + cropHeight;

			coords[4][0] = cropLeft;
			coords[4][1] = cropTop;
			coords[4][2] = cropLeft + cropWidth;
			coords[4][3] = cropTop + cropHeight;
		}
		invalidate();
	}

	/**
	 * Replaces the source and decodes it at once, using the size from the first measure.
	 */
	public void changeSource(int resId) {
		sourceResId = resId;
		decodeSource();
	}

	public void changeSource(String src) {
		sourceUri = src;
		decodeSource();
	}

	/**
	 * Turns the picture a quarter turn and scales it uniformly so its new width, the old height,
	 * fills the width inside the padding. A 680x453 picture becomes about 680x1021. Layout then
	 * runs again, re-centring picture and frame.
	 */
	public void conver() {
		try {
			int w = sourceBitmap.getWidth();
			int h = sourceBitmap.getHeight();
			Matrix matrix = new Matrix();
			float newWidth = viewWidth - padding * 2;
			float scaleWidth = newWidth / h;
			matrix.postRotate(90);
			matrix.postScale(scaleWidth, scaleWidth);
			sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, w, h, matrix,
					true);
			layoutImage();
		} catch (OutOfMemoryError e) {
			if (sourceBitmap != null) {
				sourceBitmap.recycle();
				sourceBitmap = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Cuts the frame area out of the displayed picture. It turns view coordinates into picture
	 * pixels by subtracting the picture's top-left: a frame at 246.7 over a picture at 20 starts
	 * at pixel 226. Circle mode rounds the result. Returns null on any failure; on out-of-memory
	 * the displayed picture is freed too.
	 */
	public Bitmap getBitmap() {
		Bitmap result = null;
		try {
			result = Bitmap.createBitmap(sourceBitmap, (int) (cropLeft - bitmapLeft),
					(int) (cropTop - bitmapTop), (int) cropWidth, (int) cropHeight);
			if (circleRadius > 0) {
				result = createRoundedBitmap(result);
			}
			return result;
		} catch (OutOfMemoryError e) {
			if (result != null) {
				result.recycle();
			}
			if (sourceBitmap != null) {
				sourceBitmap.recycle();
				sourceBitmap = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Layering order: background, picture, dimmed strips, frame outline, then the four handles
		// on top.
		canvas.drawColor(bgColor);
		if (sourceBitmap != null) {
			canvas.drawBitmap(sourceBitmap, bitmapLeft, bitmapTop, borderPaint);
		}
		// The strips are skipped in move-picture and circle modes, where layoutImage does not set
		// their picture-side edges.
		if (!movePicMode && circleRadius == 0) {
			canvas.drawRect(coords[0][0], coords[0][1], coords[0][2], coords[0][3],
					maskPaint);
			canvas.drawRect(coords[1][0], coords[1][1], coords[1][2], coords[1][3],
					maskPaint);
			canvas.drawRect(coords[2][0], coords[2][1], coords[2][2], coords[2][3],
					maskPaint);
			canvas.drawRect(coords[3][0], coords[3][1], coords[3][2], coords[3][3],
					maskPaint);
		}

		if (circleRadius > 0) {
			canvas.drawCircle(coords[5][0], coords[5][1], circleRadius, borderPaint);
		} else {
			canvas.drawRect(coords[4][0], coords[4][1], coords[4][2], coords[4][3],
					borderPaint);
		}
		// Handles sit on the corners of coords row 4. Each is the handle image centred on the
		// corner if one was given, otherwise a filled circle when handleRadius is above zero.
		if (handleBitmap != null) {
			canvas.drawBitmap(handleBitmap, coords[4][0] - handleRadius, coords[4][1]
					- handleRadius, handlePaint);
			canvas.drawBitmap(handleBitmap, coords[4][2] - handleRadius, coords[4][1]
					- handleRadius, handlePaint);
			canvas.drawBitmap(handleBitmap, coords[4][0] - handleRadius, coords[4][3]
					- handleRadius, handlePaint);
			canvas.drawBitmap(handleBitmap, coords[4][2] - handleRadius, coords[4][3]
					- handleRadius, handlePaint);
		} else {
			if (handleRadius > 0) {
				canvas.drawCircle(coords[4][0], coords[4][1], handleRadius, handlePaint);
				canvas.drawCircle(coords[4][2], coords[4][1], handleRadius, handlePaint);
				canvas.drawCircle(coords[4][0], coords[4][3], handleRadius, handlePaint);
				canvas.drawCircle(coords[4][2], coords[4][3], handleRadius, handlePaint);
			}
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Size is taken only while viewWidth is still zero, so the source is decoded once and
		// later size changes are not picked up.
		if (viewWidth == 0) {
			viewWidth = MeasureSpec.getSize(widthMeasureSpec);
			viewHeight = MeasureSpec.getSize(heightMeasureSpec);// 首次获得宽高数据
			decodeSource();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is consumed. Down picks the gesture, a second finger starts a pinch, and
		// each move applies one step measured from the previous event. Up clears all gesture
		// state.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchX = event.getX();
			touchY = event.getY();
			if (!movePicMode) {
				// A touch more than 6 pixels inside the frame drags it; in circle mode this uses
				// the square around the circle.
				if ((touchX > cropLeft + 6) && (touchX < cropLeft + cropWidth - 6)
						&& (touchY > cropTop + 6) && (touchY < cropTop + cropHeight - 6)) {
					dragging = true;
				} else {
					if (zoomEnabled == false) {
						touchMode = 0;
					} else {
						// Otherwise, bands of handleRadius on each side of an edge pick a handle.
						// The right band is tested first, then the top, left and bottom, so where
						// bands cross the earlier test wins. With handleRadius 0, as after
						// setRadius, every band is empty and no resize starts.
						if (touchX > cropLeft + cropWidth - handleRadius
								&& touchX < cropLeft + cropWidth + handleRadius) {
							if ((touchY > cropTop - handleRadius)
									&& (touchY < cropTop + handleRadius)) {
								touchMode = 2;
							} else if ((touchY > cropTop + cropHeight - handleRadius)
									&& (touchY < cropTop + cropHeight + handleRadius)) {
								touchMode = 3;
							} else if ((touchY > cropTop + handleRadius)
									&& (touchY < cropTop + cropHeight - handleRadius)) {
								touchMode = 6;
							}
						} else if ((touchY > cropTop - handleRadius)
								&& (touchY < cropTop + handleRadius)) {
							if ((touchX > cropLeft + handleRadius)
									&& (touchX < cropLeft + cropWidth - handleRadius)) {
								touchMode = 5;
							} else if (touchX > cropLeft - handleRadius
									&& touchX < cropLeft + handleRadius) {
								touchMode = 1;
							}
						} else if (touchX > cropLeft - handleRadius
								&& touchX < cropLeft + handleRadius) {
							if ((touchY > cropTop + handleRadius)
									&& (touchY < cropTop + cropHeight - handleRadius)) {
								touchMode = 8;
							} else if ((touchY > cropTop + cropHeight - handleRadius)
									&& (touchY < cropTop + cropHeight + handleRadius)) {
								touchMode = 4;
							}
						} else if ((touchY > cropTop + cropHeight - handleRadius)
								&& (touchY < cropTop + cropHeight + handleRadius)) {
							if (touchX > cropLeft + handleRadius
									&& touchX < cropLeft + cropWidth - handleRadius) {
								touchMode = 7;
							}
						}
					}
				}
			}
			break;

		case MotionEvent.ACTION_POINTER_2_DOWN:
			if (zoomEnabled) {
				zooming = true;
				// startDistance is the starting finger spread; each move divides the new spread by
				// it to get scale.
				startDeltaX = event.getX(0) - event.getX(1);
				startDeltaY = event.getY(0) - event.getY(1);
				startDistance = FloatMath.sqrt(startDeltaX * startDeltaX + startDeltaY
						* startDeltaY);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (zooming && event.getPointerCount() > 1) {
				deltaX = event.getX(0) - event.getX(1);
				deltaY = event.getY(0) - event.getY(1);
				currentDistance = FloatMath.sqrt(deltaX * deltaX + deltaY * deltaY);
				scale = currentDistance / startDistance;

				float newWidth = 0;
				float newHeight = 0;
				float sWidth = 0;
				float sHeight = 0;

				if (circleRadius > 0) {
					// Pinching scales around the frame centre: a radius of 100 at scale 1.1 grows
					// to 110, and the corner moves up and left by 10.
					float newRadius = circleRadius * scale;
					sWidth = newRadius - circleRadius;
					circleRadius = newRadius;

					cropLeft = cropLeft - sWidth;
					cropTop = cropTop - sWidth;
					cropWidth = cropHeight = circleRadius * 2;
				} else {
					// A 200x200 frame at scale 1.1 becomes 220x220, and its corner moves by 10 on
					// each axis.
					newWidth = cropWidth * scale;
					newHeight = cropHeight * scale;
					sWidth = newWidth - cropWidth;
					sHeight = newHeight - cropHeight;

					cropLeft = cropLeft - sWidth / 2;
					cropTop = cropTop - sHeight / 2;
					cropWidth = newWidth;
					cropHeight = newHeight;
				}

				if (cropLeft < bitmapLeft || cropTop < bitmapTop
						|| cropLeft + cropWidth > maxRight || cropTop + cropHeight > maxBottom
						|| (circleRadius > 0 && (circleRadius < minRadius || circleRadius > maxRadius))
						|| (circleRadius == 0 && (cropWidth < minCropWidth
								|| cropWidth > maxCropWidth || cropHeight < minCropHeight || cropHeight > maxCropHeight))) {
					// 超出范围则撤销本次缩放
					if (circleRadius > 0) {
						// Dividing by scale and adding the shift back restores the size and
						// position from before this step.
						circleRadius = circleRadius / scale;
						cropWidth = cropHeight = circleRadius * 2;
						cropLeft = cropLeft + sWidth;
						cropTop = cropTop + sWidth;
					} else {
						cropWidth = newWidth / scale;
						cropLeft = cropLeft + sWidth / 2;
						cropHeight = newHeight / scale;
						cropTop = cropTop + sHeight / 2;
					}
				} else {
					// The circle needs no coords update because its centre does not move.
					if (circleRadius == 0) {
						updateCoords();
					}
					if (movePicMode) { // the bitmap's limits follow the box's new size
						coords[5][2] = cropLeft + cropWidth - sourceBitmap.getWidth();
						coords[5][3] = cropTop + cropHeight - sourceBitmap.getHeight();
					}
					invalidate();
				}
				// Resetting the base spread makes the next scale relative to this event, so steps
				// compound.
				startDistance = currentDistance;
			} else {
				if (movePicMode) {
					// The picture follows the finger but must keep covering the frame. Its left
					// and top may not pass the frame's left and top, nor go below the limits in
					// coords row 5.
					deltaX = event.getX() - touchX;
					deltaY = event.getY() - touchY;
					bitmapLeft = bitmapLeft + deltaX;
					bitmapTop = bitmapTop + deltaY;
					if (bitmapLeft > cropLeft || bitmapTop > cropTop
							|| bitmapLeft < coords[5][2] || bitmapTop < coords[5][3]) {
						bitmapLeft = bitmapLeft - deltaX;
						bitmapTop = bitmapTop - deltaY;

					} else {
						// maxRight and maxBottom move with the picture, so the frame bounds stay
						// on its edges.
						maxRight += deltaX;
						maxBottom += deltaY;
						invalidate();
					}
				} else if (dragging) {
					deltaX = event.getX() - touchX;
					deltaY = event.getY() - touchY;
					cropLeft += deltaX;
					cropTop += deltaY;
					// Strict comparisons keep the frame wholly inside the picture, not touching
					// its edges; a rejected step leaves the frame where it was.
					if (cropLeft > bitmapLeft && cropTop > bitmapTop
							&& cropLeft + cropWidth < maxRight
							&& cropTop + cropHeight < maxBottom) {
						updateCoords();
						invalidate();

					} else {
						cropLeft = cropLeft - deltaX;
						cropTop = cropTop - deltaY;
					}
				} else if (touchMode > 0) {

					// The edges belonging to the chosen handle follow the finger step. Where a
					// left or top edge moves, the size changes by the opposite amount, so the far
					// edge stays fixed.
					deltaX = event.getX() - touchX;
					deltaY = event.getY() - touchY;

					switch (touchMode) {
					case 1:
						cropTop += deltaY;
						cropLeft += deltaX;
						cropWidth -= deltaX;
						cropHeight -= deltaY;
						// Each resize case refuses the whole step if the size leaves its minimum
						// and maximum or an edge leaves the bitmap bounds.
						if (cropWidth < minCropWidth || cropHeight < minCropHeight
								|| cropWidth > maxCropWidth || cropHeight > maxCropHeight
								|| cropLeft < bitmapLeft || cropTop < bitmapTop) {
							cropTop = cropTop - deltaY;
							cropLeft = cropLeft - deltaX;
							cropWidth = cropWidth + deltaX;
							cropHeight = cropHeight + deltaY;
						}
						break;

					case 2:
						cropTop += deltaY;
						cropWidth += deltaX;
						cropHeight -= deltaY;
						if (cropWidth < minCropWidth || cropHeight < minCropHeight
								|| cropWidth > maxCropWidth || cropHeight > maxCropHeight
								|| cropTop < bitmapTop || cropLeft + cropWidth > maxRight) {
							cropTop = cropTop - deltaY;
							cropWidth = cropWidth - deltaX;
							cropHeight = cropHeight + deltaY;

						}
						break;

					case 3:
						cropWidth += deltaX;
						cropHeight += deltaY;
						if (cropWidth < minCropWidth || cropHeight < minCropHeight
								|| cropWidth > maxCropWidth || cropHeight > maxCropHeight
								|| cropLeft + cropWidth > maxRight
								|| cropTop + cropHeight > maxBottom) {
							cropWidth = cropWidth - deltaX;
							cropHeight = cropHeight - deltaY;
						}
						break;

					case 4:
						cropLeft += deltaX;
						cropWidth -= deltaX;
						cropHeight += deltaY;
						if (cropWidth < minCropWidth || cropHeight < minCropHeight
								|| cropWidth > maxCropWidth || cropHeight > maxCropHeight
								|| cropLeft < bitmapLeft
								|| cropTop + cropHeight > maxBottom) {
							cropLeft = cropLeft - deltaX;
							cropWidth = cropWidth + deltaX;
							cropHeight = cropHeight - deltaY;

						}
						break;

					case 5:
						cropTop += deltaY;
						cropHeight -= deltaY;
						if (cropHeight < minCropHeight || cropHeight > maxCropHeight
								|| cropTop < bitmapTop) {
							cropTop = cropTop - deltaY;
							cropHeight = cropHeight + deltaY;

						}
						break;

					case 6:
						// A 200-wide frame with maxCropWidth 220 and a 30-pixel step would reach
						// 230, so the width goes back to 200.
						cropWidth += deltaX;
						if (cropWidth < minCropWidth || cropWidth > maxCropWidth
								|| cropLeft + cropWidth > maxRight) {
							cropWidth = cropWidth - deltaX;
						}
						break;

					case 7:
						cropHeight += deltaY;
						if (cropHeight < minCropHeight || cropHeight > maxCropHeight
								|| cropTop + cropHeight > maxBottom) {
							cropHeight = cropHeight - deltaY;
						}
						break;

					case 8:
						cropLeft += deltaX;
						cropWidth -= deltaX;
						if (cropWidth < minCropWidth || cropWidth > maxCropWidth
								|| cropLeft < bitmapLeft) {
							cropLeft = cropLeft - deltaX;
							cropWidth = cropWidth + deltaX;
						}
						break;

					}
					// Runs even after a refused step, redrawing the unchanged frame.
					updateCoords();
					invalidate();
				}
			}
			// Saving this position makes the next move's delta an increment.
			touchX = event.getX();
			touchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			touchMode = 0;
			dragging = false;
			zooming = false;
			break;

		}
		return true;
	}

	/**
	 * Takes effect at the next draw.
	 */
	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	/**
	 * Color.parseColor throws IllegalArgumentException on a string it cannot parse.
	 */
	public void setBgColor(String bgColor) {
		this.bgColor = Color.parseColor(bgColor);
	}

	public void setBorderColor(int color) {
		borderPaint.setColor(color);
	}

	public void setBorderColor(String color) {
		borderPaint.setColor(Color.parseColor(color));
	}

	/**
	 * Passing -1 leaves a limit as it was; layoutImage later clamps the values to the handle
	 * diameter and the picture size.
	 */
	public void setBorderMM(int minW, int minH, int maxW, int maxH) {
		if (minW != -1)
			this.minCropWidth = minW;
		if (minH != -1)
			this.minCropHeight = minH;
		if (maxW != -1)
			this.maxCropWidth = maxW;
		if (maxH != -1)
			this.maxCropHeight = maxH;
	}

	public void setBorderSize(int line) {
		borderPaint.setStrokeWidth(line);
	}

	/**
	 * Sets the starting frame size. layoutImage caps each side at the picture size, and a width of
	 * 0 falls back to a third of the picture.
	 */
	public void setBorderWH(int w, int h) {
		this.cropWidth = w;
		this.cropHeight = h;
	}

	/**
	 * Read by layoutImage and onTouchEvent; in this mode a one-finger move shifts the picture
	 * under a fixed frame.
	 */
	public void setMovePic(boolean value) {
		movePicMode = value;
	}

	/**
	 * Any value above zero switches to the circular frame. handleRadius is zeroed, which hides the
	 * drawn circle handles and removes the resize bands.
	 */
	public void setRadius(int value, int minRadius, int maxRadius) {
		this.circleRadius = value;
		this.minRadius = minRadius;
		this.maxRadius = maxRadius;
		handleRadius = 0;
	}

	/**
	 * Half the image width becomes handleRadius, so the touch bands match the handle image.
	 */
	public void setRoundBitmap(Bitmap handle) {
		handleBitmap = handle;
		handleRadius = handleBitmap.getWidth() / 2;
	}

	public void setRoundColor(int color) {
		handlePaint.setColor(color);
	}

	public void setRoundColor(String color) {
		handlePaint.setColor(Color.parseColor(color));
	}

	/**
	 * Also sets the touch band width, and the frame's minimum size at the next layout.
	 */
	public void setRoundSize(int value) {
		handleRadius = value;
	}

	/**
	 * Only stores the id; decoding waits for the first measure, unlike changeSource.
	 */
	public void setSource(int resId) {
		sourceResId = resId;
	}

	public void setSource(String src) {
		sourceUri = src;
	}

	/**
	 * False stops pinches and handle resizing; dragging the frame still works.
	 */
	public void setZoom(boolean value) {
		zoomEnabled = value;
	}

}
