/*
 * Checks that RequestCache merges equal lookups. The first callback registered for a request is
 * marked main and goes to the network, while later callbacks for an equal request only wait.
 * notifyResult then hands the item to the waiting callbacks and drops the cache entry.
 */
package com.calrorix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calrorix.sdk.yellow.entry.NumAllInfoItem;
import com.calrorix.sdk.yellow.query.INumCallback;
import com.calrorix.yellow.entry.RequestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestCacheTest {

    /**
     * Records only the item passed to onNumInfo, so the test can see which callbacks were
     * answered; the list and error callbacks ignore their input.
     */
    private static class Waiting extends CancellableNumCallback {
        NumAllInfoItem answer;

        @Override
        public void onNumInfo(StatusCode statusCode, NumAllInfoItem item) {
            answer = item;
        }

        @Override
        public void onNumInfoList(StatusCode statusCode, List<NumAllInfoItem> list) {
        }

        @Override
        public void onError(Throwable error) {
        }
    }

    @Test
    public void aRepeatedRequestWaitsForTheFirstOnesAnswer() {
        RequestCache cache = RequestCache.getInstance();
        RequestData first = new RequestData.Builder().setNumber("5550100").setAccessNetwork(true).build();
        // Built separately from first, so a match must come from equal content, not from the same
        // object.
        RequestData same = new RequestData.Builder().setNumber("5550100").setAccessNetwork(true).build();
        Waiting asking = new Waiting();
        Waiting waiting = new Waiting();
        cache.addCallback(first, asking);
        cache.addCallback(same, waiting);
        assertTrue(asking.isMain()); // this one goes to the network
        assertFalse(waiting.isMain());

        NumAllInfoItem answer = new NumAllInfoItem();
        cache.notifyResult(first, INumCallback.StatusCode.NORMAL, answer);
        assertTrue(waiting.answer == answer);
        // notifyResult is expected to skip the main callback and answer only the callbacks that
        // joined it.
        assertTrue(asking.answer == null);
        // Once notified, the cache no longer holds callbacks for this request.
        assertTrue(cache.get(first) == null);
    }
}
