// Stand-in for the photo gallery's JSON web service (ws.php?format=json), which can't be had here. It serves
// the pictures of one folder, in file-name order, as category 112 on this machine:
//   /ws.php?method=pwg.categories.getImages&cat_id=&page=&per_page=  a page of pictures, pages from 0
//   /ws.php?method=pwg.categories.getList&cat_id=                    the category with total_nb_images
//   /picture?id=&size=   a picture's bytes (every size serves the file as it is)
//   /page?id=            the picture's page; each request counts one hit
package gallery;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicIntegerArray;

/**
 * Serves the sorted files of one folder over HTTP on the loopback address, starting as soon as it
 * is built and running until stop is called. Picture ids are 1-based positions in that sorted
 * array, so id 1 is the first file name; the same numbering indexes the hit counters that page
 * requests raise and that both the image listing and hits report. One handler parses the query,
 * sends /ws.php to service for JSON text, and treats every other path as a picture or page request
 * by id.
 */
public class GalleryServer {
    public static final int PORT = 8112;
    private static final String CATEGORY = "112";
    private final File[] pictures;
    private final AtomicIntegerArray hits;
    private final HttpServer server;

    public GalleryServer(File folder, int port) throws IOException {
        pictures = folder.listFiles(File::isFile);
        if (pictures == null) {
            throw new IOException("not a folder: " + folder);
        }
        Arrays.sort(pictures);
        hits = new AtomicIntegerArray(pictures.length);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** How often the page of the picture with this id was requested. */
    public int hits(int id) {
        return hits.get(id - 1);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
        }
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/ws.php")) {
            String result = service(query, "http://" + exchange.getRequestHeaders().getFirst("Host"));
            send(exchange, result == null ? 404 : 200, "application/json", (result == null
                    ? "{\"stat\":\"fail\",\"message\":\"Method name is not valid\"}" : "{\"stat\":\"ok\",\"result\":" + result + "}").getBytes());
            return;
        }
        int i = query.getOrDefault("id", "").matches("\\d+") ? Integer.parseInt(query.get("id")) - 1 : -1;
        if (i < 0 || i >= pictures.length) {
            send(exchange, 404, "text/plain", "no such picture".getBytes());
        } else if (path.equals("/page")) {
            hits.incrementAndGet(i);
            send(exchange, 200, "text/html", ("<html><body>" + pictures[i].getName() + "</body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, String.valueOf(Files.probeContentType(pictures[i].toPath())), Files.readAllBytes(pictures[i].toPath()));
        }
    }

    /** The result of a web service method, or null for a method it does not have. */
    private String service(Map<String, String> query, String base) {
        int total = CATEGORY.equals(query.get("cat_id")) ? pictures.length : 0;
        switch (String.valueOf(query.get("method"))) {
            case "pwg.categories.getList":
                return "{\"categories\":[" + (total > 0 ? "{\"id\":" + CATEGORY + ",\"total_nb_images\":" + total + "}" : "") + "]}";
            case "pwg.categories.getImages":
                int page = Integer.parseInt(query.getOrDefault("page", "0"));
                int perPage = Integer.parseInt(query.getOrDefault("per_page", "100"));
                StringBuilder images = new StringBuilder();
                for (int i = page * perPage; i < Math.min(total, (page + 1) * perPage); i++) {
                    String url = base + "/picture?id=" + (i + 1) + "&size=";
                    images.append(images.length() > 0 ? "," : "").append("{\"id\":").append(i + 1).append(",\"hit\":").append(hits.get(i))
                            .append(",\"element_url\":\"").append(url).append("original\",\"page_url\":\"").append(base).append("/page?id=").append(i + 1)
                            .append("\",\"derivatives\":{");
                    for (String size : new String[]{"2small", "xsmall", "small", "large"}) {
                        images.append(size.equals("2small") ? "" : ",").append('"').append(size).append("\":{\"url\":\"").append(url).append(size).append("\"}");
                    }
                    images.append("}}");
                }
                return "{\"paging\":{\"page\":" + page + ",\"per_page\":" + perPage + ",\"total_count\":" + total + "},\"images\":[" + images + "]}";
            default:
                return null;
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
