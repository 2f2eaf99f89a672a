/*
 * Stand-in for the app's content server (theme config and theme pictures), which the app names
 * by a fixed address that is never asked; not app code. It serves the real files under one
 * folder over HTTP on this machine: a request for /a/b.jpg gets <folder>/a/b.jpg (the query, e.g.
 * the config version, is ignored), anything else a 404. The start and the tests point the app at
 * it through the music.server setting (net.ServerAddress): System.setProperty("music.server",
 * server.getAddress()). Run alone: java host.ContentServer <folder> [port].
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

public final class ContentServer {

    private final File root;
    private final HttpServer server;

    /** Serves the files under {@code root} on 127.0.0.1:{@code port} (0: any free port) until {@link #stop()}. */
    public static ContentServer start(File root, int port) throws IOException {
        return new ContentServer(root, port);
    }

    private ContentServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The origin to give the app as music.server, e.g. http://127.0.0.1:8092. */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath().replace("+", "%2B"), "UTF-8");
            File file = new File(root, path).getCanonicalFile();
            // Only files inside the folder are served.
            if (!"GET".equals(exchange.getRequestMethod()) || !file.isFile()
                    || !file.getPath().startsWith(root.getPath() + File.separator)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws IOException {
        ContentServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8092);
        System.out.println("Serving " + server.root + " at " + server.getAddress());
    }
}
