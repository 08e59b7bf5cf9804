/*
 * Drives CuterBitmap in Robolectric with native graphics. Each test writes a generated PNG whose
 * pixels encode their own coordinates, loads it through a file Uri and measures the view at a
 * fixed size. It then sends synthetic touches straight to onTouchEvent and reads the crop back
 * with getBitmap. A refused step leaves the crop unchanged, yet the next step is measured from the
 * refused touch point, not from the last accepted one.
 */
package com.example.cuter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A 340x500 view over a 300x150 source whose pixel (x, y) is rgb(x % 256, x / 256, y): the image
 * shows at (20, 175), the default box is 100x100 at (120, 200), and getBitmap's first pixel tells
 * where in the image the crop starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CuterBitmapTest {

	private static CuterBitmap view(boolean movePic, int radius) throws Exception {
		return view(300, 150, movePic, radius);
	}

	/**
	 * Blue holds y exactly only while the height stays under 256, which every source here does;
	 * only measure runs before the crop is read.
	 */
	private static CuterBitmap view(int width, int height, boolean movePic, int radius) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				source.setPixel(x, y, Color.rgb(x % 256, x / 256, y));
		File file = new File(app.getCacheDir(), "source.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			source.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		CuterBitmap view = new CuterBitmap(app);
		view.setSource(Uri.fromFile(file).toString());
		view.setMovePic(movePic);
		if (radius > 0)
			view.setRadius(radius, 20, 60);
		view.measure(MeasureSpec.makeMeasureSpec(340, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
		return view;
	}

	/** {x, y, width, height} of the crop in the image. */
	private static int[] crop(CuterBitmap view) {
		Bitmap b = view.getBitmap();
		int p = b.getPixel(0, 0);
		// Red plus 256 times green undoes the x encoding and blue is y, so rgb(100, 0, 25) reads
		// as image (100, 25).
		return new int[] {Color.red(p) + 256 * Color.green(p), Color.blue(p), b.getWidth(), b.getHeight()};
	}

	/**
	 * Builds one event with n pointers whose ids follow their order in xy. Codes such as
	 * ACTION_POINTER_2_DOWN carry the pointer index in the action itself.
	 */
	private static void touch(CuterBitmap view, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void defaultBoxDragsInsideTheImageOnly() throws Exception {
		CuterBitmap view = view(false, 0);
		assertArrayEquals(new int[] {100, 25, 100, 100}, crop(view));
		// (170, 250) is the centre of the default box (120, 200, 100x100), so the press grabs the
		// box and not a handle.
		touch(view, MotionEvent.ACTION_DOWN, 170, 250);
		touch(view, MotionEvent.ACTION_MOVE, 180, 260);
		// +10 in both axes moves the box to (130, 210) in the view, which is (110, 35) in the
		// image shown at (20, 175).
		assertArrayEquals(new int[] {110, 35, 100, 100}, crop(view));
		// the top would pass the image's top edge: the step is refused
		touch(view, MotionEvent.ACTION_MOVE, 180, 220);
		// -40 from (180, 260) would put the box top at 170, above the image top at 175.
		assertArrayEquals(new int[] {110, 35, 100, 100}, crop(view));
	}

	@Test
	public void cornerAndEdgeHandlesResizeDownToTheMinimum() throws Exception {
		CuterBitmap view = view(false, 0);
		touch(view, MotionEvent.ACTION_DOWN, 220, 300); // bottom-right corner
		touch(view, MotionEvent.ACTION_MOVE, 240, 310);
		// +20 and +10 on the corner make the box 120x110 while its top-left stays at image (100,
		// 25).
		assertArrayEquals(new int[] {100, 25, 120, 110}, crop(view));
		touch(view, MotionEvent.ACTION_MOVE, 140, 210); // 20 wide is below two handle radii
		// From the last point (240, 310) the step is -100 in each axis, which would leave 20x10,
		// so the whole step is refused.
		assertArrayEquals(new int[] {100, 25, 120, 110}, crop(view));
		touch(view, MotionEvent.ACTION_UP, 140, 210);
		// The right edge now sits at x 240. An edge handle takes only x, so the -55 in y is
		// ignored and the width becomes 135.
		touch(view, MotionEvent.ACTION_DOWN, 240, 255); // right edge
		touch(view, MotionEvent.ACTION_MOVE, 255, 200);
		assertArrayEquals(new int[] {100, 25, 135, 110}, crop(view));
	}

	@Test
	public void handlesStopAtTheMaximumSize() throws Exception {
		CuterBitmap view = view(false, 0);
		// Caps the box at 110x110 for the steps below.
		view.setBorderMM(-1, -1, 110, 110);
		touch(view, MotionEvent.ACTION_DOWN, 220, 300); // bottom-right corner
		touch(view, MotionEvent.ACTION_MOVE, 240, 310); // 120x110 is too wide
		// A corner step that breaks either limit is refused as a whole, so the height stays at 100
		// too.
		assertArrayEquals(new int[] {100, 25, 100, 100}, crop(view));
		touch(view, MotionEvent.ACTION_MOVE, 245, 315);
		// The step counts from the refused point (240, 310), so +5 and +5 give 105x105; counted
		// from the press it would be 125x115.
		assertArrayEquals(new int[] {100, 25, 105, 105}, crop(view));
		touch(view, MotionEvent.ACTION_UP, 245, 315);
		touch(view, MotionEvent.ACTION_DOWN, 120, 250); // left edge
		touch(view, MotionEvent.ACTION_MOVE, 110, 250);
		// -10 on the left edge would make the width 115, over the cap of 110.
		assertArrayEquals(new int[] {100, 25, 105, 105}, crop(view));
	}

	@Test
	public void pinchZoomsAndAStepPastTheImageIsUndone() throws Exception {
		CuterBitmap view = view(false, 0);
		touch(view, MotionEvent.ACTION_DOWN, 170, 250);
		touch(view, MotionEvent.ACTION_MOVE, 170, 230); // box top to 180, 5 below the image's
		touch(view, MotionEvent.ACTION_UP, 170, 230);
		touch(view, MotionEvent.ACTION_DOWN, 130, 230);
		// The two pointers start 80 apart, centred on the box's x of 170.
		touch(view, MotionEvent.ACTION_POINTER_2_DOWN, 130, 230, 210, 230);
		touch(view, MotionEvent.ACTION_MOVE, 120, 230, 220, 230); // x1.25 would reach 167.5
		// The distance grew from 80 to 100; a 125 box scaled about the centre (170, 230) would
		// start at 167.5, above the image top at 175.
		assertArrayEquals(new int[] {100, 5, 100, 100}, crop(view));
		touch(view, MotionEvent.ACTION_MOVE, 132.5f, 230, 207.5f, 230); // x0.75 fits
		// The ratio uses the last distance, 100, not the first, 80. So 75/100 gives a 75 box at
		// (132.5, 192.5), which truncates to image (112, 17).
		assertArrayEquals(new int[] {112, 17, 75, 75}, crop(view));
	}

	@Test
	public void circleModeGivesARoundCrop() throws Exception {
		// With radius 40 the crop is an 80 square around the same centre, image (150, 75), whose
		// colour sits at its middle. Its corners, outside the circle, are transparent.
		Bitmap round = view(false, 40).getBitmap();
		assertEquals(80, round.getWidth());
		assertEquals(0, Color.alpha(round.getPixel(0, 0)));
		assertEquals(Color.rgb(150, 0, 75), round.getPixel(40, 40));
	}

	@Test
	public void movePictureModeKeepsTheBoxCovered() throws Exception {
		CuterBitmap view = view(true, 0);
		touch(view, MotionEvent.ACTION_DOWN, 170, 250);
		touch(view, MotionEvent.ACTION_MOVE, 160, 240);
		// Here the picture moves under a fixed box: -10 puts the image at (10, 165), so the box's
		// (120, 200) lands on image (110, 35).
		assertArrayEquals(new int[] {110, 35, 100, 100}, crop(view));
		touch(view, MotionEvent.ACTION_MOVE, 360, 240); // the image's left edge would pass the box's
		// +200 from (160, 240) would put the image's left edge at 210, right of the box's 120.
		assertArrayEquals(new int[] {110, 35, 100, 100}, crop(view));
	}

	@Test
	public void pinchZoomsTheBoxInMovePictureModeAndTheLimitsFollow() throws Exception {
		CuterBitmap view = view(true, 0);
		touch(view, MotionEvent.ACTION_DOWN, 130, 250);
		touch(view, MotionEvent.ACTION_POINTER_2_DOWN, 130, 250, 210, 250);
		touch(view, MotionEvent.ACTION_MOVE, 120, 250, 220, 250); // x1.25: 125x125 at (107.5, 187.5)
		// (107.5, 187.5) less the image origin (20, 175) truncates to (87, 12).
		assertArrayEquals(new int[] {87, 12, 125, 125}, crop(view));
		touch(view, MotionEvent.ACTION_UP, 220, 250);
		touch(view, MotionEvent.ACTION_DOWN, 170, 250);
		touch(view, MotionEvent.ACTION_MOVE, 80, 250); // the image's right edge would pass the box's
		// -90 would move the image's right edge from 320 to 230, left of the box's right edge at
		// 232.5.
		assertArrayEquals(new int[] {87, 12, 125, 125}, crop(view));
		touch(view, MotionEvent.ACTION_MOVE, -5, 250); // right edges 235 and 232.5
		// Counted from the refused (80, 250), -85 leaves the image's left edge at -65, so the
		// box's 107.5 is image x 172.5, read as 172.
		assertArrayEquals(new int[] {172, 12, 125, 125}, crop(view));
		touch(view, MotionEvent.ACTION_UP, -5, 250);
		touch(view, MotionEvent.ACTION_DOWN, 130, 250);
		touch(view, MotionEvent.ACTION_POINTER_2_DOWN, 130, 250, 210, 250);
		touch(view, MotionEvent.ACTION_MOVE, 126, 250, 214, 250); // x1.1 would reach 238.75
		// 88/80 gives a 137.5 box about x 170. Its right edge at 238.75 would pass the image's at
		// 235.
		assertArrayEquals(new int[] {172, 12, 125, 125}, crop(view));
	}

	@Test
	public void aTallImageKeepsItsShapeAndTheBoxStaysOnIt() throws Exception {
		CuterBitmap view = view(100, 240, false, 0); // shown 192x460 at (74, 20)
		Bitmap b = view.getBitmap();
		int first = b.getPixel(0, 0);
		int last = b.getPixel(b.getWidth() - 1, b.getHeight() - 1);
		// Red spans the crop's source width and blue its source height. Equal spans within 1 show
		// that the square box covers a square of the source.
		assertEquals(Color.red(last) - Color.red(first), Color.blue(last) - Color.blue(first), 1);
		touch(view, MotionEvent.ACTION_DOWN, 170, 250);
		touch(view, MotionEvent.ACTION_MOVE, 240, 250); // the box would pass the image's right edge
		// The image ends at 74 + 192 = 266; moving the box 70 to the right would pass that, so the
		// crop starts at the same pixel as before.
		assertEquals(b.getPixel(0, 0), view.getBitmap().getPixel(0, 0));
	}

	@Test
	public void converTurnsTheImageAndFitsTheOldHeightToTheWidth() throws Exception {
		CuterBitmap view = view(false, 0);
		view.conver(); // 300x150 becomes 300x600 at (20, -50)
		int[] crop = crop(view);
		// image (100, 250) comes from source (125, 100)
		assertEquals(125, crop[0], 1);
		assertEquals(100, crop[1], 1);
		// The box keeps its 100 width through the turn.
		assertEquals(100, crop[2]);
	}
}
