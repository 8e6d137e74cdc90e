/*
 * Result of geocoding or conversion made by two factories: success sets the flag, the location and
 * the address, while error sets only the message, leaving location null and success false.
 */
package cn.com.elravik.map.model;

import lombok.Data;

/**
 * 地理编码及坐标转换结果
 *
 */
@Data
public class LocationResult {
    private boolean success;
    private Location location;
    private String address;
    private String errorMessage;

    public static LocationResult success(Location location, String address) {
        LocationResult result = new LocationResult();
        result.setSuccess(true);
        result.setLocation(location);
        result.setAddress(address);
        return result;
    }

    public static LocationResult error(String errorMessage) {
        LocationResult result = new LocationResult();
        result.setErrorMessage(errorMessage);
        return result;
    }
}
