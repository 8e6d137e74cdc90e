/*
 * Implements the map service on the Amap v3 REST endpoints: geocoding, reverse geocoding,
 * conversion into GCJ02, and building static map URLs. Each public call fills a parameter map that
 * includes the configured key and passes it to doGet. doGet sends a JSON GET through the shared
 * HTTP client, throws when the body's status is not "1", and returns the parsed tree, from which
 * the caller reads the node it needs. Geocode, reverse geocode and convert catch every exception
 * and return an error result. The static map method geocodes the address first and throws
 * MapApiException on any failure. Coordinates are sent and parsed as "longitude,latitude" strings.
 */
package cn.com.elravik.map.service;

import cn.com.elravik.map.config.AmapConfig;
import cn.com.elravik.map.exception.MapApiException;
import cn.com.elravik.map.exception.MapCoordinateException;
import cn.com.elravik.map.model.AddressResult;
import cn.com.elravik.map.model.CoordinateType;
import cn.com.elravik.map.model.Location;
import cn.com.elravik.map.model.LocationResult;
import cn.com.elravik.map.model.MapProviderType;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.net.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Amap Map Service Implementation
 *
 */
public class AmapService implements MapService {

    private static final Logger log = LoggerFactory.getLogger(AmapService.class);

    /**
     * All four endpoint constants are built on this base, so changing it redirects every request
     * the class makes.
     */
    private static final String BASE_URL = "https://restapi.amap.com/v3";
    private static final String GEOCODING_URL = BASE_URL + "/geocode/geo";
    private static final String REVERSE_GEOCODING_URL = BASE_URL + "/geocode/regeo";
    private static final String COORDINATE_CONVERT_URL = BASE_URL + "/assistant/coordinate/convert";
    private static final String STATIC_MAP_URL = BASE_URL + "/staticmap";

    /**
     * The key is read from config through getAk on every call. The HTTP client is supplied by the
     * caller and is only used here, never closed, so its lifecycle stays with whoever built it.
     */
    private final AmapConfig config;
    private final CloseableHttpClient httpClient;
    /**
     * One mapper is created per service and reused to parse every response body.
     */
    private final ObjectMapper objectMapper;

    public AmapService(AmapConfig config, CloseableHttpClient httpClient) {
        this.config = config;
        this.httpClient = httpClient;
        this.objectMapper = new ObjectMapper();
    }

    @Override
    public String getStaticMapUrl(String address, int zoom) {
        try {
            log.info("请求静态地图URL，address: {}, zoom: {}", address, zoom);
            // The address is geocoded first, and the resulting GCJ02 point becomes the map centre.
            // A failed geocode throws here; the catch below then catches it and throws a new
            // MapApiException whose message wraps this one.
            LocationResult locationResult = geocode(address);
            if (!locationResult.isSuccess()) {
                log.warn("地址解析失败: {}", locationResult.getErrorMessage());
                throw new MapApiException("地址解析失败: " + locationResult.getErrorMessage());
            }

            Location location = locationResult.getLocation();
            log.info("地理编码结果，location: {}", location);
            Map<String, String> params = new HashMap<>();
            // The location is written longitude first. For example, longitude 116.48 and latitude
            // 39.99 give "116.48,39.99".
            params.put("location", location.getLongitude() + "," + location.getLatitude());
            params.put("zoom", String.valueOf(zoom));
            params.put("size", "800*600");
            params.put("key", config.getAk());
            params.put("scale", "2"); // 高清图

            URIBuilder builder = new URIBuilder(STATIC_MAP_URL);
            // Parameters are added in HashMap iteration order, so their order in the query string
            // does not follow the put calls above.
            params.forEach(builder::addParameter);

            // The URL string is captured before masking because setParameter on the next line
            // changes this same builder. If these two steps were swapped, the method would return
            // a URL whose key is "***".
            String url = builder.build().toString();
            // 日志中隐藏 key
            log.info("生成的静态地图URL: {}", builder.setParameter("key", "***").build());
            return url;
        } catch (Exception e) {
            // Every failure in this method arrives here, including the geocode failure thrown
            // above. The new exception is built from the message alone, so its status is the
            // default 500.
            log.error("生成静态地图URL失败, address: {}, zoom: {}", address, zoom, e);
            throw new MapApiException("生成静态地图URL失败: " + e.getMessage());
        }
    }

