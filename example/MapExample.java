/*
 * Command-line demonstration that runs one sequence against the Amap service and then the Baidu
 * Map service. main builds both configs from the same key and the WGS84 point from the first two
 * arguments. It builds one HTTP client, rerouted if map.api is set, which both services share and
 * which is closed only after both have run. For each address, show geocodes it, reverse-geocodes a
 * found location and asks for a static map URL, then converts the point.
 */
import cn.com.elravik.map.config.AmapConfig;
import cn.com.elravik.map.config.BaiduMapConfig;
import cn.com.elravik.map.exception.MapApiException;
import cn.com.elravik.map.model.AddressResult;
import cn.com.elravik.map.model.CoordinateType;
import cn.com.elravik.map.model.Location;
import cn.com.elravik.map.model.LocationResult;
import cn.com.elravik.map.service.AmapService;
import cn.com.elravik.map.service.BaiduMapService;
import cn.com.elravik.map.service.MapService;

import java.util.Arrays;

import org.apache.hc.client5.http.HttpRoute;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.HttpHost;

/**
 * Example caller: for a WGS84 point and addresses given as arguments ({@code <lng> <lat> <address>...}), prints
 * with each service the geocoded location, its reverse-geocoded address, the static map URL and the point's
 * conversion. The key comes from {@code -Dmap.ak}; {@code -Dmap.api=host:port} sends every request there.
 */
public class MapExample {

    public static void main(String[] args) throws Exception {
        AmapConfig amapConfig = new AmapConfig();
        // If map.ak is unset both keys are null, and the tests show that a geocode request then
        // comes back as an error result, not an exception.
        amapConfig.setAk(System.getProperty("map.ak"));
        BaiduMapConfig baiduConfig = new BaiduMapConfig();
        baiduConfig.setAk(System.getProperty("map.ak"));

        Location point = new Location();
        point.setLongitude(Double.parseDouble(args[0]));
        point.setLatitude(Double.parseDouble(args[1]));
        point.setCoordinateType(CoordinateType.WGS84);
        // With exactly two arguments this is empty and show only converts the point; fewer than
        // two arguments already fail above with an index exception.
        String[] addresses = Arrays.copyOfRange(args, 2, args.length);

        HttpClientBuilder clientBuilder = HttpClients.custom();
        String api = System.getProperty("map.api");
        if (api != null) {
            HttpHost stub = HttpHost.create("http://" + api);
            clientBuilder.setRoutePlanner((target, context) -> new HttpRoute(stub));
        }
        try (CloseableHttpClient httpClient = clientBuilder.build()) {
            // GCJ02 and BD09 are the only targets each service converts to; the tests show that
            // any other target comes back as an error result.
            show(new AmapService(amapConfig, httpClient), CoordinateType.GCJ02, point, addresses);
            show(new BaiduMapService(baiduConfig, httpClient), CoordinateType.BD09, point, addresses);
        }
    }

    private static void show(MapService service, CoordinateType system, Location point, String[] addresses) {
        System.out.println("== " + service.getProviderType());
        for (String address : addresses) {
            LocationResult found = service.geocode(address);
            System.out.println(address + " -> " + (found.isSuccess() ? found.getLocation() : found.getErrorMessage()));
            if (found.isSuccess()) {
                // Reverse geocoding runs only after a success, because an error result carries no
                // location.
                AddressResult back = service.reverseGeocode(found.getLocation());
                System.out.println("  reverse: " + (back.isSuccess() ? back.getAddress() : back.getErrorMessage()));
            }
            try {
                // Amap throws MapApiException for an address it cannot geocode, while Baidu
                // returns null, which prints as "null".
                System.out.println("  static map: " + service.getStaticMapUrl(address, 15));
            } catch (MapApiException e) {
                System.out.println("  static map: " + e.getErrorCode() + " " + e.getMessage());
            }
        }
        LocationResult converted = service.convertCoordinate(point, CoordinateType.WGS84, system);
        System.out.println(point + " -> " + (converted.isSuccess() ? converted.getLocation() : converted.getErrorMessage()));
    }
}
