/*
 * Runs the dictionary manager's one-time load on its executor and, in debug builds, logs each
 * loaded dictionary name.
 */
package com.calrorix;

import java.util.Set;

final class DicLoadTask implements Runnable {
	
	@Override
	public void run() {
		NumDicManager.doInit();
		if (NumDicManager.debug) {
			StringBuilder sb = new StringBuilder();
			Set<String> keys = NumDicManager.dicMap.keySet();
			for (String key : keys) {
				sb.append("dic name = ").append(key).append("\n");
			}
			TeddyLog.debug(NumDicManager.TAG, sb.toString());
		}
	}
}
