package cn.com.elravik.map.service;

import cn.com.elravik.map.model.CoordinateType;
import cn.com.elravik.map.model.Location;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.hc.client5.http.HttpRoute;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.net.URIBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import stubs.MapApiStub;

/**
 * Starts stubs/MapApiStub.java on a free port and routes an HTTP client to it, as a caller would.
 */
abstract class StubbedServiceTest {

    static HttpServer stub;
    static CloseableHttpClient httpClient;

    @BeforeAll
    static void startStub() throws IOException {
        stub = MapApiStub.start(0);
        HttpHost host = new HttpHost("http", "127.0.0.1", stub.getAddress().getPort());
        // The services keep their own hosts in their URLs, but this planner sends every connection
        // to the local port instead.
        httpClient = HttpClients.custom().setRoutePlanner((target, context) -> new HttpRoute(host)).build();
    }

    @AfterAll
    static void stopStub() throws IOException {
        httpClient.close();
        stub.stop(0);
    }

    static Location location(double longitude, double latitude, CoordinateType type) {
        Location location = new Location();
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        location.setCoordinateType(type);
        return location;
    }

    static Map<String, String> query(String url) throws URISyntaxException {
        // If a name is repeated in the query, toMap throws, so the tests assume each parameter
        // appears once.
        return new URIBuilder(url).getQueryParams().stream()
            .collect(Collectors.toMap(NameValuePair::getName, NameValuePair::getValue));
    }
}
