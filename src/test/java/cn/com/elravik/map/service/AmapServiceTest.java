package cn.com.elravik.map.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.elravik.map.config.AmapConfig;
import cn.com.elravik.map.exception.MapApiException;
import cn.com.elravik.map.model.AddressResult;
import cn.com.elravik.map.model.CoordinateType;
import cn.com.elravik.map.model.Location;
import cn.com.elravik.map.model.LocationResult;

import java.util.Map;

import org.junit.jupiter.api.Test;

class AmapServiceTest extends StubbedServiceTest {

    /** Tiananmen, in the stand-in's table at WGS84 (116.3913, 39.9075); its GCJ-02. */
    private static final double GCJ_LNG = 116.397541;
    private static final double GCJ_LAT = 39.908901;

    private static AmapService service(String ak) {
        AmapConfig config = new AmapConfig();
        config.setAk(ak);
        return new AmapService(config, httpClient);
    }

    private static void assertGcj02Tiananmen(LocationResult result) {
        assertTrue(result.isSuccess(), result.getErrorMessage());
        assertEquals(CoordinateType.GCJ02, result.getLocation().getCoordinateType());
        assertEquals(GCJ_LNG, result.getLocation().getLongitude(), 1e-5);
        assertEquals(GCJ_LAT, result.getLocation().getLatitude(), 1e-5);
    }

    @Test
    void geocodeGivesGcj02OrAnErrorResult() {
        assertGcj02Tiananmen(service("test-key").geocode("Tiananmen"));
        assertFalse(service("test-key").geocode("Atlantis").isSuccess());
    }

    @Test
    void reverseGeocodeGivesTheNearestPlace() {
        AddressResult result = service("test-key").reverseGeocode(location(121.50, 31.24, CoordinateType.GCJ02));
        assertTrue(result.isSuccess(), result.getErrorMessage());
        assertEquals("Oriental Pearl Tower", result.getAddress());
    }

    @Test
    void convertCoordinateOnlyToGcj02() {
        Location wgs84 = location(116.3913, 39.9075, CoordinateType.WGS84);
        assertGcj02Tiananmen(service("test-key").convertCoordinate(wgs84, CoordinateType.WGS84, CoordinateType.GCJ02));
        Location bd09 = location(116.403914, 39.915245, CoordinateType.BD09);
        assertGcj02Tiananmen(service("test-key").convertCoordinate(bd09, CoordinateType.BD09, CoordinateType.GCJ02));

        // A WGS84-to-BD09 request is refused as an error result, not an exception.
        LocationResult refused = service("test-key").convertCoordinate(wgs84, CoordinateType.WGS84, CoordinateType.BD09);
        assertFalse(refused.isSuccess());
        assertTrue(refused.getErrorMessage().contains("Amap only supports conversion to GCJ02"));
    }

    @Test
    void staticMapUrlCarriesTheGeocodedPointOrThrows() throws Exception {
        Map<String, String> query = query(service("test-key").getStaticMapUrl("Tiananmen", 15));
        assertEquals(GCJ_LNG + "," + GCJ_LAT, query.get("location"));
        assertEquals("15", query.get("zoom"));
        // Size and scale are fixed values and do not come from the call's arguments.
        assertEquals("800*600", query.get("size"));
        assertEquals("2", query.get("scale"));
        assertEquals("test-key", query.get("key"));

        // Unlike geocode, the static map URL throws for an unknown address.
        MapApiException e = assertThrows(MapApiException.class, () -> service("test-key").getStaticMapUrl("Atlantis", 15));
        assertEquals("MAP_API_ERROR", e.getErrorCode());
    }

    @Test
    void refusalWithoutKeyComesBackAsErrorResult() {
        LocationResult result = service(null).geocode("Tiananmen");
        assertFalse(result.isSuccess());
        assertEquals("Geocoding failed: Amap API error: INVALID_USER_KEY", result.getErrorMessage());
    }
}
