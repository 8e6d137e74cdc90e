/*
 * Signals failures from a map provider's HTTP API under the fixed code "MAP_API_ERROR" and carries
 * a numeric status. The constructors that take no status set it to 500, and the others keep the
 * caller's value as given.
 */
package cn.com.elravik.map.exception;

/**
 * 地图 API 异常
 *
 */
public class MapApiException extends MapException {

    private final int statusCode;

    public MapApiException(String message) {
        super("MAP_API_ERROR", message);
        this.statusCode = 500;
    }

    public MapApiException(String message, int statusCode) {
        super("MAP_API_ERROR", message);
        this.statusCode = statusCode;
    }

    public MapApiException(String message, Throwable cause) {
        super("MAP_API_ERROR", message, cause);
        this.statusCode = 500;
    }

    public MapApiException(String message, int statusCode, Throwable cause) {
        super("MAP_API_ERROR", message, cause);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
