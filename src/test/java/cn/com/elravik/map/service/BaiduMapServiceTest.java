package cn.com.elravik.map.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.elravik.map.config.BaiduMapConfig;
import cn.com.elravik.map.model.AddressResult;
import cn.com.elravik.map.model.CoordinateType;
import cn.com.elravik.map.model.Location;
import cn.com.elravik.map.model.LocationResult;

import java.util.Map;

import org.junit.jupiter.api.Test;

class BaiduMapServiceTest extends StubbedServiceTest {

    /** Tiananmen, in the stand-in's table at WGS84 (116.3913, 39.9075); its BD-09. */
    private static final double BD_LNG = 116.403914;
    private static final double BD_LAT = 39.915245;

    private static BaiduMapService service(String ak) {
        BaiduMapConfig config = new BaiduMapConfig();
        config.setAk(ak);
        return new BaiduMapService(config, httpClient);
    }

    private static void assertBd09Tiananmen(LocationResult result) {
        assertTrue(result.isSuccess(), result.getErrorMessage());
        assertEquals(CoordinateType.BD09, result.getLocation().getCoordinateType());
        assertEquals(BD_LNG, result.getLocation().getLongitude(), 1e-5);
        assertEquals(BD_LAT, result.getLocation().getLatitude(), 1e-5);
    }

    @Test
    void geocodeGivesBd09OrAnErrorResult() {
        assertBd09Tiananmen(service("test-ak").geocode("Tiananmen"));
        assertFalse(service("test-ak").geocode("Atlantis").isSuccess());
    }

    @Test
    void reverseGeocodeSendsLatitudeFirst() {
        AddressResult result = service("test-ak").reverseGeocode(location(121.506, 31.246, CoordinateType.BD09));
        assertTrue(result.isSuccess(), result.getErrorMessage());
        assertEquals("Oriental Pearl Tower", result.getAddress());
    }

    @Test
    void convertCoordinateOnlyToBd09() {
        Location wgs84 = location(116.3913, 39.9075, CoordinateType.WGS84);
        assertBd09Tiananmen(service("test-ak").convertCoordinate(wgs84, CoordinateType.WGS84, CoordinateType.BD09));
        Location bd09 = location(BD_LNG, BD_LAT, CoordinateType.BD09);
        // Converting BD09 to BD09 must give the point back unchanged.
        assertBd09Tiananmen(service("test-ak").convertCoordinate(bd09, CoordinateType.BD09, CoordinateType.BD09));

        LocationResult refused = service("test-ak").convertCoordinate(wgs84, CoordinateType.WGS84, CoordinateType.GCJ02);
        assertFalse(refused.isSuccess());
        assertTrue(refused.getErrorMessage().contains("Baidu Map only supports conversion to BD09"));
    }

    @Test
    void staticMapUrlCentresOnTheGeocodedPointOrIsNull() throws Exception {
        Map<String, String> query = query(service("test-ak").getStaticMapUrl("Tiananmen", 12));
        String[] center = query.get("center").split(",");
        assertEquals(BD_LNG, Double.parseDouble(center[0]), 1e-5);
        assertEquals(BD_LAT, Double.parseDouble(center[1]), 1e-5);
        // The marker must sit exactly on the centre.
        assertEquals(query.get("center"), query.get("markers"));
        assertEquals("12", query.get("zoom"));
        assertEquals("test-ak", query.get("ak"));

        // Unlike Amap, an unknown address gives a null URL instead of an exception.
        assertNull(service("test-ak").getStaticMapUrl("Atlantis", 12));
    }

    @Test
    void refusalWithoutAkComesBackAsErrorResult() {
        LocationResult result = service(null).geocode("Tiananmen");
        assertFalse(result.isSuccess());
        assertEquals("Geocoding failed: Baidu Map API error: AK parameter missing", result.getErrorMessage());
    }
}
