// Stand-in for the apps.example server: a small file server that answers GET with the file of its
// folder at the request's path, or 404 where none is. The app reaches it as an HTTP proxy, through
// the JVM settings http.proxyHost and http.proxyPort, so the absolute request line a proxied
// request sends (GET http://apps.example/...) is served by its path.
// Alone: java -cp target/classes apps.example.AppsServer FOLDER PORT
package apps.example;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AppsServer {

    private final HttpServer server;

    public AppsServer(Path folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, Files.size(file));
                try (OutputStream body = exchange.getResponseBody()) {
                    Files.copy(file, body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AppsServer server = new AppsServer(Paths.get(args[0]).toAbsolutePath().normalize(), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " on 127.0.0.1:" + server.getPort());
    }
}
