package cn.com.elravik.map.model;

/**
 * 坐标系统类型枚举
 *
 */
public enum CoordinateType {

    /**
     * WGS84 - GPS标准坐标
     */
    WGS84,

    /**
     * GCJ02 - 国测局坐标（高德、腾讯）
     */
    GCJ02,

    /**
     * BD09 - 百度坐标
     */
    BD09
}
