/*
 * Stand-in for the AccuWeather city autocomplete service, which can't be reached here. It serves the
 * one endpoint that WeatherProviderIntentReceiver calls,
 * GET /locations/v1/cities/autocomplete.json?q=...&language=...&apikey=...&partner=..., from the
 * table of cities in cities.tsv beside it (a header naming the languages, then a city a line).
 * Point the app at it with -Daccuweather.address=http://localhost:PORT.
 * Run alone: java stubs/accuweather/AutocompleteServer.java PORT [stubs/accuweather/cities.tsv]
 */
package accuweather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AutocompleteServer {
    public static final String PATH = "/locations/v1/cities/autocomplete.json";

    /** Starts the server on the given port, answering from the table of cities in the given file. */
    public static HttpServer start(int port, Path cities) throws IOException {
        List<String> lines = Files.readAllLines(cities, StandardCharsets.UTF_8);
        List<String> languages = Arrays.asList(lines.get(0).split("\t"));
        List<String> rows = lines.subList(1, lines.size());
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(PATH, exchange -> answer(exchange, languages, rows));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, List<String> languages, List<String> rows) throws IOException {
        // apikey and partner are never read, so any key or no key is accepted, whereas the
        // AccuWeather service refuses a request without a valid key.
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String q = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        int column = languages.indexOf(query.getOrDefault("language", "en").toLowerCase(Locale.ROOT));
        if (column < 0) {
            column = languages.indexOf("en");
        }
        StringBuilder json = new StringBuilder("[");
        for (String row : rows) {
            String[] names = row.split("\t");
            if (Arrays.stream(names).anyMatch(name -> name.toLowerCase(Locale.ROOT).startsWith(q))) {
                // Each match carries only LocalizedName, whereas AccuWeather's autocomplete
                // results also hold Key, Type, Rank, Country and AdministrativeArea.
                json.append(json.length() > 1 ? "," : "").append("{\"LocalizedName\":").append(quote(names[column])).append('}');
            }
        }
        byte[] body = json.append(']').toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** A JSON string; characters outside ASCII are escaped, so the body reads alike in any charset. */
    private static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port, Path.of(args.length > 1 ? args[1] : "stubs/accuweather/cities.tsv"));
        System.out.println("AccuWeather autocomplete stand-in on http://localhost:" + port + PATH);
    }
}
