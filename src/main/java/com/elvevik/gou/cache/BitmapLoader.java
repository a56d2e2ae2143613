/*
 * Downloads one image over HTTP, decodes it and wraps it in a CachedBitmap, running as a
 * TaskCallable whose execute() ends in obtainImage. obtainImage keeps two loaders from downloading
 * the same URL at once through a shared set. downloadBitmap builds and sends the request, and
 * decodeStream decodes the body either from an in-memory buffer or, for large bodies, from a temp
 * file. Progress and completion go to the optional ImageListener given through setListener, and
 * the inherited cancelled flag is checked while the body streams in.
 */
package com.elvevik.gou.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.util.ByteArrayBuffer;

import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.ImageUrlResizer;
import com.elvevik.gou.http.DefaultHttpExecutor;
import com.elvevik.gou.http.HttpExecutor;
import com.elvevik.gou.http.HttpRequest;
import com.elvevik.gou.http.HttpResponse2;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

public class BitmapLoader extends TaskCallable
{
	private static final Logger log = LoggerFactory.getLogger("cache");
	
	/**
	 * URLs being downloaded right now by any loader; shared by all instances and wrapped in a
	 * synchronized set so concurrent tasks can add and remove entries.
	 */
	private static Set<String> runningUrls = Collections.synchronizedSet(new HashSet<String>());
	
	private Context context;
	private String url = null;
	String key;
	private ImageCallback transform;
	private ImageLoader.ImageListener listener;
	
	public BitmapLoader(Context context, String url, String key, ImageCallback transform)
	{
		this.context = context;
		this.url = url;
		this.key = key;
		this.transform = transform;
	}
	
	private void notifyProgress(int percent)
	{
		if (listener != null)
		{
			listener.onProgress(percent);
		}
	}
	
	/**
	 * Copies the body to output in 8 KB chunks and reports count*100/total, so 4096 of 16384 bytes
	 * reports 25. It is only called when total exceeds the screen threshold, so total is positive
	 * here. A cancel throws TaskException out of the loop. The file stream is closed in finally,
	 * but the input stream is left to the caller.
	 */
	private boolean writeStreamToFile(final InputStream is, final long total, final File output) throws TaskException, Exception
	{
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(output);
			long count = 0;
			int read;
			final byte[] buffer = new byte[8192];
			while ((read = is.read(buffer)) != -1)
			{
				fos.write(buffer, 0, read);
				
				if (cancelled)
				{
					throwIfCancelled();
					break;
				}
				count += read;
				// publishing the progress....
				int progress = (int)(count * 100 / total);
				notifyProgress(progress);
			}
			
			notifyProgress(100);
			if (listener != null)
			{
				listener.onFinished(false);
			}
			
			return true;
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * Buffers the whole body in memory, presizing to total or to 4096 when the length is zero or
	 * negative. Progress uses that substituted total. Unlike writeStreamToFile, it closes the
	 * input stream itself.
	 */
	private byte[] readStream(long total, final InputStream is) throws IOException, TaskException
	{
		int count = 0;
		if (total <= 0)
		{
			total = 4096L;
		}
		final ByteArrayBuffer output = new ByteArrayBuffer((int)total);
		try
		{
			byte[] buffer = new byte[4096];
			int length;
			while ((length = is.read(buffer)) != -1)
			{
				output.append(buffer, 0, length);
				// If we're cancelled, stop the loop
				if (cancelled)
				{
					throwIfCancelled();
					break;
				}
				count += length;
				// publishing the progress....
				int progress = (int)(count * 100 / total);
				notifyProgress(progress);
			}
			
			notifyProgress(100);
			if (listener != null)
			{
				listener.onFinished(false);
			}
			
			return output.toByteArray();
		}
		finally
		{
			is.close();
		}
	}
	
	/**
	 * Two-pass decode: the first pass only reads dimensions into options, CacheUtil picks a sample
	 * size from them, and the second pass decodes at that reduced size.
	 */
	private Bitmap decodeSampledFile(String pathName)
	{
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		
		// Calculate inSampleSize
		options.inSampleSize = CacheUtil.calculateInSampleSize(options);
		
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathName, options);
	}
	
	/**
	 * Logs and throws so the read loops stop; decodeStream catches the TaskException and returns
	 * null.
	 */
	private void throwIfCancelled() throws TaskException
	{
		log.error("has cancel the runing task：" + url);
		throw new TaskException();
	}
	
