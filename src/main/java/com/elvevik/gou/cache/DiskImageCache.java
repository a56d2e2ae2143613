/*
 * Persists CachedBitmaps in a DiskLruCache under directory/name, each entry storing a 4-byte level
 * followed by the compressed image. The cache opens lazily: ensureCache either opens it on the
 * calling thread or starts a thread running InitCacheRunnable. Blocking callers wait on lock until
 * openCache publishes the result and calls notifyAll. Each operation takes the diskCache reference
 * under lock and does its I/O outside it. Once closeCache has run, closed stays true and
 * ensureCache refuses to reopen, so operations that go through it return null or false.
 */
package com.elvevik.gou.cache;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

public class DiskImageCache extends BaseEntry
{
	protected static final Logger log = LoggerFactory.getLogger("cache");
	
	private DiskLruCache diskCache;
	private boolean initialized = false;
	/**
	 * True while an open is running, so other callers neither start a second open nor, when
	 * blocking, go on before it ends.
	 */
	private boolean initializing = false;
	/**
	 * Set only by closeCache and never cleared.
	 */
	private boolean closed = false;
	/**
	 * Guards the flags and diskCache, and is the monitor that blocking callers wait on while the
	 * cache opens.
	 */
	private final Object lock = new Object();
	
	protected String directory;
	
	public DiskImageCache(String directory, String cacheName)
	{
		// 2097152 is 2 * 1024 * 1024; openCache passes size() as the DiskLruCache limit.
		super(cacheName, 2097152L);
		this.directory = directory;
	}
	
