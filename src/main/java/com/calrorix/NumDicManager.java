/*
 * Loads phone-number dictionaries from the app's files directory in the background and answers
 * location queries from them. init sets the main and extension directories and queues DicLoadTask,
 * which calls doInit. doInit makes sure the bundled main dictionary exists, reads the extension
 * limit, then loads the newest main file and up to that many extension files into dicMap, deleting
 * older files. queryNum asks the loaded dictionaries in dicMap order and returns the first
 * non-empty answer; before loading finishes, it routes the query through the executor.
 */
package com.calrorix;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.calrorix.android.contacts.common.util.FileUtil;
import com.calrorix.android.contacts.common.util.NovoFileUtil;
import com.calrorix.sdk.dic.TedDic;
import com.calrorix.sdk.safety.SafeExecutor;
import com.calrorix.sdk.yellow.util.NetEnv;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

public class NumDicManager {
	static final String TAG = "NumDicManager";
	static final boolean debug = NetEnv.DEBUG;
	private static Context appContext;
	private static int maxExtensionDics;
	private static String mainDicDir;
	private static String extensionDicDir;
	private static SafeExecutor executor;
	private static boolean initialized;
	private static boolean otaRetried;
	/**
	 * Keyed by file name in descending order and shared by main and extension files, so
	 * queryFromDics tries the highest-named file first; the synchronized wrapper locks each single
	 * call made from the loader and query threads.
	 */
	static SortedMap<String, DataStore> dicMap = Collections
			.synchronizedSortedMap(new TreeMap<String, DataStore>(Collections
					.reverseOrder()));

	/**
	 * A null context leaves everything unset. Each call rebuilds the paths and the executor and
	 * queues another DicLoadTask, but doInit returns at once after the first full load.
	 */
	public static void init(Context context) {
		if (context == null) {
			return;
		}
		appContext = context;
		mainDicDir = appContext.getFilesDir() + File.separator + "main";
		extensionDicDir = appContext.getFilesDir() + File.separator + "extension";
		executor = new SafeExecutor("NumDic");
		executor.asyncExecute(new DicLoadTask());
	}

	/**
	 * The config must be read before loadAllDics, because loadExtensionDics caps its count with
	 * maxExtensionDics.
	 */
	static void doInit() {
		if (initialized) {
			return;
		}
		long before = System.currentTimeMillis();
		String otaMainDicName = getOtaMainDicName();
		// Copies the bundled main dictionary only when an asset ending in mdic exists and a file
		// of that name is not yet in the main directory.
		if (!TextUtils.isEmpty(otaMainDicName) && !FileUtil.isFileExist(mainDicDir + File.separator + otaMainDicName)) {
			AssetVersionHelper.updateAssetFile(appContext, otaMainDicName,
					mainDicDir);
		}
		loadDicConfig();
		loadAllDics();
		initialized = true;
		TeddyLog.info(TAG, "init end. cost: " + (System.currentTimeMillis() - before));
	}