    @Override
    public LocationResult geocode(String address) {
        try {
            log.info("请求地理编码, address: {}", address);
            // The output is requested as JSON because doGet always parses the body with Jackson.
            Map<String, String> params = new HashMap<>();
            params.put("address", address);
            params.put("output", "json");
            params.put("key", config.getAk());

            JsonNode response = doGet(GEOCODING_URL, params);
            log.debug("地理编码API响应: {}", response);
            // A missing, non-array or empty geocodes node counts as no match. In that case the
            // error text comes from the response's info field.
            JsonNode geocodes = response.get("geocodes");
            if (geocodes == null || !geocodes.isArray() || geocodes.isEmpty()) {
                log.warn("地理编码失败, 响应: {}", response);
                return LocationResult.error("Geocoding failed: " + response.get("info").asText());
            }

            // Only the first candidate is used. Its location is a "lng,lat" string, so index 0 is
            // the longitude and index 1 the latitude; for example, "116.48,39.99" gives longitude
            // 116.48 and latitude 39.99.
            JsonNode location = geocodes.get(0).get("location");
            String[] lngLat = location.asText().split(",");
            Location resultLocation = new Location();
            resultLocation.setLatitude(Double.parseDouble(lngLat[1]));
            resultLocation.setLongitude(Double.parseDouble(lngLat[0]));
            // The result is always tagged GCJ02, whatever the input address.
            resultLocation.setCoordinateType(CoordinateType.GCJ02);

            log.info("地理编码成功, address: {}, location: {}", address, resultLocation);
            return LocationResult.success(resultLocation, address);
        } catch (Exception e) {
            // Any exception ends here and becomes an error result rather than reaching the caller.
            // This includes a MapApiException from doGet, a JSON parse failure, and a location
            // string without a comma.
            log.error("Geocoding failed, address: {}", address, e);
            return LocationResult.error("Geocoding failed: " + e.getMessage());
        }
    }

    @Override
    public AddressResult reverseGeocode(Location location) {
        try {
            log.info("请求逆地理编码, location: {}", location);
            Map<String, String> params = new HashMap<>();
            // Longitude comes first, the same order in which geocode parses results.
            params.put("location", location.getLongitude() + "," + location.getLatitude());
            params.put("output", "json");
            params.put("key", config.getAk());

            JsonNode response = doGet(REVERSE_GEOCODING_URL, params);
            log.debug("逆地理编码API响应: {}", response);
            JsonNode regeocode = response.get("regeocode");
            // Only a missing regeocode node is handled as a failure at this point. If the node is
            // present but has no formatted_address, the next line throws and the catch returns an
            // error result.
            if (regeocode == null) {
                log.warn("逆地理编码失败, 响应: {}", response);
                return AddressResult.error("Reverse geocoding failed: " + response.get("info").asText());
            }

            String formattedAddress = regeocode.get("formatted_address").asText();
            log.info("逆地理编码成功, location: {}, address: {}", location, formattedAddress);
            // The caller's location is passed back together with the formatted address.
            return AddressResult.success(formattedAddress, location);
        } catch (Exception e) {
            log.error("Reverse geocoding failed, location: {}", location, e);
            return AddressResult.error("Reverse geocoding failed: " + e.getMessage());
        }
    }

