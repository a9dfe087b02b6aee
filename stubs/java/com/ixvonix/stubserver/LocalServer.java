/*
 * Stand-in for the app's servers (recommendations, lock-screen images, feature config, the ad
 * server), which can't be had here: a small HTTP server on 127.0.0.1 that answers each GET with the
 * data file under stubs/data at the request's path (with ".json" added when the file has no
 * ending), and each ad request (a POST of the request JSON) with the file named by its ad type "at"
 * in the folder of the path. "{base}" in a text file becomes this server's address. failNext makes
 * the next answer an error status, and errorCodeNext a 200 answer whose JSON carries that
 * errorCode. requests lists the paths asked for, tracking pings among them.
 */
package com.ixvonix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalServer {
    private final HttpServer server;
    private final File dataDir;
    private volatile int failNext;
    private volatile int errorCodeNext;
    private final List<String> requests = new ArrayList<>();

    private LocalServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /**
     * Serves the data under dataDir on the port, or on a free one for 0.
     */
    public static LocalServer start(File dataDir, int port) throws IOException {
        return new LocalServer(dataDir, port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void failNext(int status) {
        failNext = status;
    }

    public void errorCodeNext(int errorCode) {
        errorCodeNext = errorCode;
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        int status = failNext;
        int errorCode = errorCodeNext;
        failNext = 0;
        errorCodeNext = 0;
        byte[] body;
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            requests.add(path);
        }
        if ("POST".equals(exchange.getRequestMethod())) {
            Matcher at = Pattern.compile("\"at\"\\s*:\\s*\"(\\w+)\"").matcher(new String(readAll(exchange), StandardCharsets.UTF_8));
            path = path + "/" + (at.find() ? at.group(1) : "");
        }
        File file = new File(dataDir, path);
        if (!file.isFile()) {
            file = new File(file.getPath() + ".json");
        }
        if (status != 0) {
            body = ("{\"code\":" + status + ",\"message\":\"failed on request\"}").getBytes(StandardCharsets.UTF_8);
        } else if (errorCode != 0) {
            status = 200;
            body = ("{\"errorCode\":" + errorCode + ",\"errorMsg\":\"failed on request\"}").getBytes(StandardCharsets.UTF_8);
        } else if (file.isFile()) {
            status = 200;
            body = Files.readAllBytes(file.toPath());
            if (file.getName().matches(".*\\.(json|xml|html)")) {
                body = new String(body, StandardCharsets.UTF_8).replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8);
            }
        } else {
            status = 404;
            body = "{\"code\":404,\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = exchange.getRequestBody().read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
