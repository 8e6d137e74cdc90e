/*
 * Implements the map service on Baidu's REST endpoints: geocoding, reverse geocoding, conversion
 * into BD09, and static map URLs. Each public call builds a parameter map containing the
 * configured ak key and passes it to doGet. doGet sends a JSON GET through the shared client and
 * throws MapApiException unless the body's numeric status is 0. The public methods catch all
 * exceptions: the lookups and the conversion return error results, while the static map method
 * returns null. Locations produced here are tagged BD09.
 */
package cn.com.elravik.map.service;

import cn.com.elravik.map.config.BaiduMapConfig;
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
 * Baidu Map Service Implementation
 *
 */
public class BaiduMapService implements MapService {

    private static final Logger log = LoggerFactory.getLogger(BaiduMapService.class);

    private static final String BASE_URL = "https://api.map.baidu.com";
    private static final String GEOCODING_URL = BASE_URL + "/geocoding/v3/";
    private static final String REVERSE_GEOCODING_URL = BASE_URL + "/reverse_geocoding/v3/";
    private static final String COORDINATE_CONVERT_URL = BASE_URL + "/geoconv/v2/";
    private static final String STATIC_MAP_URL = BASE_URL + "/staticimage/v2";

    /**
     * The ak is read from config on every call. The client is supplied by the caller and is never
     * closed here.
     */
    private final BaiduMapConfig config;
    private final CloseableHttpClient httpClient;
    /**
     * One mapper is created per service and reused for all response parsing.
     */
    private final ObjectMapper objectMapper;

    public BaiduMapService(BaiduMapConfig config, CloseableHttpClient httpClient) {
        this.config = config;
        this.httpClient = httpClient;
        this.objectMapper = new ObjectMapper();
    }

    @Override
    public String getStaticMapUrl(String address, int zoom) {
        try {
            // 先获取地址的经纬度
            LocationResult locationResult = geocode(address);
            // A failed geocode yields null here instead of an exception, so callers must check the
            // returned URL for null.
            if (!locationResult.isSuccess()) {
                log.error("Failed to get location for address: {}", address);
                return null;
            }

            Location location = locationResult.getLocation();

            Map<String, String> params = new HashMap<>();
            params.put("ak", config.getAk());
            // The same longitude,latitude pair serves as the centre and as the single marker, so
            // the marker labels the geocoded point on a 1024 by 1024 image.
            params.put("center", location.getLongitude() + "," + location.getLatitude());
            params.put("zoom", String.valueOf(zoom));
            params.put("width", "1024");
            params.put("height", "1024");
            params.put("markers", location.getLongitude() + "," + location.getLatitude());

            URIBuilder builder = new URIBuilder(STATIC_MAP_URL);
            // Parameters are added in HashMap iteration order, so the query order does not follow
            // the put calls above.
            params.forEach(builder::addParameter);

            // The returned URL contains the real ak, and this method writes no log that could mask
            // it.
            return builder.build().toString();
        } catch (Exception e) {
            log.error("Failed to generate static map URL", e);
            // Any exception, including a failure to build the URI, is logged and reported as null.
            return null;
        }
    }

    @Override
    public LocationResult geocode(String address) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("address", address);
            params.put("output", "json");
            params.put("ak", config.getAk());

            JsonNode response = doGet(GEOCODING_URL, params);
            // Only a missing result node counts as failure, with its text taken from the message
            // field.
            JsonNode result = response.get("result");
            if (result == null) {
                return LocationResult.error("Geocoding failed: " + response.get("message").asText());
            }

            Location location = new Location();
            // The latitude and longitude are separate numeric fields read with asDouble. If
            // location is absent, the chained get throws and the catch below returns an error
            // result.
            location.setLatitude(result.get("location").get("lat").asDouble());
            location.setLongitude(result.get("location").get("lng").asDouble());
            location.setCoordinateType(CoordinateType.BD09);

