package com.elvevik.gou.cache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's disk LRU cache. Storage and eviction are left to com.jakewharton.disklrucache's
 * DiskLruCache; this class adds getKeys, which reads the access order back from that cache's
 * journal.
 */
public final class DiskLruCache
{
	private final com.jakewharton.disklrucache.DiskLruCache cache;
	
	private DiskLruCache(com.jakewharton.disklrucache.DiskLruCache cache)
	{
		this.cache = cache;
	}
	
	public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize)
			throws IOException
	{
		return new DiskLruCache(com.jakewharton.disklrucache.DiskLruCache.open(directory, appVersion,
				valueCount, maxSize));
	}
	
	/**
	 * Returns null when the key has no readable entry.
	 */
	public Snapshot get(String key) throws IOException
	{
		com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = cache.get(key);
		return snapshot == null ? null : new Snapshot(snapshot);
	}
	
	/**
	 * Returns null while another edit of the same key is open.
	 */
	public Editor edit(String key) throws IOException
	{
		com.jakewharton.disklrucache.DiskLruCache.Editor editor = cache.edit(key);
		return editor == null ? null : new Editor(editor);
	}
	
	public boolean remove(String key) throws IOException
	{
		return cache.remove(key);
	}
	
	public void flush() throws IOException
	{
		cache.flush();
	}
	
	public void close() throws IOException
	{
		cache.close();
	}
	
	public boolean isClosed()
	{
		return cache.isClosed();
	}
	
	/**
	 * Returns the least recently used share (0 to 1) of the stored keys, oldest first. The journal
	 * logs every write (DIRTY, then CLEAN), read (READ) and removal (REMOVE) in order, and a rebuilt
	 * journal lists the entries oldest first, so replaying it into an access-ordered map gives the
	 * cache's own order, evictions included. The cache's lock is held while the journal is read so
	 * that it is not rebuilt meanwhile.
	 */
	public List<String> getKeys(float share) throws IOException
	{
		LinkedHashMap<String, Boolean> entries = new LinkedHashMap<String, Boolean>(16, 0.75F, true);
		synchronized (cache)
		{
			cache.flush();
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(
					new File(cache.getDirectory(), "journal")), "US-ASCII"));
			try
			{
				// five header lines: magic, version, app version, value count, blank
				for (int i = 0; i < 5; i++)
				{
					reader.readLine();
				}
				String line;
				while ((line = reader.readLine()) != null)
				{
					String[] parts = line.split(" ");
					if (parts.length < 2)
					{
						continue;
					}
					String key = parts[1];
					if ("REMOVE".equals(parts[0]))
					{
						entries.remove(key);
						continue;
					}
					// get moves a known key to the newest end; the value says whether it was committed
					Boolean committed = entries.get(key);
					if ("CLEAN".equals(parts[0]))
					{
						entries.put(key, Boolean.TRUE);
					}
					else if ("DIRTY".equals(parts[0]) && committed == null)
					{
						entries.put(key, Boolean.FALSE);
					}
				}
			}
			finally
			{
				reader.close();
			}
		}
		
		List<String> keys = new ArrayList<String>();
		for (Map.Entry<String, Boolean> entry : entries.entrySet())
		{
			if (entry.getValue())
			{
				keys.add(entry.getKey());
			}
		}
		return new ArrayList<String>(keys.subList(0, (int) (keys.size() * share)));
	}
	
	public static final class Snapshot
	{
		private final com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot;
		
		private Snapshot(com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot)
		{
			this.snapshot = snapshot;
		}
		
		public InputStream getInputStream(int index)
		{
			return snapshot.getInputStream(index);
		}
	}
	
	public static final class Editor
	{
		private final com.jakewharton.disklrucache.DiskLruCache.Editor editor;
		
		private Editor(com.jakewharton.disklrucache.DiskLruCache.Editor editor)
		{
			this.editor = editor;
		}
		
		public OutputStream newOutputStream(int index) throws IOException
		{
			return editor.newOutputStream(index);
		}
		
		public void commit() throws IOException
		{
			editor.commit();
		}
		
		public void abort() throws IOException
		{
			editor.abort();
		}
	}
}
