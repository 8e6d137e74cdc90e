/*
 * Holds mutable settings for the AMAP provider. Lombok's @Data adds setters, equals, hashCode and
 * toString, and the explicit overrides meet MapConfig by returning each field as stored. Every
 * field has a default except ak and sk, which stay null until their setters run.
 */
package cn.com.elravik.map.config;

import cn.com.elravik.map.model.MapProviderType;

import lombok.Data;

import org.apache.hc.core5.util.Timeout;

/**
 * 高德地图配置实现类
 */
@Data
public class AmapConfig implements MapConfig {
    /* 基础配置 */
    private boolean enabled = true;
    private String ak;
    private String sk;
    /**
     * Defaults to Timeout.ofDays(5000L), which is 5000 days.
     */
    private Timeout timeout = Timeout.ofDays(5000L);
    private int retryTimes = 3;
    private int retryInterval = 1000;

    /* 高级配置 */
    private MapProviderType type = MapProviderType.AMAP;
    /**
     * GCJ02 goes with the AMAP type set above, while BaiduMapConfig defaults to BD09.
     */
    private String defaultCoordinateType = "GCJ02";
    private boolean cacheEnabled = true;
    /**
     * 3600 seconds is one hour.
     */
    private int cacheExpireSeconds = 3600;
    private boolean logEnabled = true;
    private String logLevel = "INFO";

    /**
     * Lombok does not generate a getter that is already declared, so callers reach these methods.
     */
    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getAk() {
        return ak;
    }

    @Override
    public String getSk() {
        return sk;
    }

    @Override
    public Timeout getTimeout() {
        return timeout;
    }

    @Override
    public int getRetryTimes() {
        return retryTimes;
    }

    @Override
    public int getRetryInterval() {
        return retryInterval;
    }

    @Override
    public MapProviderType getType() {
        return type;
    }

    @Override
    public String getDefaultCoordinateType() {
        return defaultCoordinateType;
    }

    @Override
    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    @Override
    public int getCacheExpireSeconds() {
        return cacheExpireSeconds;
    }

    @Override
    public boolean isLogEnabled() {
        return logEnabled;
    }

    @Override
    public String getLogLevel() {
        return logLevel;
    }
}
