// Stand-in for the blogs the app reads (outside servers that can't be had): an HTTP proxy on
// 127.0.0.1 that answers each request with the file FOLDER/host/path (a path ending in / gives
// index.html; the query is part of the file name: "/?p=2" -> "index.html?p=2"), 404 when absent.
// The app reaches it through the JVM's http.proxyHost/http.proxyPort setting.
// Run: java stubs/blogstub/BlogServer.java PORT FOLDER
package blogstub;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class BlogServer {
    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost()
                    : exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            String name = (path.endsWith("/") ? path + "index.html" : path)
                    + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
            File file = new File(new File(folder, host), name);
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : "not found".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", !file.isFile() ? "text/plain"
                    : path.endsWith(".rdf") ? "application/rdf+xml; charset=UTF-8" : "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("blog stand-in on 127.0.0.1:" + server.getAddress().getPort() + " serving " + args[1]);
    }
}