	/**
	 * Returns whether the cache is open now. With block=false, it only starts a background open
	 * when none is running. With block=true, it opens inline, or, if another open is running,
	 * waits on lock. Waiting releases the monitor so openCache can finish, and the outcome is then
	 * reported. An empty directory path leaves the cache unopened and returns false. Callers
	 * already hold lock, which is fine because the monitor is reentrant.
	 */
	private boolean ensureCache(boolean block)
	{
		synchronized (lock)
		{
			if (closed)
			{
				return false;
			}
			if (!initialized && isEnabled())
			{
				if (!initializing)
				{
					String path = getCacheDirPath();
					if (!TextUtils.isEmpty(path))
					{
						initializing = true;
						if (block)
						{
							openCache(path);
						}
						else
						{
							new Thread(new InitCacheRunnable(DiskImageCache.this, path)).start();
						}
					}
				}
				else if (block)
				{
					try
					{
						lock.wait();
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
			return initialized;
		}
	}
	
	/**
	 * Deletes everything under dirName except files named journal, recursing into subdirectories
	 * before deleting them; dirName itself is kept. A subdirectory that still holds a journal file
	 * cannot be deleted and stays.
	 */
	private void deleteRecursive(String dirName) throws IOException
	{
		File dir = new File(dirName);
		if (dir.exists())
		{
			File[] files = dir.listFiles();
			if (files != null)
			{
				for (final File file : files)
				{
					if (file.isDirectory())
					{
						deleteRecursive(file.getAbsolutePath());
					}
					
					if (!file.getName().equals("journal"))
					{
						file.delete();
					}
				}
			}
		}
	}
	
	/**
	 * When it runs from the background thread, it opens outside the lock so other callers are not
	 * held during disk I/O. It creates the directory if needed and uses app version 1 with one
	 * value per entry. A failure is logged and leaves initialized false, so the next ensureCache
	 * call tries again. The final block publishes the cache, clears initializing and wakes every
	 * waiter.
	 */
	final void openCache(String path)
	{
		long start = System.currentTimeMillis();
		DiskLruCache tmpDiskCache = null;
		try
		{
			File file = new File(path);
			if (!file.exists())
			{
				file.mkdirs();
			}
			
			tmpDiskCache = DiskLruCache.open(file, 1, 1, size());
			log.debug("image cache init，cache name：" + this.getName() + " " + file.getParent() + " time: "
					+ (System.currentTimeMillis() - start));
		}
		catch (Exception e)
		{
			log.exception("init disk cache error", e);
		}
		
		synchronized (lock)
		{
			if (tmpDiskCache != null)
			{
				initialized = true;
				diskCache = tmpDiskCache;
			}
			else
			{
				initialized = false;
			}
			initializing = false;
			lock.notifyAll();
		}
	}
	
	/**
	 * Detaches the cache under lock and closes it outside the lock. If the cache never opened, it
	 * returns early, closed stays false, and a later ensureCache may still open it.
	 */
	private void closeCache()
	{
		DiskLruCache tmpLruCache = null;
		synchronized (lock)
		{
			if (!initialized)
			{
				return;
			}
			tmpLruCache = diskCache;
			diskCache = null;
			initialized = false;
			closed = true;
		}
		
		if (tmpLruCache != null && !tmpLruCache.isClosed())
		{
			try
			{
				tmpLruCache.close();
			}
			catch (IOException e)
			{
				log.exception("closeCache error", e);
			}
		}
	}
	
	/**
	 * Does not wait for opening: if the cache is not open yet, it starts a background open and
	 * skips this flush.
	 */
	private void flushCache()
	{
		if (isEnabled())
		{
			DiskLruCache tmpLruCache = null;
			synchronized (lock)
			{
				if (!ensureCache(false))
				{
					return;
				}
				tmpLruCache = diskCache;
			}
			
			if (tmpLruCache != null)
			{
				try
				{
					tmpLruCache.flush();
				}
				catch (IOException e)
				{
					log.exception("flush error", e);
				}
			}
		}
	}
	
	/**
	 * Writes only new entries: an existing key is left as it is and null is returned. Also returns
	 * null if the cache cannot open, the bitmap or url is empty, or I/O fails; otherwise returns
	 * bmp.
	 */
	public CachedBitmap putBitmap(String url, CachedBitmap bmp)
	{
		if (isEnabled() && (bmp.getBitmap() != null) && !TextUtils.isEmpty(url))
		{
			DiskLruCache lrudisk = null;
			synchronized (lock)
			{
				if (!ensureCache(true))
				{
					return null;
				}
				lrudisk = this.diskCache;
			}
			
			if (lrudisk == null)
			{
				return null;
			}
			
			OutputStream out = null;
			DiskLruCache.Editor editor = null;
			try
			{
				DiskLruCache.Snapshot snapshot = lrudisk.get(url);
				if (snapshot != null)
				{
					// Only the entry's existence matters, so its stream is closed at once.
					snapshot.getInputStream(0).close();
					return null;
				}
				else
				{
					// edit gives null while another edit of the key is open; then nothing is
					// written, but bmp is still returned.
					editor = lrudisk.edit(url);
					Bitmap image = bmp.getBitmap();
					if (image != null && editor != null)
					{
						out = editor.newOutputStream(0);
						// Entry layout is a 4-byte level from CacheUtil.intToBytes followed by the
						// image; getBitmapFromDisk reads them back in that order.
						out
								.write(CacheUtil.intToBytes(bmp.getLevel()));
						// Bitmaps with alpha go to PNG, which ignores quality, to keep
						// transparency; the rest go to JPEG at quality 70.
						image.compress(image.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 70,
								out);
						editor.commit();
						// Cleared after commit so the finally block does not abort a committed
						// edit.
						editor = null;
						out.close();
						snapshot = lrudisk.get(url);
						if (snapshot != null)
						{
							snapshot.getInputStream(0).close();
						}
					}
					log.debug("has put the image to level2");
					return bmp;
				}
			}
			catch (IOException e)
			{
				log.exception("addBitmapToCache error", e);
				return null;
			}
			catch (Exception e)
			{
				log.exception("addBitmapToCache error", e);
				return null;
			}
			finally
			{
				// Aborts any edit left open by an exception, discarding the partial entry.
				if (editor != null)
				{
					try
					{
						editor.abort();
					}
					catch (Exception e)
					{
					}
				}
				if (out != null)
				{
					try
					{
						out.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}
		return null;
	}
	
	@Override
	public Object get(Object key)
	{
		return getBitmapFromDisk((String) key);
	}
	
	@Override
	public Object put(Object key, Object value)
	{
		return putBitmap((String) key, (CachedBitmap) value);
	}
	
	/**
	 * Blocks until the cache is open and returns null if it cannot open.
	 */
	public List<String> listKeys(float size) throws IOException
	{
		DiskLruCache lrudisk = null;
		synchronized (lock)
		{
			if (!ensureCache(true))
			{
				return null;
			}
			lrudisk = diskCache;
		}
		if (lrudisk == null)
		{
			return null;
		}
		
		return lrudisk.getKeys(size);
	}
	
	/**
	 * Non-blocking: if the cache is not open yet, the removal is skipped and a background open
	 * starts.
	 */
	@Override
	public void remove(String url)
	{
		DiskLruCache lrudisk = null;
		synchronized (lock)
		{
			if (!ensureCache(false))
			{
				return;
			}
			lrudisk = diskCache;
		}
		if (lrudisk == null)
		{
			return;
		}
		
		try
		{
			lrudisk.remove(url);
		}
		catch (Exception e)
		{
			log.exception("remove item error", e);
		}
	}
	
	/**
	 * Blocks for opening, then reads the 4-byte level header and decodes the remaining bytes as
	 * the image. A missing key or an IOException returns null.
	 */
	public CachedBitmap getBitmapFromDisk(String url)
	{
		if (isEnabled())
		{
			DiskLruCache lrudisk = null;
			synchronized (lock)
			{
				if (!ensureCache(true))
				{
					return null;
				}
				lrudisk = diskCache;
			}
			if (lrudisk == null)
			{
				return null;
			}
			
			InputStream in = null;
			try
			{
				DiskLruCache.Snapshot snapshot = lrudisk.get(url);
				if (snapshot != null)
				{
					in = snapshot.getInputStream(0);
				}
				if (in != null)
				{
					final CachedBitmap b = new CachedBitmap();
					final byte[] level = new byte[4];
					in.read(level, 0, 4);
					b.setLevel(CacheUtil.bytesToInt(level));
					b.setBitmap(CacheUtil.decodeStream(in));
					return b;
				}
			}
			catch (IOException e)
			{
				log.exception("getBitmapFromDiskCache error", e);
			}
			finally
			{
				if (in != null)
				{
					try
					{
						in.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}
		return null;
	}
	
	@Override
	public boolean contains(Object key)
	{
		return containsKey((String) key);
	}
	
	/**
	 * Tests existence by opening a snapshot and closing its stream at once; any error counts as
	 * absent.
	 */
	public boolean containsKey(String key)
	{
		if (isEnabled())
		{
			DiskLruCache lrudisk = null;
			synchronized (lock)
			{
				if (!ensureCache(true))
				{
					return false;
				}
				lrudisk = diskCache;
			}
			if (lrudisk != null)
			{
				try
				{
					DiskLruCache.Snapshot snapshot = lrudisk.get(key);
					if (snapshot != null)
					{
						snapshot.getInputStream(0).close();
						return true;
					}
					return false;
				}
				catch (Exception e)
				{
					log.exception("image lrudiskcache error", e);
				}
			}
		}
		return false;
	}
	
	/**
	 * Posts OpenCacheRunnable to the main thread; that runnable executes a CloseTask, which runs
	 * closeCache on a background thread.
	 */
	public void initCacheAsync()
	{
		AppUtils.runOnMainThread(new OpenCacheRunnable(DiskImageCache.this));
	}
	
	class CloseTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			closeCache();
			return null;
		}
	}
	
	/**
	 * Runs flushCache on an AsyncTask background thread.
	 */
	public void flushAsync()
	{
		new FlushTask().execute();
	}
	
	private class FlushTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			flushCache();
			return null;
		}
	}
	
	/**
	 * Fills directory from the overridable getDefaultDirectory when it is empty, then returns
	 * directory/name, or null if it is still empty.
	 */
	public String getCacheDirPath()
	{
		if (TextUtils.isEmpty(directory))
		{
			directory = getDefaultDirectory();
		}
		return TextUtils.isEmpty(directory) ? null : directory + File.separator + getName();
	}
	
	protected String getDefaultDirectory()
	{
		return directory;
	}
	
	/**
	 * A subclass returning false stops the cache from ever opening, so reads, writes and clear do
	 * nothing.
	 */
	protected boolean isEnabled()
	{
		return true;
	}
	
	/**
	 * Only starts a background open if needed and returns without waiting; flushAsync is what
	 * flushes written data.
	 */
	public void flush()
	{
		ensureCache(false);
	}
	
	/**
	 * Deletes the files directly on disk, keeping journal files, without going through
	 * DiskLruCache.
	 */
	@Override
	public void clear()
	{
		if (isEnabled())
		{
			try
			{
				String cacheDir = getCacheDirPath();
				if (!TextUtils.isEmpty(cacheDir))
				{
					deleteRecursive(cacheDir);
				}
			}
			catch (Exception e)
			{
				log.exception("clear diskcache error", e);
			}
		}
	}
}
