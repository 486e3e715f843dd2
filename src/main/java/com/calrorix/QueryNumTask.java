/*
 * Wraps one lookup as a Callable so queryNum can hand it to the executor while the dictionaries
 * are still loading.
 */
package com.calrorix;

import java.util.concurrent.Callable;

final class QueryNumTask implements Callable {

	final String number;

	QueryNumTask(String number) {
		this.number = number;
	}

	@Override
	public Object call() throws Exception {
		return queryNum();
	}

	public String queryNum() {
		return NumDicManager.queryFromDics(number);
	}
}
