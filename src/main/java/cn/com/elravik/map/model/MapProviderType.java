package cn.com.elravik.map.model;

/**
 * 地图提供商类型枚举
 *
 */
public enum MapProviderType {

    /**
     * 百度地图
     */
    BAIDU,

    /**
     * 高德地图
     */
    AMAP,

    /**
     * 腾讯地图
     */
    TENCENT,

    /**
     * Mock 地图服务（用于测试）
     */
    MOCK
}