	/**
	 * Picks the decode path by comparing the body size with screen pixels times 4. On a 1080x1920
	 * screen the limit is 8,294,400 bytes, so a 2 MB body is buffered in memory, while a 10 MB
	 * body goes to a temp file and is sample-decoded. Returns null on cancellation or any error,
	 * and deletes the temp file in both cases.
	 */
	public Bitmap decodeStream(String url, InputStream is, long total)
	{
		File temp = null;
		try
		{
			if (total <= AppUtils.getScreenHeight(AppUtils.getAppContext())
					* AppUtils.getScreenWidth(AppUtils.getAppContext()) * 4L)
			{
				byte[] bytes = readStream(total, is);
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
			// 读取到临时文件，不占用内存，用于解码大图片
			temp = new File(AppUtils.getAppContext().getCacheDir(), CacheUtil.md5(url));
			// The temp file is named by the md5 of the URL inside the app cache dir and is deleted
			// once decoded.
			writeStreamToFile(is, total, temp);
			Bitmap b = null;
			if (temp.exists())
			{
				b = decodeSampledFile(temp.getAbsolutePath());
				temp.delete();
			}
			else
			{
				log.error("decode bitmap from temp file error");
			}
			log.debug("decode bitmap from temp file");
			return b;
		}
		catch (TaskException e)
		{
			log.error("task is canceled，task url：[" + this.url + "]");
		}
		catch (Exception e)
		{
			log.exception("decode bitmap from network error", e);
			if (temp != null && temp.exists())
			{
				temp.delete();
			}
			return null;
		}
		
		if (temp != null && temp.exists())
		{
			temp.delete();
		}
		return null;
	}
	
	@Override
	protected Object execute()
	{
		return getCachedResult();
	}
	
	protected CachedBitmap getCachedResult()
	{
		return obtainImage(url);
	}
	
	/**
	 * If add fails, another call is already downloading this URL. This call then returns null and,
	 * after 100 ms on the main thread, submits a LoadTask whose callable reads through
	 * ImageLoader.getCachedImage instead of this loader.
	 */
	public CachedBitmap obtainImage(String url)
	{
		final long start = System.currentTimeMillis();
		boolean added = false;
		try
		{
			if (!runningUrls.add(url))
			{
				ImageLoader.LoadTask newTask = new ImageLoader.LoadTask(this.context, this.key, url, listener,
						CachePriority.getPriority(this.context), new BitmapFetchCallable(this, url), this.transform);
				AppUtils.runOnMainThreadDelayed(new DelayedRetryRunnable(this, newTask), 100L);
				log.error("task is running，post delay 100ms");
				return null;
			}
			// Records ownership so that finally removes the URL only when this call added it; the
			// duplicate path must not clear another call's entry.
			added = true;
			Bitmap getBitmap = downloadBitmap(url);
			if (System.currentTimeMillis() - start > 1000)
			{
				log.error("[time]obtain image from network time：" + (System.currentTimeMillis() - start) + " url："
						+ url);
			}
			
			if (getBitmap != null)
			{
				CachedBitmap image = null;
				// When a transform is given, its result replaces the downloaded bitmap before
				// wrapping.
				if (this.transform != null)
				{
					image = new CachedBitmap(transform.transform(getBitmap));
				}
				else
				{
					image = new CachedBitmap(getBitmap);
				}
				return image;
			}
			else
			{
				log.error("can't load image from network，" + url);
			}
		}
		catch (OutOfMemoryError error)
		{
			// On out-of-memory, all memory caches are cleared and null is returned.
			CacheManager.clearMemoryAll();
			log.exception("Warning! out of memory", error);
		}
		finally
		{
			if (added)
			{
				runningUrls.remove(url);
			}
		}
		return null;
	}
	
	public void setListener(ImageLoader.ImageListener mListener)
	{
		this.listener = mListener;
	}
	
	/**
	 * Returns null on a missing response, a non-200 status or any exception. decodeStream gets the
	 * scheme-fixed imgUrl, which it uses for the temp file name, while the request uses the
	 * resized and parameterized URL.
	 */
	public Bitmap downloadBitmap(String imgUrl)
	{
		InputStream is = null;
		Bitmap getBitmap = null;
		HttpExecutor httpExecutor = null;
		if (!imgUrl.startsWith("http://") && !imgUrl.startsWith("https://"))
		{
			imgUrl = "http://" + imgUrl;
		}
		String requestUrl = AppUtils.applyImageParams(ImageUrlResizer.resizeImageUrl(imgUrl, this.key));
		try
		{
			if (listener != null)
			{
				listener.onStart();
			}
			HttpRequest req = new HttpRequest(requestUrl);
			req.setTimeout(0);
			httpExecutor = new DefaultHttpExecutor();
			HttpResponse2 response = httpExecutor.execute(context, req);
			if (response == null)
			{
				if (listener != null)
				{
					listener.onFinished(false);
				}
				return null;
			}
			
			int statusCode = response.getStatusCode();
			if (statusCode != 200)
			{
				log.error("connect server success，but receive errorcode，errorcode[" + statusCode + "]，url["
						+ req.getUrl() + "]");
				return getBitmap;
			}
			
			// A non-positive length never exceeds the screen threshold, so it always takes the
			// in-memory path.
			long total = (int) response.getContentLength();
			is = response.getStream();
			getBitmap = decodeStream(imgUrl, is, total);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		catch (OutOfMemoryError error)
		{
			CacheManager.clearMemoryAll();
			System.gc();
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (Exception e)
				{
				}
			}
			// The executor is cancelled on every path, after the stream is closed.
			if (httpExecutor != null)
			{
				httpExecutor.cancel();
			}
		}
		return getBitmap;
	}
	
}
