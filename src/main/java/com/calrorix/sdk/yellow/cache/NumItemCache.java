/*
 * Process-wide LRU cache of NumAllInfoItem keyed by number string and capped at 1024 entries. Two
 * sets record which numbers passed through putIn and which through putInOnline. putIn records the
 * number even when the item is null, so isQueried can answer for numbers with no cached result.
 * When an entry leaves by eviction or removal, its number is dropped from both sets, but a
 * replacement keeps it in them.
 */
package com.calrorix.sdk.yellow.cache;

import android.text.TextUtils;
import android.util.LruCache;

import com.calrorix.sdk.yellow.entry.NumAllInfoItem;
import com.calrorix.yellow.entry.RequestData;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NumItemCache extends LruCache<String, NumAllInfoItem> {
	private static final String TAG = "NumItemCache";

    private static volatile NumItemCache instance = null;

    /**
     * These synchronized sets start with 1024 slots but are not bounded by the cache size. Numbers
     * recorded with a null item never enter the cache, so no eviction clears them; only removeItem
     * or clearAll does.
     */
    private final Set<String> queriedNumbers = Collections.synchronizedSet(new HashSet<String>(1024));
    private final Set<String> onlineNumbers = Collections.synchronizedSet(new HashSet<String>(1024));

    private NumItemCache() {
        super(1024);
    }

    public void removeItem(String key) {
    	remove(key);
    	queriedNumbers.remove(key);
    	onlineNumbers.remove(key);
    }
    
    /**
     * Uses double-checked locking, and the volatile field makes the fully built instance visible
     * to other threads.
     */
    public static NumItemCache getInstance() {
        if (instance == null) {
            synchronized (NumItemCache.class) {
                if (instance == null) {
                    instance = new NumItemCache();
                }
            }
        }
        return instance;
    }

    public void putInOnline(String key, NumAllInfoItem item) {
		if (!TextUtils.isEmpty(key)) {
			onlineNumbers.add(key);
		}
	    putIn(key, item);
    }
    
    public void putIn(String number, NumAllInfoItem item) {
    	if (!TextUtils.isEmpty(number)) {
			queriedNumbers.add(number);
		}
        if (!TextUtils.isEmpty(number) && item != null) {
            put(number, item);
        }
    }

    public void clearAll() {
    	evictAll();
    	queriedNumbers.clear();
    	onlineNumbers.clear();
    }
    
    public HashMap<String, NumAllInfoItem> getItemFromCacheByNumbers(List<RequestData> list) {
        HashMap<String, NumAllInfoItem> infoItems = new HashMap<>();
        // Numbers with no cached item are left out of the map, and each hit also marks that entry
        // as most recently used.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                String number = list.get(i).getNumber();
                NumAllInfoItem infoItem = get(number);
                if (infoItem != null) {
                    infoItems.put(number, infoItem);
                }
            }
        }
        return infoItems;
    }

    @Override
	protected void entryRemoved(boolean evicted, String key,
			NumAllInfoItem oldValue, NumAllInfoItem newValue) {
		// Routes LruCache's removal callback through a hook that subclasses can override.
		onEntryRemoved(evicted, key, oldValue, newValue);
	}

	protected void onEntryRemoved(boolean evicted, String key, NumAllInfoItem oldValue,
                                  NumAllInfoItem newValue) {
		super.entryRemoved(evicted, key, oldValue, newValue);
		// newValue is null on eviction or remove() and non-null when put() replaces an entry; only
		// the former drops the number. For example, evicting a number added by putInOnline removes
		// it from both sets.
		if (queriedNumbers.contains(key) && newValue == null) {
			queriedNumbers.remove(key);
		}
		if (onlineNumbers.contains(key) && newValue == null) {
			onlineNumbers.remove(key);
		}
	}

	/**
	 * With checkOnline true only the online set is consulted, so a number added by putIn alone
	 * yields false.
	 */
	public boolean isQueried(boolean checkOnline, String number) {
		if (checkOnline) {
			return onlineNumbers.contains(number);
		}
		return queriedNumbers.contains(number);
	}

}
