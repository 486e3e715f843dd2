/*
 * Wraps a native trie dictionary library behind the DataStore interface. init opens the dictionary
 * file through JNI and keeps the returned handle, queryData looks keys up through that handle, and
 * release frees it. Queries made before a successful init return an empty string, and
 * RuntimeExceptions from native calls are rethrown as IOException.
 */
package com.calrorix.sdk.dic;

import android.content.Context;
import android.text.TextUtils;

import com.calrorix.DataStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Native Dictionary Query Provider
 */
public class TedDic extends DataStore
{
	/**
	 * Native handle from initDic, passed back to every later native call; it is only meaningful
	 * while opened is true.
	 */
	private long handle;
	
	static
	{
		// Loaded once during class initialization, so the native methods below resolve before any
		// instance uses them.
		System.loadLibrary("triedic");
	}
	
	@Override
	public void init(Context context, String databasePath) throws IOException
	{
		File file = new File(databasePath);
		if (!file.exists())
		{
			throw new FileNotFoundException("Dic File Not Exist");
		}
		
		// The file check runs before this flag check, so a repeated init on a file that has since
		// been deleted still throws.
		if (opened)
		{
			return;
		}
		
		try
		{
			handle = this.initDic(databasePath);
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			throw new IOException(e);
		}
		
		opened = true;
	}
	
	@Override
	public void release() throws IOException
	{
		try
		{
			this.releaseDic(handle);
			// opened is cleared only when the native release returns normally; a failure leaves it
			// true.
			opened = false;
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			throw new IOException(e);
		}

	}
	
	private static final String TAG = DataStore.class.getSimpleName();

	@Override
	public String queryData(String t9Key) throws IOException
	{
		if (!opened)
		{
			return "";
		}
		
		if (TextUtils.isEmpty(t9Key))
		{
			return "";
		}
		
		try
		{
			return this.queryDic(handle, t9Key);
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			throw new IOException(e);
		}
		
	}
	
	private native long initDic(String databasePath);
	
	private native String queryDic(long handler, String key);
	
	private native void releaseDic(long handler);
}
