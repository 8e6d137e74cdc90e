/*
 * Signals coordinate errors under the fixed code "MAP_COORDINATE_ERROR", optionally wrapping the
 * exception that caused them.
 */
package cn.com.elravik.map.exception;

/**
 * 地图坐标异常
 *
 */
public class MapCoordinateException extends MapException {

    public MapCoordinateException(String message) {
        super("MAP_COORDINATE_ERROR", message);
    }

    public MapCoordinateException(String message, Throwable cause) {
        super("MAP_COORDINATE_ERROR", message, cause);
    }
}
