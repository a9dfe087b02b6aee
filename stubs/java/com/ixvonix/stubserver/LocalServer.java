/*
 * Stand-in for the app's servers (recommendations, lock-screen images, feature config), which can't
 * be had here: a small HTTP server on 127.0.0.1 that answers each GET with the data file under
 * stubs/data at the request's path (with ".json" added when the file has no ending). "{base}" in a
 * file becomes this server's address. failNext makes the next answer an error status, and
 * errorCodeNext a 200 answer whose JSON carries that errorCode.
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

public class LocalServer {
    private final HttpServer server;
    private final File dataDir;
    private volatile int failNext;
    private volatile int errorCodeNext;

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

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        int status = failNext;
        int errorCode = errorCodeNext;
        failNext = 0;
        errorCodeNext = 0;
        byte[] body;
        File file = new File(dataDir, exchange.getRequestURI().getPath());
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
            if (!file.getName().endsWith(".png")) {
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
}
