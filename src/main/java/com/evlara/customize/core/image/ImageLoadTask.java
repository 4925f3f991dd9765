package com.evlara.customize.core.image;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.evlara.customize.core.util.ImageLoader;

/**
 * Shows a placeholder at once, then the image of the URL when it has been fetched.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
    private final ImageView view;
    private final String url;

    public ImageLoadTask(ImageView view, String url, Bitmap placeholder) {
        this.view = view;
        this.url = url;
        view.setImageBitmap(placeholder);
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        return url == null ? null : ImageLoader.fetch(url);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
