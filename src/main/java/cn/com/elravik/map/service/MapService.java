package cn.com.elravik.map.service;

import cn.com.elravik.map.model.AddressResult;
import cn.com.elravik.map.model.CoordinateType;
import cn.com.elravik.map.model.Location;
import cn.com.elravik.map.model.LocationResult;
import cn.com.elravik.map.model.MapProviderType;

/**
 * Map Service Interface
 *
 */
public interface MapService {

    /**
     * Geocode an address to coordinates
     *
     * @param address The address to geocode
     * @return LocationResult with the coordinates
     */
    LocationResult geocode(String address);

    /**
     * Reverse geocode coordinates to an address
     *
     * @param location The location to reverse geocode
     * @return AddressResult with the address
     */
    AddressResult reverseGeocode(Location location);

    /**
     * Convert coordinates between different coordinate systems
     *
     * @param location The location to convert
     * @param fromType The source coordinate type
     * @param toType The target coordinate type
     * @return LocationResult with the converted coordinates
     */
    LocationResult convertCoordinate(Location location, CoordinateType fromType, CoordinateType toType);

    /**
     * Get the provider type
     *
     * @return The map provider type
     */
    MapProviderType getProviderType();

    /**
     * Get static map image URL for an address
     *
     * @param address The address to get map for
     * @param zoom The zoom level
     * @return Static map image URL
     */
    default String getStaticMapUrl(String address, int zoom) {
        // Providers that don't override this throw. The Amap and Baidu services both geocode the
        // address first but fail differently: Amap throws MapApiException, while Baidu returns
        // null.
        throw new UnsupportedOperationException("getStaticMapUrl not implemented for this provider");
    }
}
