/*
 * Unchecked base exception for map errors that keeps an error code, chosen by the caller, beside
 * the message; the code cannot change after construction.
 */
package cn.com.elravik.map.exception;

/**
 * 地图异常基类，携带错误码
 *
 */
public class MapException extends RuntimeException {

    private final String errorCode;

    public MapException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public MapException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
