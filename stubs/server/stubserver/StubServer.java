/*
 * Stand-in for the servers the app calls, which can't be had here: the video API (search,
 * videos), the music API (artist top songs, artist albums, album, new albums), the web charts,
 * the other-apps catalog and the video thumbnails. It serves the data files in stubs/data on
 * this machine and points the app's server settings (AppSettings) at itself.
 */
package stubserver;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads videos.txt and music.txt into memory once, then answers each request by path prefix with
 * JSON built by hand, without the kind and etag fields that the YouTube Data API puts in its
 * replies.
 */
public class StubServer {
    private final HttpServer server;
    private final File data;
    private final Map<String, String[]> videos = new HashMap<String, String[]>();
    private final List<String[]> albums = new ArrayList<String[]>();

    /** Starts on a free port of this machine, serving dataDir, and points the settings at it. */
    public static StubServer start(File dataDir) throws IOException {
        StubServer stub = new StubServer(dataDir);
        String base = "http://localhost:" + stub.server.getAddress().getPort() + "/";
        System.setProperty("youtubeApi", base + "youtube/v3/");
        System.setProperty("musicApi", base + "api/");
        System.setProperty("chartsUrl", base + "charts/");
        System.setProperty("catalogUrl", base + "catalog/");
        System.setProperty("thumbnailUrl", base + "vi/");
        return stub;
    }

