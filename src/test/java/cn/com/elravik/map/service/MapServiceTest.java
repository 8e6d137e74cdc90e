/*
 * Checks that getStaticMapUrl, as MapService itself provides it, throws
 * UnsupportedOperationException for an implementation that defines only the other four methods.
 */
package cn.com.elravik.map.service;

import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.com.elravik.map.model.AddressResult;
import cn.com.elravik.map.model.CoordinateType;
import cn.com.elravik.map.model.Location;
import cn.com.elravik.map.model.LocationResult;
import cn.com.elravik.map.model.MapProviderType;

import org.junit.jupiter.api.Test;

class MapServiceTest {

    @Test
    void staticMapUrlIsUnsupportedUnlessOverridden() {
        // The other methods return null or MOCK, because the test calls only the inherited
        // getStaticMapUrl.
        MapService service = new MapService() {
            public LocationResult geocode(String address) {
                return null;
            }

            public AddressResult reverseGeocode(Location location) {
                return null;
            }

            public LocationResult convertCoordinate(Location location, CoordinateType fromType, CoordinateType toType) {
                return null;
            }

            public MapProviderType getProviderType() {
                return MapProviderType.MOCK;
            }
        };
        assertThrows(UnsupportedOperationException.class, () -> service.getStaticMapUrl("Tiananmen", 15));
    }
}
