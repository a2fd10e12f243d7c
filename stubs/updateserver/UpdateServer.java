package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

/**
 * Stand-in for the maker's update server, which ApplicationUpdater asks at a fixed http://
 * address. Started as: UpdateServer PORT VERSION FILE
 * It listens on 127.0.0.1:PORT and is reached as the program's HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so requests come with absolute URIs.
 * A POST to /requests/updates.php is answered with the lines
 *   CurrentVersion = VERSION
 *   DownloadURL = http://HOST/NAME
 * where HOST is the host the program asked for and NAME the name of FILE; a GET of /NAME
 * serves FILE. Anything else is 404.
 */
public class UpdateServer {

    private final HttpServer server;

    public UpdateServer(int port, final String version, final File file) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] body;
                if ("POST".equals(exchange.getRequestMethod()) && "/requests/updates.php".equals(path)) {
                    String request = new String(readAll(exchange.getRequestBody()), "UTF-8");
                    System.out.println("Update request: " + URLDecoder.decode(request, "UTF-8"));
                    String host = exchange.getRequestHeaders().getFirst("Host");
                    String answer = "CurrentVersion = " + version + "\r\n"
                            + "DownloadURL = http://" + host + "/" + file.getName() + "\r\n";
                    send(exchange, 200, answer.getBytes("UTF-8"));
                } else if ("GET".equals(exchange.getRequestMethod()) && path.equals("/" + file.getName())) {
                    System.out.println("Download: " + file);
                    send(exchange, 200, readAll(new FileInputStream(file)));
                } else {
                    send(exchange, 404, "Not found".getBytes("UTF-8"));
                }
            }
        });
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("Usage: UpdateServer PORT VERSION FILE");
            System.exit(1);
        }
        UpdateServer updateServer = new UpdateServer(Integer.parseInt(args[0]), args[1], new File(args[2]));
        updateServer.start();
        System.out.println("Update server stand-in on 127.0.0.1:" + updateServer.getPort()
                + ", version " + args[1] + ", file " + args[2]);
    }
}
