/*
 * Stand-in for the game's global score server, which cannot be had: a plain Java SE program that
 * keeps, in memory, the scores submitted to it and answers the scorecard request with them.
 * POST /scores takes "name\nscore\ncountry\n"; GET /scores answers a line "name\tscore\tcountry"
 * per entry, best first. Run it with: java stubs/server/ScoreServer.java [port] (8765 by default).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ScoreServer {
    private static final List<String[]> entries = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/scores", ScoreServer::handle);
        server.start();
        System.out.println("score server on http://localhost:" + port + "/scores");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        StringBuilder answer = new StringBuilder();
        synchronized (entries) {
            if (exchange.getRequestMethod().equals("POST")) {
                String[] lines = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\n", -1);
                if (lines.length >= 3 && lines[1].matches("-?\\d+")) {
                    String[] entry = {lines[0], lines[1], lines[2]};
                    int at = 0;
                    while (at < entries.size() && Integer.parseInt(entries.get(at)[1]) >= Integer.parseInt(entry[1])) {
                        at++;
                    }
                    entries.add(at, entry);
                } else {
                    status = 400;
                }
            } else {
                for (String[] entry : entries) {
                    answer.append(String.join("\t", entry)).append('\n');
                }
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
