package com.zero.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the ad server (a plain replacement, not the real service), on 127.0.0.1 at a free
 * port. It serves what a JSON data file holds, with "{server}" replaced by its own address:
 * - POST /hippo/sdk/conf/r: the file's "config" object, as {"config": {...}};
 * - POST /hippo/sdk/ad/r with {"placementId": ...}: {"rid": a new request id, "ads": the
 *   placement's list in the file's "placements", [] for a placement not there};
 * - GET /hippo/sdk/video.html?video=URL: a page that plays the video;
 * - GET /img/RRGGBB/WxH.png: a solid-colour PNG placeholder of that colour and size;
 * - GET /landing/...: a plain HTML page;
 * - any other GET (the ads' tracking URLs): 200, and the hit is recorded for hits().
 */
public class AdServer {
    private final HttpServer server;
    private final JsonObject data;
    private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    /** Plays the "video" query parameter and tells the app when it starts (MediaView's bridge). */
    private static final String VIDEO_PAGE = "<html><body style=\"margin:0\"><video id=\"v\" autoplay width=\"100%\"></video>"
            + "<script>var p = new URLSearchParams(location.search); var v = document.getElementById('v');"
            + "document.body.style.background = p.get('bg') || '#000000'; v.src = p.get('video');"
            + "v.onplaying = function() { if (window.VideoLoadInterface) VideoLoadInterface.startPlay(); };</script>"
            + "</body></html>";

    public AdServer(String dataFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String json = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        data = JsonParser.parseString(json.replace("{server}", getUrl())).getAsJsonObject();
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public JsonObject getData() {
        return data;
    }

    /** The tracking hits so far, each as its path and query. */
    public List<String> hits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        if (path.equals("/hippo/sdk/conf/r")) {
            JsonObject reply = new JsonObject();
            reply.add("config", data.get("config"));
            send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/hippo/sdk/ad/r")) {
            String placementId = JsonParser.parseString(body).getAsJsonObject().get("placementId").getAsString();
            JsonObject placements = data.getAsJsonObject("placements");
            JsonObject reply = new JsonObject();
            reply.addProperty("rid", UUID.randomUUID().toString());
            reply.add("ads", placements != null && placements.has(placementId) ? placements.get(placementId) : new JsonArray());
            send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/hippo/sdk/video.html")) {
            send(exchange, 200, "text/html", VIDEO_PAGE.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/img/")) {
            send(exchange, 200, "image/png", png(path));
        } else if (path.startsWith("/landing/")) {
            send(exchange, 200, "text/html", ("<html><body><h1>" + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            String query = exchange.getRequestURI().getRawQuery();
            hits.add(path + (query == null ? "" : "?" + query));
            send(exchange, 200, "text/plain", new byte[0]);
        }
    }

    /** /img/RRGGBB/WxH.png */
    private static byte[] png(String path) throws IOException {
        String[] parts = path.split("/");
        Color color = new Color(Integer.parseInt(parts[2], 16));
        String[] size = parts[3].replace(".png", "").split("x");
        BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
