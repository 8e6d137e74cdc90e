/*
 * Signals map configuration errors under the fixed code "MAP_CONFIG_ERROR", with or without an
 * underlying cause.
 */
package cn.com.elravik.map.exception;

/**
 * 地图配置异常
 *
 */
public class MapConfigException extends MapException {

    public MapConfigException(String message) {
        super("MAP_CONFIG_ERROR", message);
    }

    public MapConfigException(String message, Throwable cause) {
        super("MAP_CONFIG_ERROR", message, cause);
    }
}
