package com.rentato.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Fetches an image off the main thread and shows it in the view on the main thread. The view is
 * tagged with the URL it last asked for, so a recycled list row shows only its own image. A URL that
 * fails leaves the view as it is.
 */
public class ImageDownloader {

	public static void download(String url, ImageView imageView) {
		imageView.setTag(url);
		// The pool, not AsyncTask's serial executor, so images do not queue behind WebApi tasks.
		new BitmapDownloaderTask(url, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static class BitmapDownloaderTask extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final ImageView imageView;

		BitmapDownloaderTask(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				byte[] data = NetworkUtil.postFileDownload(url, null);
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if(bitmap != null && url.equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
