package cn.com.elravik.map.config;

import cn.com.elravik.map.model.MapProviderType;

import org.apache.hc.core5.util.Timeout;

/**
 * 地图配置接口，用于获取地图提供商的配置信息
 */
public interface MapConfig {
    /**
     * 是否启用
     * @return 是否启用
     */
    boolean isEnabled();
    
    /**
     * 获取AK
     * @return AK
     */
    String getAk();
    
    /**
     * 获取SK
     * @return SK
     */
    String getSk();
    
    /**
     * 获取超时时间
     */
    Timeout getTimeout();
    
    /**
     * 获取重试次数
     */
    int getRetryTimes();
    
    /**
     * 获取重试间隔
     */
    int getRetryInterval();

    /**
     * 获取地图提供商类型
     * @return 地图提供商类型
     */
    MapProviderType getType();
    
    /**
     * 获取默认坐标系类型
     * @return 默认坐标系类型
     */
    String getDefaultCoordinateType();
    
    /**
     * 是否启用缓存
     * @return 是否启用缓存
     */
    boolean isCacheEnabled();
    
    /**
     * 获取缓存过期时间，单位秒
     */
    int getCacheExpireSeconds();
    
    /**
     * 是否启用日志
     * @return 是否启用日志
     */
    boolean isLogEnabled();
    
    /**
     * 获取日志级别
     */
    String getLogLevel();
}
