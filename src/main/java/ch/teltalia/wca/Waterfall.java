/*
 * Shows a scrolling spectrogram. putData turns each interleaved complex FFT frame into power
 * values and stores them as one row of a 20-row ring, then queues a redraw on a single background
 * thread. The redraw paints all rows, oldest at the top, as coloured rectangles scaled to the
 * surface. putData and drawing are both synchronized on the view, so a frame is never painted
 * half-written. A touch passes its scaled x position to the registered frequency listener.
 */
package ch.teltalia.wca;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import ch.teltalia.wca.demodulator.FFTListener;
import ch.teltalia.wca.ioc.IoC;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class Waterfall extends SurfaceView implements SurfaceHolder.Callback,
		FFTListener, Runnable {

	private static final int COLS = 512;
	private static final int ROWS = 20;
	/**
	 * A single thread runs queued redraws one at a time and in order, so two of them never paint
	 * the surface at once.
	 */
	private Executor executor = Executors.newSingleThreadScheduledExecutor();
	private Logger logger = IoC.resolve(Logger.class);
	private double[][] data;
	/**
	 * Index of the row the next frame overwrites, which is also the oldest stored row.
	 */
	private int current = 0;
	private FrequencyListener listener;

	public Waterfall(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		data = new double[ROWS][COLS];
		getHolder().addCallback(this);
	}

	public Waterfall(Context context, AttributeSet attrs) {
		super(context, attrs);
		data = new double[ROWS][COLS];
		getHolder().addCallback(this);
	}

	public Waterfall(Context context) {
		super(context);
		data = new double[ROWS][COLS];
		getHolder().addCallback(this);
	}

	@Override
	public void run() {
		Canvas c = getHolder().lockCanvas();
		// Without a surface, before it is created or after it is destroyed, there is no canvas.
		if (c != null) {
			drawWaterfall(c);
			getHolder().unlockCanvasAndPost(c);
		}
	}

	public void startDrawing() {
		logger.info("Zeichne Wasserfall");
		executor.execute(this);
	}

	public synchronized void putData(double[] fft) {
		// fft holds re/im pairs, so it needs at least 2 * COLS values; pos 511 reads indexes 1022
		// and 1023.
		double[] dest = data[current];
		for (int pos = 0; pos < dest.length; pos++) {
			double re = fft[pos * 2];
			double im = fft[pos * 2 + 1];
			// Squared magnitude with no square root: re 3 and im 4 give 25.
			dest[pos] = re * re + im * im;
		}
		current++;
		// After row 19 the index wraps to 0, so the oldest row is reused.
		if (current >= ROWS) {
			current = 0;
		}
		startDrawing();
	}

	private synchronized void drawWaterfall(Canvas c) {
		// Cells stretch to fill the canvas: a 1024-pixel width gives dx 2.
		float dx = c.getWidth() / (float) COLS;
		float dy = c.getHeight() / (float) ROWS;

		Paint p = new Paint();

		// Starting at current draws the oldest row first; with current 3 the rows go 3..19 then
		// 0..2, so the newest frame ends at the bottom.
		int t = current;
		for (int y = 0; y < ROWS; y++) {
			for (int x = 0; x < COLS; x++) {
				p.setColor(calcColor(data[t][x]));
				c.drawRect(dx * x, dy * y, dx * (x + 1), dy * (y + 1), p);
			}
			t++;
			if (t >= ROWS) {
				t = 0;
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Repaints the stored rows when the size or format changes, without waiting for new data.
		executor.execute(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			double x = event.getX();
			x *= 3.44;
			// Touches before a listener is set do nothing, yet returning true still consumes them.
			if (listener != null) {
				listener.setFrequency(x);
			}
		}
		return true;
	}

	public void setFrequencyListener(FrequencyListener listener) {
		this.listener = listener;
	}

	/**
	 * Blue grows fastest: value 10 gives r 80, g 20, b 200. Each channel stops at 255.
	 */
	private static int calcColor(double value) {
		int r = Math.min(255, (int) (value * 8));
		int g = Math.min(255, (int) (value * 2));
		int b = Math.min(255, (int) (value * 20));
		return Color.rgb(r, g, b);
	}
}
