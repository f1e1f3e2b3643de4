/*
 * Shows an image loaded from a URL, looking first in an in-memory map shared by all instances,
 * then in files under the app cache directory, then on the network. setImageURL either shows a
 * cached entry at once or starts a background task whose result is stored in memory and shown.
 * Every direct image setter cancels a pending task, so an older load cannot replace a newer image.
 * Downloaded bitmaps are written to disk as PNG files named by the hex hash code of the URL
 * string.
 */
package com.solralor.common.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Presents image from Url.
 */
public class CachedUrlImageView extends ImageView {
	
	/**
	 * Image cache for loaded images: the most recently used ones, up to MAX_CACHED_IMAGES.
	 */
	private static HashMap<URL, Bitmap> mImageCache;
	
	/**
	 * Counts entries, not bytes.
	 */
	private static final int MAX_CACHED_IMAGES = 32;
	
	/**
	 * Monitor for loading Url images.
	 */
	private Object mMonitor;
	
	/**
	 * Task to load image from disk or Url Connection.
	 */
	private AsyncTask<Void, Void, Bitmap> mLoadTask;
	
	/**
	 * Default image to be shown if no image could be loaded.
	 */
	private Drawable mDefaultImage;
	
	public CachedUrlImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public CachedUrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public CachedUrlImageView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		// One static cache is shared by every instance; past its size it drops the least recently
		// used image. It is created by the first instance to initialize.
		if (mImageCache == null) {
			mImageCache = new LinkedHashMap<URL, Bitmap>(16, 0.75f, true) {
				@Override
				protected boolean removeEldestEntry(Map.Entry<URL, Bitmap> eldest) {
					return size() > MAX_CACHED_IMAGES;
				}
			};
		}
		
		// cancelLoading checks this for null because the ImageView constructor can call the image
		// setters before init runs.
		mMonitor = new Object();
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		cancelLoading();
		
		super.setImageBitmap(bm);
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		cancelLoading();
		
		super.setImageDrawable(drawable);
	}
	
	@Override
	public void setImageResource(int resId) {
		cancelLoading();
		
		super.setImageResource(resId);
	}
	
	@Override
	public void setImageURI(Uri uri) {
		cancelLoading();
		
		super.setImageURI(uri);
	}
	
	/**
	 * The default is shown at once and also used later for failed loads; if it was never set,
	 * failures show nothing.
	 */
	public void setDefaultImage(Drawable defaultImage) {
		setImageDrawable(defaultImage);
		
		this.mDefaultImage = defaultImage;
	}
	
	/**
	 * containsKey tells a cached failure (null value) apart from a missing entry, and get marks
	 * the entry as recently used; nested calls re-enter the same monitor.
	 */
	public void setImageURL(URL url) {
		synchronized (mMonitor) {
			cancelLoading();
			
			if (mImageCache.containsKey(url)) {
				Bitmap image = mImageCache.get(url);
				if (image == null) {
					setImageDrawable(mDefaultImage);
				} else {
					setImageBitmap(image);
				}
			} else {
				mLoadTask = new UrlLoadingTask(url);
				mLoadTask.execute();
			}
		}
	}

	public void cancelLoading() {
		// In the layout editor no loading is done, so there is nothing to cancel.
		if (!isInEditMode() && mMonitor != null) {
			synchronized (mMonitor) {
				if (mLoadTask != null) {
					// Interrupts the background work; onCancelled closes the stream and sets the
					// flag that onPostExecute checks.
					mLoadTask.cancel(true);
					mLoadTask = null;
				}
			}
		}
	}
	
	private void onImageLoaded(URL url, Bitmap image) {
		// Failed results are cached too, so the same URL is not requested again. They show the
		// default image.
		mImageCache.put(url, image);
		
		if (image != null) {
			setImageBitmap(image);
		} else {
			setImageDrawable(mDefaultImage);
		}
	}
	
	private class UrlLoadingTask extends AsyncTask<Void, Void, Bitmap> {
		
		private URL mUrl;
		
		private InputStream urlInputStream;
		
		private boolean isCancelled = false;
		
		private UrlLoadingTask(URL url) {
			this.mUrl = url;
		}
		
		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap result = null;
			// The network is used only when no disk file exists for this URL.
			result = loadFromDisk(mUrl);
			
			if (result != null) {
				return result;
			}
			
			try {
				URLConnection con = mUrl.openConnection();
				// Lets the connection use any installed HTTP response cache.
				con.setUseCaches(true);
				urlInputStream = con.getInputStream();
				result = BitmapFactory.decodeStream(urlInputStream);
				
				// An undecodable stream returns null without writing a file, and that null is then
				// cached in memory as a failure.
				if (result == null) {
					return result;
				}
				
				// A disk copy that fails to be written leaves the decoded image as the result.
				saveToDisk(mUrl, result);
			} catch (IOException e) {
				// On a read or write error the result stays whatever was decoded, which is null if
				// decoding never finished.
				Log.d(CachedUrlImageView.class.getName(), "failed to load image from " + mUrl, e);
			} finally {
				if (urlInputStream != null) {
					try {
						urlInputStream.close();
					} catch (IOException e) {} finally {
						urlInputStream = null;
					}
				}
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			if (isCancelled) {
				return;
			}
			
			onImageLoaded(mUrl, result);
		}
		
		@Override
		protected void onCancelled() {
			isCancelled = true;
			try {
				if (urlInputStream != null) {
					try {
						urlInputStream.close();
					} catch (IOException e) {} finally {
						urlInputStream = null;
					}
				}
			} finally {
				super.onCancelled();
			}
		}
		
		private Bitmap loadFromDisk(URL url) {
			String cachePath = CachedUrlImageView.this.getContext().getCacheDir().getAbsolutePath()
			                   + "/CachedUrlImageView/";
			
			File cache = new File(cachePath);
			
			cache.mkdirs();
			
			// String.hashCode printed as unsigned hex: hash 255 gives "ff", a negative hash gives
			// eight digits.
			String filename = Integer.toHexString(url.toString().hashCode());
			
			String[] list = cache.list();
			
			for (int i = 0, l = list.length; i < l; i++) {
				if (list[i].equals(filename)) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					
					return BitmapFactory.decodeFile(cachePath + filename, options);
				}
			}
			
			return null;
		}
		
		private void saveToDisk(URL url, Bitmap image) throws IOException {
			String cachePath = CachedUrlImageView.this.getContext().getCacheDir().getAbsolutePath()
			                   + "/CachedUrlImageView/";
			
			File cache = new File(cachePath);
			
			cache.mkdirs();
			
			String filename = Integer.toHexString(url.toString().hashCode());
			
			File file = new File(cachePath, filename);
			
			FileOutputStream fOut = new FileOutputStream(file);
			
			try {
				// PNG is lossless, so the quality value 100 has no effect.
				image.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
			} finally {
				// Closing in finally releases the file even when compress throws.
				fOut.close();
			}
		}
	}
}