	/**
	 * Release errors are printed and ignored, so every store is released before the map is
	 * cleared.
	 */
	private static void releaseDics() {
		if (dicMap != null && dicMap.size() > 0) {
			Collection<DataStore> dics = dicMap.values();
			for (DataStore dic : dics) {
				if (dic != null) {
					try {
						dic.release();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			dicMap.clear();
		}
	}

	/**
	 * Before doInit has finished, the lookup is wrapped in QueryNumTask and given to the
	 * executor's syncExecute with a limit of 100000L; whatever comes back is cast to String.
	 */
	public static String queryNum(String number) {
		if (!initialized) {
			return (String) executor.syncExecute(new QueryNumTask(number),
					100000L);
		}
		return queryFromDics(number);
	}

	/**
	 * If no dictionary answers, the result is the value from the last dictionary asked, or "" when
	 * the map is empty. An exception is logged and the value held so far is returned.
	 */
	static String queryFromDics(String number) {
		if (debug) {
			TeddyLog.debug(TAG, "queryNum = " + number);
		}
		long before = System.currentTimeMillis();
		String location = "";
		try {
			if (dicMap != null && dicMap.size() > 0) {
				Collection<DataStore> dics = dicMap.values();
				for (DataStore dic : dics) {
					if (debug) {
						TeddyLog.debug(TAG, "query from dic = " + dic);
					}
					if (dic != null) {
						location = dic.queryData(number);
						if (!TextUtils.isEmpty(location)) {
							if (debug) {
								TeddyLog.debug(TAG, "query end. cost: " + (System.currentTimeMillis() - before));
							}
							// "d" marks a number removed from the dictionary
							if (location.equals("d")) {
								TeddyLog.debug(TAG, "query end. result is deleted");
								return "";
							}
							TeddyLog.debug(TAG, "query end. result = " + location);
							return location;
						}
					}
				}
			}
		} catch (Exception e) {
			TeddyLog.error(TAG, "queryNum failed:", e);
		}
		return location;
	}

	/**
	 * Only the first line of num_dic.cfg is read. A missing line makes readLine return null, and
	 * parseInt(null) throws NumberFormatException, so that case also reaches the fallback.
	 */
	private static void loadDicConfig() {
		InputStream is = NovoFileUtil.openLatestInputFile(appContext, "num_dic.cfg");
		if (is != null) {
			DataInputStream dis = new DataInputStream(is);
			try {
				maxExtensionDics = Integer.parseInt(dis.readLine());
				return;
			} catch (IOException | NumberFormatException e) {
				TeddyLog.error(TAG, "loadDicConfig failed.", e);
			} finally {
				try {
					dis.close();
				} catch (IOException ignored) {
				}
			}
		}
		// Fallback of 30 when the config file is absent, can't be read or holds no number.
		maxExtensionDics = 30;
	}

	/**
	 * Stores already in the map are released and cleared before reloading. An exception from any
	 * step is logged and leaves the map with whatever had loaded before it.
	 */
	private static void loadAllDics() {
		TeddyLog.debug(TAG, "Load ALL Dic");
		try {
			releaseDics();
			loadMainDics(dicMap);
			loadExtensionDics(dicMap);
			if (dicMap.size() > 1) {
				dicMap.putAll(dicMap);
			}
		} catch (Exception e) {
			TeddyLog.error(TAG, "initAllNumDicFiles failed.", e);
		}
	}

	/**
	 * If the directory holds v2.mdic and v1.mdic, v2.mdic is loaded and taken off the list, then
	 * v1.mdic is deleted. With no mdic file present, the bundled asset is copied in and loaded
	 * only if the copy succeeds.
	 */
	private static void loadMainDics(SortedMap<String, DataStore> dics) {
		ArrayList<String> filesList = FileUtil.getFilesNameByExtensionName(
				mainDicDir, "mdic");
		if (filesList != null && filesList.size() > 0) {
			// newest file name first; only the first one is loaded, the rest are deleted
			Collections.sort(filesList, Collections.reverseOrder());
			Iterator<String> iter = filesList.iterator();
			while (iter.hasNext()) {
				String filename = iter.next();
				if (!TextUtils.isEmpty(filename)) {
					loadMainDic(filename, dics);
					iter.remove();
					break;
				}
			}
			deleteDicFiles(mainDicDir, filesList);
		} else {
			String otaMainDicName = getOtaMainDicName();
			if (AssetVersionHelper.updateAssetFile(appContext,
					otaMainDicName, mainDicDir)) {
				loadMainDic(otaMainDicName, dics);
			}
		}
	}

	/**
	 * With 32 edic files and a limit of 30, the 30 highest names are loaded and the 2 lowest are
	 * deleted. A name taken off the list is never deleted, even when its load failed.
	 */
	private static void loadExtensionDics(SortedMap<String, DataStore> dics) {
		ArrayList<String> filesList = FileUtil.getFilesNameByExtensionName(
				extensionDicDir, "edic");
		if (filesList != null && filesList.size() > 0) {
			Collections.sort(filesList, Collections.reverseOrder());
			Iterator<String> iter = filesList.iterator();
			for (int i = 0; iter.hasNext() && i < maxExtensionDics; i++) {
				String filename = iter.next();
				loadExtensionDic(filename, dics);
				iter.remove();
			}
			deleteDicFiles(extensionDicDir, filesList);
		}
	}

	/**
	 * Returns the first root asset name ending in mdic, or null when there is none or listing
	 * fails.
	 */
	private static String getOtaMainDicName() {
		AssetManager am = appContext.getAssets();
		try {
			String[] assetFileList = am.list("");
			for (String filename : assetFileList) {
				if (!TextUtils.isEmpty(filename) && filename.endsWith("mdic")) {
					return filename;
				}
			}
		} catch (IOException e) {
			TeddyLog.error(TAG, "getOTAMainDic failed.", e);
		}
		return null;
	}

	/**
	 * Skipped when the file is not on disk or a dictionary of that name is already in the map.
	 */
	private static void loadMainDic(String name, SortedMap<String, DataStore> dics) {
		if (debug) {
			TeddyLog.debug(TAG, "loadMainNumDic name = " + name);
		}
		String fullname = mainDicDir + File.separator + name;
		if (FileUtil.isFileExist(fullname) && dics != null
				&& !dics.containsKey(name)) {
			try {
				TedDic dic = new TedDic();
				dic.init(appContext, fullname);
				dics.put(name, dic);
			} catch (IOException e) {
				e.printStackTrace();
				TeddyLog.error(TAG, "Skip this Mdic " + name);
				// delete the broken file and fall back to the bundled dictionary once
				if (!otaRetried) {
					// Set before the recursive loadMainDic below, so a bundled copy that also
					// fails cannot trigger another retry, and the recursion stops after one level.
					otaRetried = true;
					if (FileUtil.isFileExist(fullname)) {
						File file = new File(fullname);
						try {
							file.delete();
						} catch (Exception e1) {
							TeddyLog.debug(TAG,
									"Skip this Mdic " + name + "delete broken file exception!");
							return;
						}
						TeddyLog.debug(TAG,
								"Skip this Mdic " + name + "has been deleted!");
					}
					String otaMainDicName = getOtaMainDicName();
					if (!TextUtils.isEmpty(otaMainDicName) && appContext != null) {
						if (AssetVersionHelper.updateAssetFile(
								appContext, otaMainDicName, mainDicDir)) {
							loadMainDic(otaMainDicName, dics);
						}
					}
					TeddyLog.debug(TAG, "Retry load otamainDic "
							+ otaMainDicName);
				}
			}
		}
	}

	/**
	 * A file that fails to open is skipped and left on disk.
	 */
	private static void loadExtensionDic(String name,
			SortedMap<String, DataStore> dics) {
		if (debug) {
			TeddyLog.debug(TAG, "loadExtensionNumDic name = " + name);
		}
		String fullname = extensionDicDir + File.separator + name;
		if (FileUtil.isFileExist(fullname) && dics != null
				&& !dics.containsKey(name)) {
			try {
				TedDic dic = new TedDic();
				dic.init(appContext, fullname);
				dics.put(name, dic);
			} catch (IOException e) {
				TeddyLog.debug(TAG, "Skip this Edic");
			}
		}
	}

	/**
	 * Deletes only names that exist as regular files; a failed delete is logged and the rest still
	 * go ahead, and the list is emptied at the end.
	 */
	private static void deleteDicFiles(String parent, ArrayList<String> filenames) {
		if (filenames != null && filenames.size() > 0) {
			Iterator<String> iter = filenames.iterator();
			while (iter.hasNext()) {
				String filename = iter.next();
				if (!TextUtils.isEmpty(filename)) {
					File file = new File(parent + File.separator + filename);
					if (file.exists() && file.isFile()) {
						if (debug) {
							TeddyLog.debug(TAG, "Delete NumDic File name = "
									+ filename);
						}
						try {
							file.delete();
						} catch (Exception e) {
							TeddyLog.error(TAG, "Delete " + filename
									+ " failed.", e);
						}
					}
				}
			}
			filenames.clear();
		}
	}
}
