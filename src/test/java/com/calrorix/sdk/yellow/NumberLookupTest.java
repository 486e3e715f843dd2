package com.calrorix.sdk.yellow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.dialer.ProcessState;
import com.calrorix.sdk.yellow.cache.NumItemCache;
import com.calrorix.sdk.yellow.entry.NumAllInfoItem;
import com.calrorix.yellow.entry.CallerIdItem;
import com.calrorix.yellow.entry.RequestData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

import standin.YellowPageServer;

@RunWith(RobolectricTestRunner.class)
public class NumberLookupTest {
    private YellowPageServer server;

    @Before
    public void startServer() throws IOException {
        server = new YellowPageServer(18080, new File("stubs/standin/numbers.txt")).start();
    }

    @After
    public void tearDown() {
        server.stop();
        ProcessState.reset();
    }

    private static NumAllInfoItem lookUp(String number) {
        RequestData request = new RequestData.Builder().setNumber(number).setAccessNetwork(true)
                .setDataType(0).build();
        return YellowPageEngine.getInstance().getNumInfo(request);
    }

    @Test
    public void numberIsLookedUpOnTheServerThenKept() {
        NumAllInfoItem item = lookUp("4008117117");
        assertEquals("Express Delivery", item.getName());
        CallerIdItem.MarkerData marker = item.getCallerIdItem().getMarkerData();
        assertEquals("delivery", marker.getClassify());
        assertEquals(35, marker.getCounter());
        assertEquals(2, marker.getRiskLevel());

        server.stop();
        assertEquals("Express Delivery", lookUp("4008117117").getName()); // memory cache
        NumItemCache.getInstance().clearAll();
        assertEquals("Express Delivery", lookUp("4008117117").getName()); // local store
        assertNull(lookUp("075500000000"));
    }

    @Test
    public void unknownNumberGivesNull() {
        assertNull(lookUp("075512345678"));
    }
}
