// Base of the HTTP stand-ins in this folder: a server on loopback, on a free port, that answers
// each request with handle's status and body.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Scanner;

public abstract class LoopbackServer {
    private final HttpServer server;

    protected LoopbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
                String body = scanner.hasNext() ? scanner.next() : "";
                int status;
                String response;
                try {
                    synchronized (LoopbackServer.this) {
                        response = LoopbackServer.this.handle(exchange, body);
                    }
                    status = response == null ? 404 : 200;
                } catch (Exception e) {
                    // Any exception, a missing Authorization header included, is answered with 400
                    // here, where FCM's legacy endpoint answers failed authentication with 401.
                    status = 400;
                    response = e.toString();
                }
                byte[] bytes = String.valueOf(response).getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    /** The JSON answer to one request, or null where nothing is at that path. */
    protected abstract String handle(HttpExchange exchange, String body) throws Exception;

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
