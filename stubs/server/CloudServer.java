/*
 * Replaces Baidu AI cloud (aip.baidubce.com and vop.baidu.com) and the Aliyun OSS bucket for local runs.
 * Run: java stubs/server/CloudServer.java PORT [STORAGE_DIR]   (binds 127.0.0.1 only; JDK HttpServer, no libraries)
 * Point the app at it with -Dbaidu.aip=http://127.0.0.1:PORT -Dbaidu.vop=http://127.0.0.1:PORT
 * -Daliyun.oss=http://127.0.0.1:PORT
 *
 * Paths (same JSON shapes the app's code sends and reads):
 *   POST /oauth/2.0/token                    -> {access_token, expires_in}
 *   POST /rpc/2.0/aasr/v1/create?access_token {speech_url, format, pid, rate} -> {task_id, task_status:"Created"}
 *   POST /rpc/2.0/aasr/v1/query?access_token  {task_ids:[...]} -> {tasks_info:[{task_id, task_status, task_result}]}
 *   POST /rest/2.0/ocr/v1/general_basic?access_token   form image=base64 -> {words_result:[{words}]}
 *   POST /rpc/2.0/mt/texttrans/v1?access_token         {from, to, q} -> {result:{trans_result:[{dst}]}}
 *   POST /server_api                          {format, rate, channel, cuid, token, speech, len} -> {err_no:0, result:[...]}
 *   PUT/GET /BUCKET/KEY                       OSS path-style objects (the OSS SDK uses path style for an IP endpoint)
 * Requests with a token this server did not issue get Baidu's error shapes
 * ({error_code:110, error_msg} for aip, {err_no:3302, err_msg} for short speech).
 *
 * The real work is done by Debian packages:
 *   tesseract-ocr, tesseract-ocr-chi-sim, tesseract-ocr-eng  (OCR, chi_sim+eng)
 *   sox                                                      (audio to 16 kHz mono 16-bit wav)
 *   pocketsphinx, pocketsphinx-en-us                         (speech recognition, English model: rough words)
 *   apertium, apertium-eng-spa                               (translation spa-eng; text it can't translate comes back unchanged)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class CloudServer {

    static final long TOKEN_SECONDS = 2592000L;

    static final Map<String, Long> tokens = new ConcurrentHashMap<>();   // token -> expiry millis
    static final Map<String, Task> tasks = new ConcurrentHashMap<>();
    static final ExecutorService work = Executors.newFixedThreadPool(2);
    static final SecureRandom random = new SecureRandom();
    static Path storage;

    static class Task {
        final String id;
        volatile String status = "Running";     // Running, Success, Failure
        volatile String text;

        Task(String id) {
            this.id = id;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        storage = args.length > 1 ? Paths.get(args[1]) : Files.createTempDirectory("cloudserver");
        Files.createDirectories(storage);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", CloudServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("CloudServer on http://127.0.0.1:" + port + " objects in " + storage);
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(method)) {
                switch (path) {
                    case "/oauth/2.0/token": token(ex); return;
                    case "/rpc/2.0/aasr/v1/create": aasrCreate(ex); return;
                    case "/rpc/2.0/aasr/v1/query": aasrQuery(ex); return;
                    case "/rest/2.0/ocr/v1/general_basic": ocr(ex); return;
                    case "/rpc/2.0/mt/texttrans/v1": translate(ex); return;
                    case "/server_api": shortSpeech(ex); return;
                    default: break;
                }
            } else if ("PUT".equals(method) || "GET".equals(method)) {
                object(ex, method, path);
                return;
            }
            send(ex, 404, "application/json", json(map("error_code", 3, "error_msg", "Unsupported openapi method")));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", json(map("error_code", 282000, "error_msg", "internal error")));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- token

    static void token(HttpExchange ex) throws IOException {
        // Any POST to this path gets a fresh token because the grant type and the client
        // credentials are never read, whereas Baidu's OAuth endpoint rejects a wrong client id or
        // secret with an error instead of issuing a token.
        String token = "24." + hex(16) + "." + TOKEN_SECONDS + "." + (System.currentTimeMillis() / 1000) + ".282335-" + hex(4);
        tokens.put(token, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        sendJson(ex, map("access_token", token, "expires_in", TOKEN_SECONDS));
    }

    static boolean validToken(String token) {
        if (token == null) {
            return false;
        }
        Long until = tokens.get(token);
        return until != null && until > System.currentTimeMillis();
    }

    /** aip endpoints: checks ?access_token= and answers Baidu's 110 error when it is not valid. */
    static boolean checkAipToken(HttpExchange ex) throws IOException {
        String token = parseForm(ex.getRequestURI().getRawQuery()).get("access_token");
        if (validToken(token)) {
            return true;
        }
        sendJson(ex, map("error_code", 110, "error_msg", "Access token invalid or no longer valid"));
        return false;
    }

    // ---------------------------------------------------------------- long audio (aasr)

    static void aasrCreate(HttpExchange ex) throws Exception {
        if (!checkAipToken(ex)) {
            return;
        }
        Map<?, ?> req = (Map<?, ?>) Json.parse(new String(readBody(ex), StandardCharsets.UTF_8));
        String url = str(req.get("speech_url"));
        String format = str(req.get("format"));
        // The pid in the request is not read, so every task is recognised with the English
        // pocketsphinx model, whereas Baidu uses pid to choose the recognition model and language,
        // for example Mandarin.
        int rate = ((Number) req.get("rate")).intValue();
        Task task = new Task(hex(12));
        tasks.put(task.id, task);
        work.submit(() -> runTask(task, url, format, rate));
        sendJson(ex, map("task_status", "Created", "task_id", task.id));
    }

    static void runTask(Task task, String url, String format, int rate) {
        Path dir = null;
        try {
            dir = Files.createTempDirectory("aasr");
            Path audio = dir.resolve("speech." + format);
            Files.write(audio, fetch(url));
            String text = recognise(audio, format, rate, dir);
            if (text.isEmpty()) {
                task.status = "Failure";
            } else {
                task.text = text;
                task.status = "Success";
            }
        } catch (Exception e) {
            task.status = "Failure";
        } finally {
            deleteDir(dir);
        }
    }

    static byte[] fetch(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    static void aasrQuery(HttpExchange ex) throws Exception {
        if (!checkAipToken(ex)) {
            return;
        }
        Map<?, ?> req = (Map<?, ?>) Json.parse(new String(readBody(ex), StandardCharsets.UTF_8));
        List<Object> info = new ArrayList<>();
        for (Object o : (List<?>) req.get("task_ids")) {
            Task task = tasks.get(str(o));
            if (task == null) {
                continue;
            }
            Map<String, Object> item = map("task_id", task.id, "task_status", task.status);
            if ("Success".equals(task.status)) {
                item.put("task_result", map("result", List.of(task.text)));
            }
            info.add(item);
        }
        sendJson(ex, map("tasks_info", info));
    }

    // ---------------------------------------------------------------- speech recognition (sox + pocketsphinx)

    static String recognise(Path audio, String format, int rate, Path dir) throws Exception {
        Path wav = dir.resolve("speech16k.wav");
        List<String> sox = new ArrayList<>(List.of("sox"));
        if ("pcm".equals(format)) {
            sox.addAll(List.of("-t", "raw", "-r", String.valueOf(rate), "-e", "signed-integer", "-b", "16", "-c", "1"));
        }
        sox.add(audio.toString());
        sox.addAll(List.of("-r", "16000", "-c", "1", "-b", "16", "-e", "signed-integer", wav.toString()));
        run(sox, null, 120);
        String out = run(List.of("pocketsphinx_continuous", "-infile", wav.toString(), "-logfn", "/dev/null"), null, 600);
        StringBuilder text = new StringBuilder();
        for (String line : out.split("\n")) {
            line = line.trim();
            if (!line.isEmpty()) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(line);
            }
        }
        return text.toString();
    }

    static void shortSpeech(HttpExchange ex) throws Exception {
        Map<?, ?> req = (Map<?, ?>) Json.parse(new String(readBody(ex), StandardCharsets.UTF_8));
        // Only the token, format, rate and speech fields are read; channel, cuid and len are
        // ignored, and so is any model choice, so Mandarin audio is still decoded with the English
        // model.
        if (!validToken(str(req.get("token")))) {
            sendJson(ex, map("err_no", 3302, "err_msg", "authentication failed."));
            return;
        }
        String format = str(req.get("format"));
        int rate = ((Number) req.get("rate")).intValue();
        byte[] data = Base64.getDecoder().decode(str(req.get("speech")));
        Path dir = Files.createTempDirectory("vop");
        try {
            Path audio = dir.resolve("speech." + format);
            Files.write(audio, data);
            String text = recognise(audio, format, rate, dir);
            if (text.isEmpty()) {
                sendJson(ex, map("err_no", 3301, "err_msg", "speech quality error."));
            } else {
                sendJson(ex, map("err_no", 0, "result", List.of(text)));
            }
        } catch (Exception e) {
            sendJson(ex, map("err_no", 3301, "err_msg", "speech quality error."));
        } finally {
            deleteDir(dir);
        }
    }

    // ---------------------------------------------------------------- OCR (tesseract)

    static void ocr(HttpExchange ex) throws Exception {
        if (!checkAipToken(ex)) {
            return;
        }
        byte[] data = Base64.getMimeDecoder().decode(parseForm(new String(readBody(ex), StandardCharsets.UTF_8)).get("image"));
        Path dir = Files.createTempDirectory("ocr");
        try {
            Path img = dir.resolve("image");
            Files.write(img, data);
            String out;
            try {
                out = run(List.of("tesseract", img.toString(), "stdout", "-l", "chi_sim+eng"), null, 120);
            } catch (IOException e) {
                sendJson(ex, map("error_code", 216201, "error_msg", "image format error"));
                return;
            }
            List<Object> words = new ArrayList<>();
            for (String line : out.split("\n")) {
                line = line.trim();
                if (!line.isEmpty()) {
                    words.add(map("words", line));
                }
            }
            // The reply holds only words_result, whereas Baidu's general_basic answer also carries
            // log_id and words_result_num, so a client that reads those fields gets nothing for
            // them.
            sendJson(ex, map("words_result", words));
        } finally {
            deleteDir(dir);
        }
    }

    // ---------------------------------------------------------------- translation (apertium)

    static void translate(HttpExchange ex) throws Exception {
        if (!checkAipToken(ex)) {
            return;
        }
        Map<?, ?> req = (Map<?, ?>) Json.parse(new String(readBody(ex), StandardCharsets.UTF_8));
        // The from and to fields are never read, so every line goes through apertium's Spanish to
        // English pair whatever languages the client asks for, whereas Baidu translates between
        // the requested pair; each non-blank line of q becomes one dst entry, and blank lines are
        // dropped rather than kept.
        String q = str(req.get("q"));
        // the only installed pair is Spanish -> English
        List<Object> result = new ArrayList<>();
        for (String line : q.split("\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            // -u: unknown words come back as they were, without apertium's '*' mark
            String dst = run(List.of("apertium", "-u", "spa-eng"), line, 60).trim();
            result.add(map("dst", dst));
        }
        sendJson(ex, map("result", map("trans_result", result)));
    }

    // ---------------------------------------------------------------- OSS objects (path style: /bucket/key)

    static void object(HttpExchange ex, String method, String path) throws Exception {
        // Requests are served with no signature or authorization check, whereas OSS rejects
        // unsigned writes and reads on a private bucket.
        Path file = storage.resolve(path.substring(1));
        if ("PUT".equals(method)) {
            byte[] data = readBody(ex);
            Files.createDirectories(file.getParent());
            Files.write(file, data);
            ex.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
            ex.sendResponseHeaders(200, -1);
            return;
        }
        // A GET for a key that was never stored makes readAllBytes throw, which handle turns into
        // a 500 reply with Baidu's JSON internal error body, whereas OSS answers 404 with a
        // NoSuchKey XML error.
        byte[] data = Files.readAllBytes(file);
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    // ---------------------------------------------------------------- helpers

    static String run(List<String> cmd, String stdin, int seconds) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.redirectError(ProcessBuilder.Redirect.DISCARD);
        if (stdin == null) {
            pb.redirectInput(ProcessBuilder.Redirect.from(new java.io.File("/dev/null")));
        }
        Process p = pb.start();
        if (stdin != null) {
            try (OutputStream os = p.getOutputStream()) {
                os.write(stdin.getBytes(StandardCharsets.UTF_8));
            }
        }
        byte[] out = p.getInputStream().readAllBytes();
        if (!p.waitFor(seconds, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new IOException(cmd.get(0) + " timed out");
        }
        if (p.exitValue() != 0) {
            throw new IOException(cmd.get(0) + " exited with " + p.exitValue());
        }
        return new String(out, StandardCharsets.UTF_8);
    }

    static byte[] readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static void sendJson(HttpExchange ex, Object o) throws IOException {
        send(ex, 200, "application/json;charset=utf-8", json(o));
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String str(Object o) {
        return o == null ? null : o instanceof Double && (Double) o == Math.rint((Double) o)
                ? String.valueOf(((Double) o).longValue()) : o.toString();
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }

    static void deleteDir(Path dir) {
        if (dir == null) {
            return;
        }
        try (var walk = Files.walk(dir)) {
            walk.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        Json.write(o, sb);
        return sb.toString();
    }

    /** Minimal JSON reader/writer (objects, arrays, strings, numbers, booleans, null). */
    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        static Object parse(String s) {
            Json j = new Json(s);
            j.ws();
            Object v = j.value();
            j.ws();
            if (j.i != s.length()) {
                throw new IllegalArgumentException("trailing characters at " + j.i);
            }
            return v;
        }

        void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        Object value() {
            if (i >= s.length()) {
                throw new IllegalArgumentException("unexpected end");
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    ws();
                    m.put(k, value());
                    ws();
                    if (s.charAt(i) == ',') {
                        i++;
                    } else {
                        expect('}');
                        return m;
                    }
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    ws();
                    l.add(value());
                    ws();
                    if (s.charAt(i) == ',') {
                        i++;
                    } else {
                        expect(']');
                        return l;
                    }
                }
            }
            if (c == '"') {
                return string();
            }
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            if (st == i) {
                throw new IllegalArgumentException("bad value at " + i);
            }
            return Double.parseDouble(s.substring(st, i));
        }

        void expect(char c) {
            if (i >= s.length() || s.charAt(i) != c) {
                throw new IllegalArgumentException("expected " + c + " at " + i);
            }
            i++;
        }

        String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: sb.append(e);
                    }
                } else {
                    sb.append(c);
                }
            }
        }

        static void write(Object o, StringBuilder sb) {
            if (o == null) {
                sb.append("null");
            } else if (o instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (o instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object x : (List<?>) o) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(x, sb);
                }
                sb.append(']');
            } else if (o instanceof Number || o instanceof Boolean) {
                sb.append(o);
            } else {
                String t = o.toString();
                sb.append('"');
                for (int k = 0; k < t.length(); k++) {
                    char c = t.charAt(k);
                    switch (c) {
                        case '"': sb.append("\\\""); break;
                        case '\\': sb.append("\\\\"); break;
                        case '\n': sb.append("\\n"); break;
                        case '\r': sb.append("\\r"); break;
                        case '\t': sb.append("\\t"); break;
                        default:
                            if (c < 0x20) {
                                sb.append(String.format("\\u%04x", (int) c));
                            } else {
                                sb.append(c);
                            }
                    }
                }
                sb.append('"');
            }
        }
    }
}
