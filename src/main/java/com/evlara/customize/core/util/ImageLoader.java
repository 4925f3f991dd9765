package com.evlara.customize.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image URL in the background and puts it into an ImageView; a failed fetch leaves
 * the view as it was.
 */
public class ImageLoader extends AsyncTask<String, Void, Bitmap> {
    private final ImageView view;

    public ImageLoader(ImageView view) {
        this.view = view;
    }

    /**
     * Runs the fetch on the thread pool, so several images load at once.
     */
    public void load(String... urls) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, urls);
    }

    /**
     * Blocking fetch and decode; null on any failure.
     */
    public static Bitmap fetch(String url) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            if (con.getResponseCode() != 200) {
                return null;
            }
            InputStream in = con.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        return urls.length == 0 || urls[0] == null ? null : fetch(urls[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