    @Override
    public LocationResult convertCoordinate(Location location, CoordinateType fromType, CoordinateType toType) {
        try {
            log.info("请求坐标转换, location: {}, fromType: {}, toType: {}", location, fromType, toType);
            // Only GCJ02 is accepted as the target. The exception thrown here is caught by this
            // method's own handler, so callers receive an error result carrying this message
            // rather than the exception.
            if (toType != CoordinateType.GCJ02) {
                log.warn("Amap only supports conversion to GCJ02 coordinate system, 当前toType: {}", toType);
                throw new MapCoordinateException("Amap only supports conversion to GCJ02 coordinate system");
            }

            Map<String, String> params = new HashMap<>();
            params.put("locations", location.getLongitude() + "," + location.getLatitude());
            // WGS84 is sent as "gps", BD09 as "baidu" and GCJ02 as "autonavi".
            params.put("coordsys", fromType == CoordinateType.WGS84 ? "gps" : fromType == CoordinateType.BD09 ? "baidu" : "autonavi");
            params.put("output", "json");
            params.put("key", config.getAk());

            JsonNode response = doGet(COORDINATE_CONVERT_URL, params);
            log.debug("坐标转换API响应: {}", response);
            JsonNode locations = response.get("locations");
            // An absent, non-array or empty locations node is a failure described by the info
            // field.
            if (locations == null || !locations.isArray() || locations.isEmpty()) {
                log.warn("坐标转换失败, 响应: {}", response);
                return LocationResult.error("Coordinate conversion failed: " + response.get("info").asText());
            }

            // The first entry is read as text and split on the comma, using the same "lng,lat"
            // layout as geocode.
            String[] lngLat = locations.get(0).asText().split(",");
            Location convertedLocation = new Location();
            convertedLocation.setLatitude(Double.parseDouble(lngLat[1]));
            convertedLocation.setLongitude(Double.parseDouble(lngLat[0]));
            convertedLocation.setCoordinateType(CoordinateType.GCJ02);

            log.info("坐标转换成功, 原始: {}, 转换后: {}", location, convertedLocation);
            // A conversion has no address to report, so null is passed in its place.
            return LocationResult.success(convertedLocation, null);
        } catch (Exception e) {
            log.error("Coordinate conversion failed, location: {}, fromType: {}, toType: {}", location, fromType, toType, e);
            return LocationResult.error("Coordinate conversion failed: " + e.getMessage());
        }
    }

    @Override
    public MapProviderType getProviderType() {
        return MapProviderType.AMAP;
    }

    /**
     * Shared by the three lookup methods. It builds the query from params, asks for JSON, and
     * returns the parsed body only when its status field is the string "1".
     */
    private JsonNode doGet(String url, Map<String, String> params) throws IOException, URISyntaxException, ParseException {
        URIBuilder builder = new URIBuilder(url);
        params.forEach(builder::addParameter);

        HttpGet request = new HttpGet(builder.build());
        request.setHeader("Accept", "application/json");

        // 日志中隐藏 key
        Map<String, String> loggedParams = new HashMap<>(params);
        loggedParams.computeIfPresent("key", (name, value) -> "***");
        log.debug("发起HTTP GET请求, url: {}, params: {}", url, loggedParams);
        // Try-with-resources closes the response after the body is read, whether parsing succeeds
        // or throws.
        try (CloseableHttpResponse response = httpClient.execute(request)) {
            String responseBody = EntityUtils.toString(response.getEntity());
            log.debug("HTTP响应状态码: {}, 响应体: {}", response.getCode(), responseBody);
            JsonNode jsonResponse = objectMapper.readTree(responseBody);

            // Success is judged from the body's status field, not from the HTTP code. The HTTP
            // code is attached to the thrown exception as its status, and every public caller
            // catches the exception.
            if (!"1".equals(jsonResponse.get("status").asText())) {
                log.error("Amap API error, url: {}, info: {}", url, jsonResponse.get("info").asText());
                throw new MapApiException("Amap API error: " + jsonResponse.get("info").asText(), response.getCode());
            }

            return jsonResponse;
        }
    }
}
