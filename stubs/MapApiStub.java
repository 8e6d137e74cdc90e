// Stand-in for the Amap and Baidu Map web APIs, written from this library's calls (AmapService and
// BaiduMapService): one local HTTP server with only the paths, parameters and answer fields those services use.
// It geocodes against the PLACES table below, converting with the published WGS84-to-GCJ-02 and
// GCJ-02-to-BD-09 formulas (and the latter's inverse). Start it with: java stubs/MapApiStub.java [port]
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.UnaryOperator;

public class MapApiStub {

    /** An address and its WGS84 longitude and latitude. */
    private record Place(String address, double lng, double lat) {
        double[] wgs() {
            return new double[] {lng, lat};
        }
    }

    private static final Place[] PLACES = {
        new Place("Tiananmen", 116.3913, 39.9075),
        new Place("Oriental Pearl Tower", 121.4953, 31.2418),
        new Place("Canton Tower", 113.3190, 23.1090),
        new Place("West Lake", 120.1394, 30.2450),
        new Place("Potala Palace", 91.1172, 29.6578),
    };

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Map API stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        UnaryOperator<double[]> gcj = MapApiStub::wgsToGcj;
        UnaryOperator<double[]> bd = wgs -> gcjToBd(wgsToGcj(wgs));

        String amapRefusal = "{\"status\":\"0\",\"info\":\"INVALID_USER_KEY\"}";
        serve(server, "/v3/geocode/geo", "key", amapRefusal, q -> find(q.get("address"))
            .map(p -> "{\"status\":\"1\",\"info\":\"OK\",\"geocodes\":[{\"location\":\"" + pair(gcj.apply(p)) + "\"}]}")
            .orElse("{\"status\":\"1\",\"info\":\"OK\",\"geocodes\":[]}"));
        serve(server, "/v3/geocode/regeo", "key", amapRefusal, q -> "{\"status\":\"1\",\"info\":\"OK\","
            + "\"regeocode\":{\"formatted_address\":\"" + nearest(numbers(q.get("location")), gcj) + "\"}}");
        serve(server, "/v3/assistant/coordinate/convert", "key", amapRefusal, q -> {
            double[] point = numbers(q.get("locations"));
            String from = q.get("coordsys");
            double[] converted = "gps".equals(from) ? wgsToGcj(point) : "baidu".equals(from) ? bdToGcj(point) : point;
            return "{\"status\":\"1\",\"info\":\"ok\",\"locations\":[\"" + pair(converted) + "\"]}";
        });

        String baiduRefusal = "{\"status\":101,\"message\":\"AK parameter missing\"}";
        serve(server, "/geocoding/v3/", "ak", baiduRefusal, q -> find(q.get("address"))
            .map(bd)
            .map(b -> "{\"status\":0,\"result\":{\"location\":{\"lng\":" + b[0] + ",\"lat\":" + b[1] + "}}}")
            .orElse("{\"status\":1,\"message\":\"No result for this address\"}"));
        serve(server, "/reverse_geocoding/v3/", "ak", baiduRefusal, q -> {
            double[] latLng = numbers(q.get("location"));
            return "{\"status\":0,\"result\":{\"formatted_address\":\""
                + nearest(new double[] {latLng[1], latLng[0]}, bd) + "\"}}";
        });
        serve(server, "/geoconv/v2/", "ak", baiduRefusal, q -> {
            double[] point = numbers(q.get("coords"));
            String from = q.get("from");
            double[] b = "5".equals(from) ? point : gcjToBd("1".equals(from) ? wgsToGcj(point) : point);
            return "{\"status\":0,\"result\":[{\"x\":" + b[0] + ",\"y\":" + b[1] + "}]}";
        });
        server.start();
        return server;
    }

    /** Answers a path with JSON, or with the refusal when the key parameter is missing or empty. */
    private static void serve(HttpServer server, String path, String keyName, String refusal,
                              Function<Map<String, String>, String> answer) {
        server.createContext(path, exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String part : raw == null ? new String[0] : raw.split("&")) {
                String[] nameValue = part.split("=", 2);
                query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
            // This stub accepts any non-empty key, whereas the real Amap and Baidu services reject
            // keys they do not recognise.
            String key = query.get(keyName);
            byte[] body = (key == null || key.isEmpty() ? refusal : answer.apply(query))
                .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** The WGS84 {lng, lat} of the address, if the table has it. */
    private static Optional<double[]> find(String address) {
        // Only exact names from this five-entry table match here, whereas the real geocoders
        // resolve free-form addresses.
        return Arrays.stream(PLACES).filter(p -> p.address().equals(address))
            .findFirst().map(Place::wgs);
    }

    /** The address of the place nearest to the point, both taken in the system that toSystem gives. */
    private static String nearest(double[] point, UnaryOperator<double[]> toSystem) {
        // This stub always answers with some table place, however far away it is, whereas the real
        // reverse geocoders describe the point's own surroundings.
        return Arrays.stream(PLACES).min(Comparator.comparingDouble(p -> {
            double[] c = toSystem.apply(p.wgs());
            return Math.pow(c[0] - point[0], 2) + Math.pow(c[1] - point[1], 2);
        })).orElseThrow().address();
    }

    private static double[] numbers(String commaSeparated) {
        return Arrays.stream(commaSeparated.split(",")).mapToDouble(Double::parseDouble).toArray();
    }

    private static String pair(double[] lngLat) {
        return String.format(Locale.ROOT, "%.6f,%.6f", lngLat[0], lngLat[1]);
    }

    /** WGS84 to GCJ-02, {lng, lat} in and out (the published Krasovsky-ellipsoid offset formula). */
    static double[] wgsToGcj(double[] wgs) {
        double a = 6378245.0;
        double ee = 0.00669342162296594323;
        double x = wgs[0] - 105.0;
        double y = wgs[1] - 35.0;
        double common = (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + common
            + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
            + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + common
            + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
            + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = wgs[1] / 180.0 * Math.PI;
        double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = dLat * 180.0 / (a * (1 - ee) / (magic * sqrtMagic) * Math.PI);
        dLng = dLng * 180.0 / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[] {wgs[0] + dLng, wgs[1] + dLat};
    }

    /** GCJ-02 to BD-09, {lng, lat} in and out. */
    static double[] gcjToBd(double[] gcj) {
        double xPi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(gcj[0] * gcj[0] + gcj[1] * gcj[1]) + 0.00002 * Math.sin(gcj[1] * xPi);
        double theta = Math.atan2(gcj[1], gcj[0]) + 0.000003 * Math.cos(gcj[0] * xPi);
        return new double[] {z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006};
    }

    /** BD-09 to GCJ-02, {lng, lat} in and out: the inverse of gcjToBd. */
    static double[] bdToGcj(double[] bd) {
        double xPi = Math.PI * 3000.0 / 180.0;
        double x = bd[0] - 0.0065;
        double y = bd[1] - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        return new double[] {z * Math.cos(theta), z * Math.sin(theta)};
    }
}