            return LocationResult.success(location, address);
        } catch (Exception e) {
            log.error("Geocoding failed", e);
            return LocationResult.error("Geocoding failed: " + e.getMessage());
        }
    }

    @Override
    public AddressResult reverseGeocode(Location location) {
        try {
            Map<String, String> params = new HashMap<>();
            // This request puts the latitude first, unlike the other requests here. For example,
            // latitude 39.99 and longitude 116.4 give "39.99,116.4".
            params.put("location", location.getLatitude() + "," + location.getLongitude());
            params.put("output", "json");
            params.put("ak", config.getAk());

            JsonNode response = doGet(REVERSE_GEOCODING_URL, params);
            JsonNode result = response.get("result");
            if (result == null) {
                return AddressResult.error("Reverse geocoding failed: " + response.get("message").asText());
            }

            // The caller's location is passed back together with the formatted address.
            return AddressResult.success(result.get("formatted_address").asText(), location);
        } catch (Exception e) {
            log.error("Reverse geocoding failed", e);
            return AddressResult.error("Reverse geocoding failed: " + e.getMessage());
        }
    }

    @Override
    public LocationResult convertCoordinate(Location location, CoordinateType fromType, CoordinateType toType) {
        try {
            // Only BD09 targets are accepted. The throw is caught below and returned as an error
            // result carrying this message.
            if (toType != CoordinateType.BD09) {
                throw new MapCoordinateException("Baidu Map only supports conversion to BD09 coordinate system");
            }

            Map<String, String> params = new HashMap<>();
            params.put("coords", location.getLongitude() + "," + location.getLatitude());
            // WGS84 is sent as "1", BD09 as "5" and GCJ02 as "3". The target is always "5".
            params.put("from", fromType == CoordinateType.WGS84 ? "1" : fromType == CoordinateType.BD09 ? "5" : "3");
            params.put("to", "5");
            params.put("output", "json");
            params.put("ak", config.getAk());

            JsonNode response = doGet(COORDINATE_CONVERT_URL, params);
            JsonNode result = response.get("result");

            // An absent, non-array or empty result is a failure described by the message field.
            if (result == null || !result.isArray() || result.isEmpty()) {
                return LocationResult.error("Coordinate conversion failed: " + response.get("message").asText());
            }

            // Only the first converted point is read. Its x becomes the longitude and its y the
            // latitude.
            JsonNode converted = result.get(0);
            Location convertedLocation = new Location();
            convertedLocation.setLatitude(converted.get("y").asDouble());
            convertedLocation.setLongitude(converted.get("x").asDouble());
            convertedLocation.setCoordinateType(CoordinateType.BD09);

            return LocationResult.success(convertedLocation, null);
        } catch (Exception e) {
            // Any exception ends here, including the target check above and API errors from doGet,
            // and becomes an error result.
            log.error("Coordinate conversion failed", e);
            return LocationResult.error("Coordinate conversion failed: " + e.getMessage());
        }
    }

    @Override
    public MapProviderType getProviderType() {
        return MapProviderType.BAIDU;
    }

    /**
     * Shared by the three lookup methods. It builds the query from params, asks for JSON, and
     * returns the parsed body only for status 0.
     */
    private JsonNode doGet(String url, Map<String, String> params) throws IOException, URISyntaxException, ParseException {
        URIBuilder builder = new URIBuilder(url);
        params.forEach(builder::addParameter);

        HttpGet request = new HttpGet(builder.build());
        request.setHeader("Accept", "application/json");

        // Try-with-resources closes the response once the body is read, even if parsing throws.
        try (CloseableHttpResponse response = httpClient.execute(request)) {
            String responseBody = EntityUtils.toString(response.getEntity());
            JsonNode jsonResponse = objectMapper.readTree(responseBody);

            // Any nonzero status becomes a MapApiException carrying the body's message, with the
            // HTTP code stored as its status.
            if (jsonResponse.get("status").asInt() != 0) {
                throw new MapApiException("Baidu Map API error: " + jsonResponse.get("message").asText(), response.getCode());
            }

            return jsonResponse;
        }
    }
}
