/*
 * Stand-in for the app's backend, which can't be had here: one small HTTP server on loopback
 * (the JDK's own server) that does the work of each path the app calls, from the catalogue in
 * stubs/backend/catalogue.json. It makes the effect packages (placeholder frames that show), the
 * icons and previews itself, and keeps what the app sends (libraries, probes) in memory.
 * Start: mvn -q exec:java -Dexec.mainClass=com.pelvobex.backend.BackendStandIn [-Dexec.args=PORT]
 */
package com.pelvobex.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class BackendStandIn {

    private static final Gson gson = new Gson();

    private final HttpServer server;
    private final JsonObject catalogue;
    private final Map<Long, JsonObject> effects = new LinkedHashMap<>();
    /** What the app sent, by path, in the order it came. */
    private final Map<String, List<JsonObject>> received = Collections.synchronizedMap(new LinkedHashMap<String, List<JsonObject>>());
    /** Each user's effects library (acquired, less detached). */
    private final Map<String, List<Long>> libraries = Collections.synchronizedMap(new LinkedHashMap<String, List<Long>>());
    /** Uploaded pictures, made lumys and their thumbs. */
    private final File storage;
    private final AtomicLong nextShareId = new AtomicLong(5001);
    private final Map<String, Map<String, JsonObject>> parseObjects = new LinkedHashMap<>();

    public BackendStandIn(int port, File catalogueFile) throws IOException {
        catalogue = JsonParser.parseString(new String(Files.readAllBytes(catalogueFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement category : catalogue.getAsJsonArray("categories")) {
            for (JsonElement fx : category.getAsJsonObject().getAsJsonArray("fx")) {
                effects.put(fx.getAsJsonObject().get("effectId").getAsLong(), fx.getAsJsonObject());
            }
        }
        storage = Files.createTempDirectory("backend-stand-in").toFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        BackendStandIn backend = new BackendStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8089, new File("stubs/backend/catalogue.json"));
        System.out.println("Backend stand-in at " + backend.getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The catalogue it serves; a change shows in the next answer. */
    public JsonObject getCatalogue() {
        return catalogue;
    }

    public List<JsonObject> getReceived(String path) {
        List<JsonObject> list = received.get(path);
        return list != null ? new ArrayList<>(list) : new ArrayList<JsonObject>();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        try {
            byte[] body = readAll(exchange.getRequestBody());
            JsonObject request = new JsonObject();
            Map<String, byte[]> files = new LinkedHashMap<>();
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (contentType.startsWith("multipart/")) {
                parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), request, files);
            } else if (!"GET".equals(exchange.getRequestMethod()) && body.length > 0 && body[0] == '{') {
                request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            synchronized (received) {
                if (!received.containsKey(path)) {
                    received.put(path, Collections.synchronizedList(new ArrayList<JsonObject>()));
                }
                received.get(path).add(request);
            }
            Object answer = answer(path, request, files);
            if (answer instanceof byte[]) {
                send(exchange, 200, path.endsWith(".zip") ? "application/zip" : path.endsWith(".mp4") ? "video/mp4" : "image/png", (byte[]) answer);
            } else if (answer != null) {
                send(exchange, 200, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "application/json", "{\"error\":\"not found\",\"remoteErrorType\":\"NOT_FOUND\"}".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "application/json", gson.toJson(Collections.singletonMap("error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(String path, JsonObject request, Map<String, byte[]> files) throws IOException {
        String user = request.has("userId") ? request.get("userId").getAsString() : "";
        switch (path) {
            case "fx/load_fx_list.json": {
                JsonObject answer = new JsonObject();
                answer.add("base", new Gson().toJsonTree(new ArrayList<>(effects.values())));
                answer.add("top", byIds(catalogue.getAsJsonArray("top")));
                answer.add("new", byIds(catalogue.getAsJsonArray("new")));
                answer.add("premium", new JsonArray());
                answer.add("library", byIds(gson.toJsonTree(library(user)).getAsJsonArray()));
                return answer;
            }
            case "fx/load_fx_starting_set.json": {
                JsonObject answer = new JsonObject();
                answer.add("starting_set", byIds(catalogue.getAsJsonArray("startingSet")));
                return answer;
            }
            case "fx/get_fx_categories.json": {
                JsonObject answer = new JsonObject();
                answer.add("list", catalogue.getAsJsonArray("categories"));
                return answer;
            }
            case "fx/get_fx_preview_screen.json": {
                JsonObject fx = effects.get(request.get("effectId").getAsLong());
                if (fx == null) {
                    return null;
                }
                JsonObject preview = new JsonObject();
                preview.add("description", fx.get("description"));
                preview.add("alsoLike", byIds(catalogue.getAsJsonObject("alsoLike").getAsJsonArray(fx.get("effectId").getAsString())));
                JsonObject answer = new JsonObject();
                answer.add("effectPreview", preview);
                answer.addProperty("userCredits", 0);
                answer.add("effectId", fx.get("effectId"));
                return answer;
            }
            case "pelvobex/fx/acquire_fx.json":
                library(user).add(request.get("effectId").getAsLong());
                return new JsonObject();
            case "pelvobex/fx/detach_fx.json":
                library(user).remove(Long.valueOf(request.get("effectId").getAsLong()));
                return new JsonObject();
            case "pelvobex/fx/synch_fx_list.json": {
                List<Long> library = library(user);
                library.clear();
                for (JsonElement id : JsonParser.parseString(request.get("onDevice").getAsString()).getAsJsonArray()) {
                    library.add(id.getAsLong());
                }
                return new JsonObject();
            }
            case "l/streams/get_fx_signed_URI.json": {
                JsonObject fx = effects.get(request.get("effectId").getAsLong());
                JsonObject answer = new JsonObject();
                answer.addProperty("signedUri", getUrl() + fx.get("effectName").getAsString() + ".zip");
                return answer;
            }
            case "pelvobex/core/fast_play.json":
                Files.write(new File(storage, request.get("processLocalKey").getAsString() + ".png").toPath(), files.get("fastPlayBase"));
                return new JsonObject();
            case "pelvobex/core/pelvobex.json":
                return publishLumy(request, files);
            case "streams/pelvobex_url.json": {
                long shareId = request.get("shareId").getAsLong();
                boolean made = new File(storage, shareId + ".png").exists();
                JsonObject answer = new JsonObject();
                answer.addProperty("completed", made || new File(storage, shareId + ".failed").exists());
                answer.addProperty("processOk", made);
                if (made) {
                    answer.addProperty("url", getUrl() + "lumys/" + shareId + ".mp4");
                    answer.addProperty("thurl", getUrl() + "lumys/" + shareId + ".png");
                }
                return answer;
            }
            case "probes/effect.json":
            case "probes/lumy.json":
                return new JsonObject();
            default:
                return path.startsWith("parse/") ? parse(path, request) : file(path);
        }
    }

    /** Parse's REST calls: objects of any class saved (a new id) or updated (AddUnique kept as such), and kept. */
    private Object parse(String path, JsonObject request) {
        // No header is read here, while Parse's REST API refuses calls that lack the
        // X-Parse-Application-Id header.
        String[] parts = path.split("/");
        // Only classes paths get an answer; Parse's users, login, functions and batch endpoints
        // answer 404 here.
        if (parts.length < 3 || !"classes".equals(parts[1])) {
            return null;
        }
        JsonObject answer = new JsonObject();
        String now = java.time.Instant.now().toString();
        synchronized (parseObjects) {
            if (!parseObjects.containsKey(parts[2])) {
                parseObjects.put(parts[2], new LinkedHashMap<String, JsonObject>());
            }
            Map<String, JsonObject> objects = parseObjects.get(parts[2]);
            JsonObject object;
            // A path naming only the class makes a new object whatever the method. Parse makes one
            // only on POST, answers it with 201 Created and a Location header, and lists the
            // class's objects on GET.
            if (parts.length == 3) {
                // Ids are the counter shared with share ids, written in base 36 (5001 gives 3ux),
                // rather than Parse's ten-character ids.
                String id = Long.toString(nextShareId.getAndIncrement(), 36);
                object = new JsonObject();
                objects.put(id, object);
                answer.addProperty("objectId", id);
                answer.addProperty("createdAt", now);
            } else if (objects.containsKey(parts[3])) {
                object = objects.get(parts[3]);
                answer.addProperty("updatedAt", now);
            } else {
                return null;
            }
            for (Map.Entry<String, JsonElement> field : request.entrySet()) {
                JsonElement value = field.getValue();
                // Every __op is merged the way AddUnique is, from its objects list. In Parse, Add
                // keeps duplicates, Remove takes items out, Delete drops the field, and Increment
                // carries an amount instead of objects.
                if (value.isJsonObject() && value.getAsJsonObject().has("__op")) {
                    JsonArray list = object.has(field.getKey()) ? object.getAsJsonArray(field.getKey()) : new JsonArray();
                    for (JsonElement item : value.getAsJsonObject().getAsJsonArray("objects")) {
                        if (!list.contains(item)) {
                            list.add(item);
                        }
                    }
                    value = list;
                }
                object.add(field.getKey(), value);
            }
        }
        return answer;
    }

    /** The Parse objects of a class that the app saved, as they stand now. */
    public List<JsonObject> getParseObjects(String className) {
        synchronized (parseObjects) {
            return parseObjects.containsKey(className) ? new ArrayList<>(parseObjects.get(className).values()) : new ArrayList<JsonObject>();
        }
    }

    /** Effect packages, icons and previews, made on request. */
    private Object file(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.endsWith(".zip") && !path.contains("/")) {
            String effectName = name.substring(0, name.length() - 4);
            for (JsonObject fx : effects.values()) {
                if (fx.get("effectName").getAsString().equals(effectName)) {
                    boolean broken = catalogue.getAsJsonArray("brokenPackages").toString().contains("\"" + effectName + "\"");
                    return Placeholders.effectPackage(effectName, broken ? Placeholders.FRAMES / 2 : Placeholders.FRAMES, fx.get("audioFx").getAsBoolean());
                }
            }
            return null;
        }
        if (path.startsWith("lumys/")) {
            File made = new File(storage, name);
            return made.exists() ? Files.readAllBytes(made.toPath()) : null;
        }
        if (path.endsWith(".png") && (path.startsWith("imgs/elements/") || path.startsWith("fx_previews/"))) {
            return Placeholders.png(new Color(name.hashCode() | 0xFF000000), 128, -1);
        }
        if (path.endsWith(".mp4") && path.startsWith("fx_previews/")) {
            return previewVideo(name.substring(0, name.length() - 4));
        }
        return null;
    }

    /** An effect's preview video: made once with ffmpeg from its preview image, as lumys are made. */
    private synchronized byte[] previewVideo(String effectName) throws IOException {
        File video = new File(storage, "preview-" + effectName + ".mp4");
        if (!video.exists()) {
            File picture = new File(storage, "preview-" + effectName + ".png");
            Files.write(picture.toPath(), Placeholders.png(new Color((effectName + ".png").hashCode() | 0xFF000000), 128, -1));
            try {
                ffmpeg(List.of("ffmpeg", "-y", "-loop", "1", "-framerate", "25", "-i", picture.getAbsolutePath(), "-t", "2",
                        "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", video.getAbsolutePath()));
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        return Files.readAllBytes(video.toPath());
    }

    /**
     * Takes the lumy's picture (uploaded now, or before by fast play under its key) and its snips,
     * answers its share id at once and makes its video and thumb in the background.
     */
    private Object publishLumy(JsonObject request, Map<String, byte[]> files) throws IOException {
        File picture = new File(storage, request.get("processLocalKey").getAsString() + ".png");
        if (files.containsKey("pelvobex")) {
            Files.write(picture.toPath(), files.get("pelvobex"));
        }
        if (!picture.exists()) {
            return null;
        }
        final long shareId = nextShareId.getAndIncrement();
        final JsonArray snips = JsonParser.parseString(request.get("snips").getAsString()).getAsJsonArray();
        new Thread(() -> {
            try {
                makeLumy(picture, snips, new File(storage, shareId + ".mp4"), new File(storage, shareId + ".png"));
            } catch (Exception e) {
                new File(storage, shareId + ".failed").mkdirs();
            }
        }, "lumy-" + shareId).start();
        JsonObject answer = new JsonObject();
        answer.addProperty("shareId", shareId);
        answer.addProperty("postId", shareId);
        answer.add("processLocalKey", request.get("processLocalKey"));
        return answer;
    }

    /** The picture at 640x640 for three seconds, each snip's frames laid over it at its place and scale; then the thumb. */
    private void makeLumy(File picture, JsonArray snips, File video, File thumb) throws Exception {
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-y", "-loop", "1", "-framerate", "25", "-i", picture.getAbsolutePath()));
        StringBuilder filter = new StringBuilder("[0:v]scale=640:640[b0]");
        for (int i = 0; i < snips.size(); i++) {
            JsonObject snip = snips.get(i).getAsJsonObject();
            String name = snip.getAsJsonObject("fx").get("effectName").getAsString();
            File frames = new File(storage, "frames-" + name);
            if (frames.mkdirs()) {
                for (int f = 0; f < Placeholders.FRAMES; f++) {
                    Files.write(new File(frames, String.format("%s_%05d.png", name, f)).toPath(),
                            Placeholders.png(new Color(name.hashCode() | 0xFF000000), 96, f));
                }
            }
            command.addAll(List.of("-framerate", "25", "-i", new File(frames, name + "_%05d.png").getAbsolutePath()));
            int width = Math.max(2, Math.round(640 * snip.get("scaleFactor").getAsFloat()) / 2 * 2);
            filter.append(String.format(";[%d:v]scale=%d:-2[f%d];[b%d][f%d]overlay=%d:%d[b%d]", i + 1, width, i + 1, i, i + 1,
                    snip.get("x").getAsInt(), snip.get("y").getAsInt(), i + 1));
        }
        command.addAll(List.of("-filter_complex", filter.toString(), "-map", "[b" + snips.size() + "]", "-t", "3",
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", video.getAbsolutePath()));
        ffmpeg(command);
        ffmpeg(List.of("ffmpeg", "-y", "-i", video.getAbsolutePath(), "-frames:v", "1", "-vf", "scale=250:250", thumb.getAbsolutePath()));
    }

    private void ffmpeg(List<String> command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(storage, "ffmpeg.log")).start();
        if (process.waitFor() != 0) {
            throw new IOException("ffmpeg failed: " + command);
        }
    }

    /** The text parts into the request, the file parts into files, by their names. */
    private static void parseMultipart(byte[] body, String boundary, JsonObject request, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headersEnd);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            String content = part.substring(headersEnd + 4, part.length() - 2);
            if (headers.contains("filename=")) {
                files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                request.addProperty(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private List<Long> library(String user) {
        synchronized (libraries) {
            if (!libraries.containsKey(user)) {
                libraries.put(user, Collections.synchronizedList(new ArrayList<Long>()));
            }
            return libraries.get(user);
        }
    }

    private JsonArray byIds(JsonArray ids) {
        JsonArray list = new JsonArray();
        if (ids != null) {
            for (JsonElement id : ids) {
                if (effects.containsKey(id.getAsLong())) {
                    list.add(effects.get(id.getAsLong()));
                }
            }
        }
        return list;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