    private StubServer(File dataDir) throws IOException {
        data = dataDir;
        for (String[] video : rows("videos.txt")) videos.put(video[0], video);
        albums.addAll(rows("music.txt"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private List<String[]> rows(String name) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(new File(data, name).toPath())) {
            if (!line.startsWith("#") && !line.isEmpty()) rows.add(line.split("\\|"));
        }
        return rows;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        try {
            if (path.startsWith("/youtube/v3/") && query.getOrDefault("key", "").isEmpty()) {
                reply(exchange, 403, "{\"error\":{\"code\":403,\"message\":\"The request is missing a valid API key.\"}}");
            } else if (path.equals("/youtube/v3/search")) {
                reply(exchange, 200, search(query));
            } else if (path.equals("/youtube/v3/videos")) {
                reply(exchange, 200, videos(query.getOrDefault("id", "")));
            } else if (path.startsWith("/api/")) {
                music(exchange, path.substring(5), query);
            } else if (path.startsWith("/charts/") || path.startsWith("/catalog/")) {
                file(exchange, new File(data, path.substring(1)));
            } else if (path.startsWith("/vi/") && videos.containsKey(path.split("/")[2])) {
                file(exchange, new File(data, "thumb.png"));
            } else {
                reply(exchange, 404, "404 Not Found");
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, "{\"error\":{\"code\":400,\"message\":" + quote(String.valueOf(e.getMessage())) + "}}");
        }
    }

    /** Videos whose title or channel holds every word of q, most viewed first, a page at a time. */
    private String search(Map<String, String> query) {
        List<String[]> found = new ArrayList<String[]>();
        String[] words = query.getOrDefault("q", "").toLowerCase().trim().split("\\s+");
        for (String[] video : videos.values()) {
            String text = (video[1] + " " + video[2]).toLowerCase();
            boolean all = true;
            for (String word : words) all &= text.contains(word);
            if (all) found.add(video);
        }
        // Results are always sorted by view count, most first, while the YouTube Data API sorts
        // search results by relevance unless an order parameter asks otherwise; order, type and
        // part are ignored here.
        found.sort((a, b) -> Long.compare(Long.parseLong(b[4]), Long.parseLong(a[4])));
        int max = Integer.parseInt(query.getOrDefault("maxResults", "5"));
        String token = query.getOrDefault("pageToken", "");
        // Page tokens here are "page" plus a start index, so a first page of five gives page5,
        // unlike the API's opaque tokens; maxResults is not held to the API's range of 0 to 50.
        int start = token.isEmpty() ? 0 : Integer.parseInt(token.substring(4));
        int end = Math.min(found.size(), start + max);
        StringBuilder json = new StringBuilder("{");
        if (end < found.size()) json.append("\"nextPageToken\":\"page").append(end).append("\",");
        json.append("\"pageInfo\":{\"totalResults\":").append(found.size()).append(",\"resultsPerPage\":").append(max).append("},\"items\":[");
        for (int i = start; i < end; i++) {
            // Each item carries only the video id, while the API also adds a kind and fills each
            // part asked for, such as snippet.
            json.append(i > start ? "," : "").append("{\"id\":{\"videoId\":\"").append(found.get(i)[0]).append("\"}}");
        }
        return json.append("]}").toString();
    }

    private String videos(String ids) {
        StringBuilder json = new StringBuilder("{\"items\":[");
        // The part parameter is ignored, so snippet, contentDetails and statistics are always
        // sent, while the API returns only the parts named in part.
        for (String id : ids.split(",")) {
            String[] v = videos.get(id);
            if (v == null) continue;
            if (json.charAt(json.length() - 1) == '}') json.append(',');
            json.append("{\"id\":\"").append(v[0]).append("\",\"snippet\":{\"title\":").append(quote(v[1]))
                    .append(",\"channelTitle\":").append(quote(v[2])).append("},\"contentDetails\":{\"duration\":\"")
                    .append(v[3]).append("\"},\"statistics\":{\"viewCount\":\"").append(v[4]).append("\"}}");
        }
        return json.append("]}").toString();
    }

    /** artist/{id}, artist/albums/{id}, album/{id} and album/new?area=, from music.txt. */
    private void music(HttpExchange exchange, String call, Map<String, String> query) throws IOException {
        String[] parts = call.split("/");
        List<String[]> chosen = new ArrayList<String[]>();
        for (String[] album : albums) {
            boolean match = parts[0].equals("artist") ? album[2].equals(parts[parts.length - 1])
                    : parts[1].equals("new") ? album[1].equals(query.get("area")) : album[0].equals(parts[1]);
            if (match) chosen.add(album);
        }
        if (chosen.isEmpty()) {
            reply(exchange, 404, "{\"code\":404,\"msg\":\"not found\"}");
            return;
        }
        chosen.sort((a, b) -> Long.compare(Long.parseLong(b[4]), Long.parseLong(a[4])));
        String artist = "{\"name\":" + quote(chosen.get(0)[3]) + ",\"id\":" + chosen.get(0)[2] + "}";
        StringBuilder json = new StringBuilder("{");
        if (parts[0].equals("album") && !parts[1].equals("new")) {
            json.append("\"album\":{\"name\":").append(quote(chosen.get(0)[5])).append(",\"id\":").append(chosen.get(0)[0])
                    .append(",\"songs\":").append(songs(chosen, Integer.MAX_VALUE)).append("}");
        } else if (parts.length == 2 && parts[0].equals("artist")) {
            json.append("\"artist\":").append(artist).append(",\"hotSongs\":")
                    .append(songs(chosen, Integer.parseInt(query.getOrDefault("top", "50"))));
        } else {
            json.append(parts[0].equals("artist") ? "\"artist\":" + artist + ",\"hotAlbums\":[" : "\"total\":" + chosen.size() + ",\"albums\":[");
            for (int i = 0; i < chosen.size(); i++) {
                String[] a = chosen.get(i);
                // The field order that the app's album parsers read: artist, date, thread, name, id.
                json.append(i > 0 ? "," : "").append("{\"artist\":{\"name\":").append(quote(a[3])).append(",\"id\":").append(a[2])
                        .append("},\"publishTime\":").append(a[4]).append(",\"commentThreadId\":\"R_AL_3_").append(a[0])
                        .append("\",\"name\":").append(quote(a[5])).append(",\"id\":").append(a[0])
                        .append(",\"size\":").append(a[6].split(";").length).append("}");
            }
            json.append("]");
        }
        reply(exchange, 200, json.append(",\"code\":200}").toString());
    }

    private String songs(List<String[]> albums, int top) {
        StringBuilder json = new StringBuilder("[");
        int n = 0;
        for (String[] album : albums) {
            for (String song : album[6].split(";")) {
                if (n == top) break;
                json.append(n++ > 0 ? "," : "").append("{\"name\":").append(quote(song)).append(",\"id\":").append(album[0]).append(n).append("}");
            }
        }
        return json.append("]").toString();
    }

    private void file(HttpExchange exchange, File file) throws IOException {
        if (file.isFile()) reply(exchange, 200, Files.readAllBytes(file.toPath()));
        else reply(exchange, 404, "404 Not Found");
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        reply(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
