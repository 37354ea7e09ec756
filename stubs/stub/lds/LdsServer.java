/*
 * STAND-IN for the address server (LDS), which can't be had here: a small HTTP server on
 * 127.0.0.1 that answers GET /addr/1.0/query?sid=..&didt=..&did=.. from the table of sid to
 * address it is started with. A sid it has no entry for gets 404, a query without a sid 400.
 */
package stub.lds;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LdsServer {
    private final HttpServer server;
    private final Map<String, String> addresses;
    private final long ttl;

    /**
     * Starts the server on a free port of 127.0.0.1.
     *
     * @param addresses the address of each sid
     * @param ttl       seconds that an answer may be cached
     */
    public LdsServer(Map<String, String> addresses, long ttl) throws IOException {
        this.addresses = new HashMap<>(addresses);
        this.ttl = ttl;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/addr/1.0/query", this::query);
        server.start();
    }

    /** The server's own address, as lds.cfg names it: "http://127.0.0.1:port/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        String sid = params.get("sid");
        int code;
        String body;
        if (!"GET".equals(exchange.getRequestMethod()) || sid == null) {
            code = 400;
            body = "<Error>bad request</Error>";
        } else if (!addresses.containsKey(sid)) {
            code = 404;
            body = "<Error>no address for " + sid + "</Error>";
        } else {
            code = 200;
            body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ServerInfo><Sid>" + sid
                    + "</Sid><Address>" + addresses.get(sid) + "</Address><TTL>" + ttl
                    + "</TTL></ServerInfo>";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
