/*
 * Result of reverse geocoding made by two factories: success sets the flag, the address and the
 * location, while error sets only the message, so success stays false.
 */
package cn.com.elravik.map.model;

import lombok.Data;

/**
 * 逆地理编码结果
 *
 */
@Data
public class AddressResult {
    private boolean success;
    private String address;
    private Location location;
    private String errorMessage;

    public static AddressResult success(String address, Location location) {
        AddressResult result = new AddressResult();
        result.setSuccess(true);
        result.setAddress(address);
        result.setLocation(location);
        return result;
    }

    public static AddressResult error(String errorMessage) {
        AddressResult result = new AddressResult();
        result.setErrorMessage(errorMessage);
        return result;
    }
}
