package com.lanviza.byapps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Image view that plays an animated GIF from its bytes: setBytes hands the file over and
 * startAnimation decodes it and starts it. Both may be called off the UI thread; the view itself
 * changes only on the UI thread. Bytes that cannot be decoded throw an IOException.
 */
@SuppressWarnings("deprecation")
public class GifImageView extends ImageView {

	private byte[] bytes;
	private Movie movie;
	private long movieStart;

	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public void startAnimation() throws IOException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// Android P and later decode the GIF into an AnimatedImageDrawable.
			post(new GifStartRunnable(this, ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes)))));
		} else {
			// Earlier versions draw the frames of a Movie themselves in onDraw.
			Movie decoded = Movie.decodeByteArray(bytes, 0, bytes.length);
			if (decoded == null) {
				throw new IOException("GIF not decoded");
			}
			movie = decoded;
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			super.onDraw(canvas);
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = movie.duration();
		movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);

		float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
		canvas.save();
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		invalidate();
	}
}
