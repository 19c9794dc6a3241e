package lanrerio.tags.bridge;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

class BookmarkServer {
    private HttpServer server = null;
    private BookmarkListener listener = null;

    public BookmarkServer() {
    }

    public void setListener(BookmarkListener listener) {
        this.listener = listener;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> handleExchange(exchange));
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handleExchange(HttpExchange exchange) throws IOException {
        if (exchange.getRequestMethod().equalsIgnoreCase("POST")) {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(exchange.getRequestBody()));
            String body = reader.readLine();
            reader.close();

            String response = "done";
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, response.length());
            OutputStream responseBody = exchange.getResponseBody();
            responseBody.write(response.getBytes());
            responseBody.close();
            exchange.close();

            handleBookmark(body);
        } else {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
        }
    }

    private void handleBookmark(String body) {
        try {
            Map p = parseParams(body);
            String url = (String) p.get("url");
            if (url == null) return;
            String title = (String) p.get("title");
            if (title == null) {
                title = "";
            }
            listener.addBookmark(url, title);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static Map<String, String> parseParams(String query)
            throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap();
        StringTokenizer st = new StringTokenizer(query, "&");

        while(st.hasMoreTokens()) {
            StringTokenizer st2 = new StringTokenizer(st.nextToken(), "=");
            if (st2.countTokens() == 2) {
                map.put(st2.nextToken(), URLDecoder.decode(st2.nextToken(), "UTF-8"));
            }
        }

        return map;
    }
}
