/*
 * Stand-in for the status servers that NethServer asks, which are not here. Each one binds its own
 * address on port 8888 and answers GET /server/online_app with the line
 * {"onlines":"N","limite":"M"}, built from the figures it was started with.
 *
 * java -Djdk.net.hosts.file=stubs/hosts stubs/statushost/StatusServer.java HOST ONLINES LIMITE [HOST ONLINES LIMITE ...]
 */
package statushost;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class StatusServer {
    public static final int PORT = 8888;

    /** Starts one server on the host's address, answering with the given figures. */
    public static HttpServer start(String host, String onlines, String limite) throws IOException {
        final byte[] body = ("{\"onlines\":\"" + onlines + "\",\"limite\":\"" + limite + "\"}\n")
                .getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(host, PORT), 0);
        server.createContext("/server/online_app", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        if (args.length == 0 || args.length % 3 != 0) {
            System.err.println("usage: StatusServer HOST ONLINES LIMITE [HOST ONLINES LIMITE ...]");
            System.exit(2);
        }
        for (int i = 0; i < args.length; i += 3) {
            start(args[i], args[i + 1], args[i + 2]);
            System.out.println("http://" + args[i] + ":" + PORT + "/server/online_app answers "
                    + args[i + 1] + "/" + args[i + 2]);
        }
    }
}
