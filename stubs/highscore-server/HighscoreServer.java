// Stand-in for the game operator's high-score server, which no registry serves. It answers
// the game's upload, http://HIGHSCORE?operator=OPERATOR&user=NAME&score=N: it keeps each name's
// best score in memory, ranks the scores, and answers the top entry and the entries around the
// uploader's rank, four lines "rank#score#name". It starts from the "score#name" lines of
// scores.txt beside it. Run from the project's root: java stubs/highscore-server/HighscoreServer.java [port]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HighscoreServer {
    private final Map<String, Integer> best = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HighscoreServer scores = new HighscoreServer();
        for (String line : Files.readAllLines(Paths.get("stubs/highscore-server/scores.txt"))) {
            int hash = line.indexOf('#');
            if (hash > 0)
                scores.upload(line.substring(hash + 1), Integer.parseInt(line.substring(0, hash)));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/highscore", scores::handle);
        server.start();
        System.out.println("High-score server on http://localhost:" + port + "/highscore");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        byte[] body;
        int status = 200;
        try {
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
            }
            body = answer(query.get("user"), Integer.parseInt(query.get("score"))).getBytes(StandardCharsets.ISO_8859_1);
        } catch (RuntimeException ex) {
            status = 400;
            body = "bad request\n".getBytes(StandardCharsets.ISO_8859_1);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Records the upload and answers rank 1 and the three ranks around the uploader's. */
    synchronized String answer(String user, int score) {
        if (user == null)
            throw new IllegalArgumentException("no user");
        upload(user, score);
        List<Map.Entry<String, Integer>> ranked = new ArrayList<>(best.entrySet());
        ranked.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
        int own = 0;
        while (!ranked.get(own).getKey().equals(user))
            ++own;
        // Indexes are ranks less one: index 0 is always sent, then three from own - 1 on.
        int from = Math.max(1, Math.min(own - 1, ranked.size() - 3));
        StringBuilder reply = new StringBuilder(line(ranked, 0));
        for (int i = from; i < from + 3 && i < ranked.size(); ++i)
            reply.append(line(ranked, i));
        return reply.toString();
    }

    private static String line(List<Map.Entry<String, Integer>> ranked, int i) {
        return (i + 1) + "#" + ranked.get(i).getValue() + "#" + ranked.get(i).getKey() + "\n";
    }

    private void upload(String user, int score) {
        Integer old = best.get(user);
        if (old == null || score > old)
            best.put(user, score);
    }
}
