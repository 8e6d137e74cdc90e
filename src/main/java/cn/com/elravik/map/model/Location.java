/*
 * Longitude and latitude tagged with their coordinate system, with Lombok-generated accessors.
 */
package cn.com.elravik.map.model;

import lombok.Data;

/**
 * 坐标位置
 *
 */
@Data
public class Location {
    private double latitude;
    private double longitude;
    private CoordinateType coordinateType;
}
