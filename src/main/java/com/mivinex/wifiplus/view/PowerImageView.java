/*
 * Plays an animated image decoded as an android.graphics.Movie. setMovie sets it and restarts its
 * clock, while setMovieUrl downloads and decodes one on a new thread and hands it to setMovie on
 * the UI thread. onDraw picks the frame from the time since the first drawn frame, scales the
 * movie to fit, centres it and requests another frame, so it keeps looping while it is drawn. With
 * no usable movie it draws as a plain ImageView.
 */
package com.mivinex.wifiplus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageView that plays a GIF as a Movie, in a loop, scaled to fit the view. The movie is given
 * directly or loaded from a URL on a background thread; a null movie shows the plain image.
 */
public class PowerImageView extends ImageView {
    private static final String TAG = "PowerImageView";
    private Movie movie;
    private long movieStart;
    private String movieUrl;

    public PowerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMovie(Movie movie) {
        this.movie = movie;
        // 0 means not started: the next onDraw records the start time, so the movie begins from
        // its first frame.
        movieStart = 0;
        invalidate();
    }

    /** Loads the GIF at the URL and plays it once it is read; a later call wins. */
    public void setMovieUrl(final String url) {
        // Recorded on the calling thread so the posted result can compare against it; a load that
        // finishes after a newer call is dropped.
        movieUrl = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Movie loaded = loadMovie(url);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load (null) leaves the current movie in place.
                        if (url.equals(movieUrl) && loaded != null) {
                            setMovie(loaded);
                        }
                    }
                });
            }
        }).start();
    }

    private static Movie loadMovie(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each give up after 10 seconds; any failure is logged and
            // gives null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = new BufferedInputStream(conn.getInputStream());
            try {
                return Movie.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Throwable e) {
            Log.w(TAG, "cannot load " + url + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                // The connection is released on every path, after the inner finally has closed the
                // stream.
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero or negative size would divide by zero in the scale below.
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A reported duration of 0 becomes 1000 ms so the modulo never divides by zero; 2500 ms
        // after the start it then shows time 500.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - movieStart) % duration));
        float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        canvas.save();
        canvas.scale(scale, scale);
        // The offsets are in scaled units: for a 300x200 view and a 100x100 movie the scale is 2,
        // so x = (150 - 100) / 2 = 25 and y = 0.
        movie.draw(canvas, (getWidth() / scale - movie.width()) / 2f, (getHeight() / scale - movie.height()) / 2f);
        canvas.restore();
        // Schedules the next frame, so playback continues for as long as the view keeps being
        // drawn.
        postInvalidateOnAnimation();
    }
}
