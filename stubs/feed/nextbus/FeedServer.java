// Replacement for the NextBus public XML feed, which no machine here reaches: a small HTTP server that
// answers the commands the app sends (routeList, routeConfig, predictions, vehicleLocations) for the
// agency in stubs/feed/mbta.xml, each answer computed from the request, that data and the clock.
// The app's URLs stay: start() points the JVM's HTTP proxy at this server, which gets the absolute URL.
package nextbus;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FeedServer {
    private final Element agency;
    private final HttpServer server;

    private FeedServer(File data) throws Exception {
        agency = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data).getDocumentElement();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/service/publicXMLFeed", this::handle);
        server.start();
    }

    /** Starts the server on a free port of 127.0.0.1 and sends the JVM's HTTP requests through it. */
    public static FeedServer start() throws Exception {
        FeedServer feed = new FeedServer(new File("stubs/feed/mbta.xml"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(feed.server.getAddress().getPort()));
        return feed;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<body copyright=\"Replacement feed\">\n");
        Element route = route(query.get("r") != null ? query.get("r") : query.get("routeTag"));
        String command = String.valueOf(query.get("command"));
        if (!agency.getAttribute("tag").equals(query.get("a"))) {
            error(xml, "Agency parameter \"a=" + query.get("a") + "\" is not valid.");
        } else if (command.equals("routeList")) {
            for (Element r : elements(agency, "route")) {
                xml.append("<route tag=\"").append(r.getAttribute("tag")).append("\" title=\"").append(r.getAttribute("title")).append("\"/>\n");
            }
        } else if (route == null) {
            error(xml, "Could not get route for command \"" + command + "\".");
        } else if (command.equals("routeConfig")) {
            routeConfig(xml, route);
        } else if (command.equals("predictions")) {
            predictions(xml, route, query.get("stopId"));
        } else if (command.equals("vehicleLocations")) {
            for (Element v : elements(route, "vehicle")) {
                // secsSinceReport is always 10 here, whereas the public NextBus feed gives the
                // seconds since each vehicle last reported.
                xml.append("<vehicle id=\"").append(v.getAttribute("id")).append("\" routeTag=\"").append(route.getAttribute("tag"))
                        .append("\" lat=\"").append(v.getAttribute("lat")).append("\" lon=\"").append(v.getAttribute("lon"))
                        .append("\" secsSinceReport=\"10\" predictable=\"").append(v.getAttribute("predictable"))
                        .append("\" heading=\"").append(v.getAttribute("heading")).append("\"/>\n");
            }
            xml.append("<lastTime time=\"").append(System.currentTimeMillis()).append("\"/>\n");
        } else {
            error(xml, "Command \"" + command + "\" is not valid.");
        }
        byte[] body = xml.append("</body>\n").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The route's stops with their places, then each direction with its stops' tags. */
    private void routeConfig(StringBuilder xml, Element route) {
        // Unlike the public feed's routeConfig, this route element has no color or bounding-box
        // attributes, and no path elements follow the directions.
        xml.append("<route tag=\"").append(route.getAttribute("tag")).append("\" title=\"").append(route.getAttribute("title")).append("\">\n");
        for (Element direction : elements(route, "direction")) {
            for (Element stop : elements(direction, "stop")) {
                xml.append("<stop tag=\"").append(stop.getAttribute("tag")).append("\" title=\"").append(stop.getAttribute("title"))
                        .append("\" lat=\"").append(stop.getAttribute("lat")).append("\" lon=\"").append(stop.getAttribute("lon"))
                        .append("\" stopId=\"").append(stop.getAttribute("stopId")).append("\"/>\n");
            }
        }
        for (Element direction : elements(route, "direction")) {
            xml.append("<direction tag=\"").append(route.getAttribute("tag")).append('_').append(direction.getAttribute("name"))
                    .append("\" title=\"").append(direction.getAttribute("title")).append("\" name=\"").append(direction.getAttribute("name"))
                    .append("\" useForUI=\"true\">\n");
            for (Element stop : elements(direction, "stop")) {
                xml.append("<stop tag=\"").append(stop.getAttribute("tag")).append("\"/>\n");
            }
            xml.append("</direction>\n");
        }
        xml.append("</route>\n");
    }

    /**
     * The next three arrivals at the stop: buses leave the direction's first stop every headway
     * minutes from midnight UTC and take stopGap minutes between stops.
     */
    private void predictions(StringBuilder xml, Element route, String stopId) {
        for (Element direction : elements(route, "direction")) {
            Element[] stops = elements(direction, "stop");
            for (int i = 0; i < stops.length; i++) {
                if (!stops[i].getAttribute("stopId").equals(stopId)) continue;
                int headway = Integer.parseInt(route.getAttribute("headway"));
                long now = System.currentTimeMillis();
                long minute = now / 60000;
                long offset = i * Long.parseLong(route.getAttribute("stopGap"));
                long wait = Math.floorMod(offset - minute, headway);
                xml.append("<predictions agencyTitle=\"").append(agency.getAttribute("title")).append("\" routeTitle=\"").append(route.getAttribute("title"))
                        .append("\" routeTag=\"").append(route.getAttribute("tag")).append("\" stopTitle=\"").append(stops[i].getAttribute("title"))
                        .append("\" stopTag=\"").append(stops[i].getAttribute("tag")).append("\">\n<direction title=\"").append(direction.getAttribute("title")).append("\">\n");
                for (long minutes = wait; minutes < wait + 3 * headway; minutes += headway) {
                    long epoch = (minute + minutes) * 60000;
                    // Each prediction here has only epochTime, seconds, minutes and isDeparture,
                    // whereas the public feed also gives dirTag, vehicle, block and tripTag.
                    xml.append("<prediction epochTime=\"").append(epoch).append("\" seconds=\"").append(Math.max(0, (epoch - now) / 1000))
                            .append("\" minutes=\"").append(minutes).append("\" isDeparture=\"").append(i == 0).append("\"/>\n");
                }
                xml.append("</direction>\n</predictions>\n");
                return;
            }
        }
        xml.append("<predictions agencyTitle=\"").append(agency.getAttribute("title")).append("\" routeTitle=\"").append(route.getAttribute("title"))
                .append("\" routeTag=\"").append(route.getAttribute("tag")).append("\" stopTag=\"").append(stopId)
                .append("\" dirTitleBecauseNoPredictions=\"").append(route.getAttribute("title")).append("\"/>\n");
    }

    private Element route(String tag) {
        for (Element r : elements(agency, "route")) {
            if (r.getAttribute("tag").equals(tag)) return r;
        }
        return null;
    }

    private static Element[] elements(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        Element[] elements = new Element[nodes.getLength()];
        for (int i = 0; i < elements.length; i++) elements[i] = (Element) nodes.item(i);
        return elements;
    }

    private static void error(StringBuilder xml, String message) {
        xml.append("<Error shouldRetry=\"false\">\n").append(message).append("\n</Error>\n");
    }
}
