/*
 * Tests the location helpers. AreaCodeLocation maps Chinese province and city names to area codes
 * and back, and CityCodeMap indices must agree with the ProvinceUtils tables. Other tests cover
 * the Indian mobile prefix lookup and NumberRegionLookup, JumpUrl adding coordinates to links from
 * a callback or from the device's last fix, and conversions between WGS-84, GCJ-02 and BD-09
 * coordinates.
 */
package com.calrorix.sdk.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Pair;

import com.android.dialer.ProcessState;
import com.calrorix.CityCodeMap;
import com.calrorix.NumberRegionLookup;
import com.calrorix.android.contacts.common.url.ILocationParamCallback;
import com.calrorix.android.contacts.common.url.JumpUrl;
import com.calrorix.android.contacts.common.url.LocationInfo;
import com.calrorix.sdk.yellow.util.ProvinceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @After
    public void tearDown() {
        ProcessState.reset();
    }

    @Test
    public void areaCodesAndPlacesOfChina() {
        // Names match with or without suffixes such as 省, 市 or 自治区. For municipalities the city
        // may be empty or null.
        assertEquals("0571", AreaCodeLocation.getAreaCode("浙江省", "杭州市"));
        assertEquals("0773", AreaCodeLocation.getAreaCode("广西壮族自治区", "桂林市"));
        assertEquals("0482", AreaCodeLocation.getAreaCode("内蒙古自治区", "兴安盟"));
        assertEquals("010", AreaCodeLocation.getAreaCode("北京市", ""));
        assertEquals("021", AreaCodeLocation.getAreaCode("上海", null));
        assertEquals("023", AreaCodeLocation.getAreaCode("重庆市", ""));
        // An unknown city, a province given without a city, or an empty province all give null.
        assertNull(AreaCodeLocation.getAreaCode("浙江省", "纽约"));
        assertNull(AreaCodeLocation.getAreaCode("浙江省", ""));
        assertNull(AreaCodeLocation.getAreaCode("", "杭州"));

        // lookupPhone reads the area-code prefix, three or four digits long: "057188001234" starts
        // with 0571, which gives (浙江, 杭州).
        assertEquals(Pair.create("浙江", "杭州"), AreaCodeLocation.lookupPhone("057188001234"));
        assertEquals(Pair.create("广东", "广州"), AreaCodeLocation.lookupPhone("02088001234"));
        // The shared code 029 gives a combined city name.
        assertEquals(Pair.create("陕西", "西安/咸阳"), AreaCodeLocation.lookupPhone("02988001234"));
        assertEquals(Pair.create("陕西", "商洛"), AreaCodeLocation.lookupPhone("09148001234"));
        assertEquals(Pair.create("湖北", "襄阳"), AreaCodeLocation.lookupPhone("07108800123"));
        assertEquals(Pair.create("云南", "西双版纳"), AreaCodeLocation.lookupPhone("06918800123"));
        assertEquals("0710", AreaCodeLocation.getAreaCode("湖北省", "襄阳市"));
        // The city is looked up within the given province, so a city under the wrong province
        // gives null.
        assertNull(AreaCodeLocation.getAreaCode("海南省", "襄阳市"));
        // A mobile number has no area code and gives null.
        assertNull(AreaCodeLocation.lookupPhone("13800138000"));
    }

    @Test
    public void everyIndexOfTheCityCodeMapNamesACityWithThatCode() {
        CityCodeMap codes = new CityCodeMap();
        for (int i = 0; i < codes.size(); i++) {
            // Each key packs province * 32 + city slot, and slot 31 counts toward the next
            // province. For example, key 65 gives province 2, slot 1, while key 95 gives province
            // 3, slot 31.
            int province = codes.keyAt(i) / 32 + (codes.keyAt(i) % 32 == 31 ? 1 : 0);
            String city = ProvinceUtils.CITIES[province][codes.keyAt(i) % 32];
            assertNotNull("index " + codes.keyAt(i), city);
            // Values are stored without the leading zero, so "0" is added before comparing.
            assertEquals(city, "0" + codes.valueAt(i),
                    AreaCodeLocation.getAreaCode(ProvinceUtils.ALL[province], city));
        }
    }

    @Test
    public void indianStatesAndRegionCodes() {
        // The app's start (TedSdk.initialize with INIT_LOCATION) has copied the segment data.
        assertEquals("Delhi, New Delhi", IndianHomeLocation.get("9810012345"));
        assertEquals("Uttar Pradesh", IndianHomeLocation.get("9415012345"));
        // An unknown prefix, empty input, a number too short to match, and a number written with
        // +91 all give an empty string.
        assertEquals("", IndianHomeLocation.get("9999012345"));
        assertEquals("", IndianHomeLocation.get(""));
        assertEquals("", IndianHomeLocation.get("981"));
        assertEquals("", IndianHomeLocation.get("+919810012345"));

        assertEquals(714, NumberRegionLookup.getRegionCode("0003709935123"));
        assertEquals(1023, NumberRegionLookup.getRegionCode("123"));
    }

    @Test
    public void jumpUrlsCarryTheLocation() {
        LocationInfo info = new LocationInfo();
        info.mGaoDeLatitude = "30.27";
        info.mGaoDeLongitude = "120.15";
        info.mBaiDuLatitude = "30.28";
        info.mBaiDuLongitude = "120.16";
        info.mCityName = "杭州";
        JumpUrl jumpUrl = JumpUrl.getInstance();
        // With a null callback there is no location, so only "?" is appended.
        jumpUrl.initialize(RuntimeEnvironment.getApplication(), null); // no source at all
        assertEquals("http://example.com/page?", jumpUrl.getJumpUrl("http://example.com/page"));
        jumpUrl.initialize(RuntimeEnvironment.getApplication(),
                (ILocationParamCallback.IGaoDeLocationParamCallback) () -> info);

        // The lat/lng parameters carry the mBaiDu coordinates, and an existing query is extended
        // with "&".
        assertEquals("http://example.com/page?x=1&lat=30.28&lng=120.16",
                jumpUrl.getJumpUrl("http://example.com/page?x=1"));
        // An existing lat parameter is replaced rather than repeated; the "lat" inside "plateau"
        // is left alone.
        assertEquals("http://example.com/plateau?lat=30.28&lng=120.16",
                jumpUrl.getJumpUrl("http://example.com/plateau?lat=1"));
        // Links to HOST_TEDDYMOBILE_CN get the rep_ parameters, which carry both coordinate pairs
        // and the city, plus tdbear_ch.
        String teddy = jumpUrl.getJumpUrl("http://m." + JumpUrl.HOST_TEDDYMOBILE_CN + "/deal");
        assertTrue(teddy, teddy.contains("rep_lat_gd=30.27") && teddy.contains("rep_lng_bd=120.16")
                && teddy.contains("rep_cityhz=") && teddy.contains("tdbear_ch="));

        // The phone's own last fix, read with the location permission the manifest asks for.
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.0);
        fix.setLongitude(120.0);
        // The Robolectric shadow enables GPS and delivers the fix, so it becomes the last known
        // location.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix);
        // The third argument makes JumpUrl use the device's fix; its coordinates appear as 30.0
        // and 120.0.
        jumpUrl.initialize(RuntimeEnvironment.getApplication(), null, true);
        String own = jumpUrl.getJumpUrl("http://example.com/page");
        assertTrue(own, own.contains("lat=30.0") && own.contains("lng=120.0"));
    }

    @Test
    public void coordinateConversions() {
        String[] gcj = LocationInfo.convertWGS84ToGCJ02(30.0, 120.0).split(",");
        double dLat = Double.parseDouble(gcj[0]) - 30.0;
        double dLng = Double.parseDouble(gcj[1]) - 120.0;
        // At (30, 120), GCJ-02 moves the latitude slightly down and the longitude slightly up,
        // each by less than 0.01 degrees.
        assertTrue(dLat < 0 && dLat > -0.01 && dLng > 0 && dLng < 0.01);
        // The conversion gives null outside China.
        assertNull(LocationInfo.convertWGS84ToGCJ02(48.85, 2.35)); // Paris, outside China

        String[] bd = LocationInfo.convertGCJ02ToBD09(30.0, 120.0).split(",");
        // GCJ-02 to BD-09 adds about 0.0064 to each value, and converting back restores the input
        // to within 1e-6.
        assertEquals(30.00636, Double.parseDouble(bd[0]), 0.000001);
        assertEquals(120.00641, Double.parseDouble(bd[1]), 0.000001);
        String[] back = LocationInfo.convertBD09ToGCJ02(Double.parseDouble(bd[0]), Double.parseDouble(bd[1])).split(",");
        assertEquals(30.0, Double.parseDouble(back[0]), 0.000001);
        assertEquals(120.0, Double.parseDouble(back[1]), 0.000001);
    }
}
