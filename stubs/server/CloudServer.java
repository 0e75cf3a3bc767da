/*
 * Replaces Baidu AI cloud (aip.baidubce.com and vop.baidu.com) and the Aliyun OSS bucket for local runs.
 * Run: java stubs/server/CloudServer.java PORT [STORAGE_DIR]   (binds 127.0.0.1 only; JDK HttpServer, no libraries)
 * Point the app at it with -Dbaidu.aip=http://127.0.0.1:PORT -Dbaidu.vop=http://127.0.0.1:PORT
 * -Daliyun.oss=http://127.0.0.1:PORT
 *
 * Paths (same JSON shapes the app's code sends and reads):
 *   POST /oauth/2.0/token                    form grant_type=client_credentials, client_id, client_secret
 *   POST /rpc/2.0/aasr/v1/create?access_token {speech_url, format, pid, rate} -> {task_id, task_status:"Created"}
 *   POST /rpc/2.0/aasr/v1/query?access_token  {task_ids:[...]} -> {tasks_info:[{task_id, task_status, task_result}]}
 *   POST /rest/2.0/ocr/v1/general_basic?access_token   form image=base64 -> {words_result:[{words}]}
 *   POST /rpc/2.0/mt/texttrans/v1?access_token         {from, to, q} -> {result:{trans_result:[{src,dst}]}}
 *   POST /server_api                          {format, rate, channel, cuid, token, speech, len} -> {err_no:0, result:[...]}
 *   PUT/GET/HEAD /BUCKET/KEY                  OSS path-style objects (the OSS SDK uses path style for an IP endpoint);
 *                                             PUT needs an "Authorization: OSS id:signature" header, GET is public-read.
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

import java.io.ByteArrayOutputStream;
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
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class CloudServer {

    static final long TOKEN_SECONDS = 2592000L;
    static final List<String> AASR_FORMATS = Arrays.asList("mp3", "wav", "pcm", "m4a", "amr");

    static final Map<String, Long> tokens = new ConcurrentHashMap<>();   // token -> expiry millis
    static final Map<String, Task> tasks = new ConcurrentHashMap<>();
    static final ExecutorService work = Executors.newFixedThreadPool(2);
    static final SecureRandom random = new SecureRandom();
    static final AtomicLong logId = new AtomicLong(System.currentTimeMillis());
    static Path storage;

    static class Task {
        final String id;
        volatile String status = "Running";     // Running, Success, Failure
        volatile String text;
        volatile int errNo;
        volatile String errMsg;
        volatile boolean queried;               // the first query always sees Running, as with the real service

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
            } else if ("PUT".equals(method) || "GET".equals(method) || "HEAD".equals(method)) {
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
        Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
        form.putAll(parseForm(new String(readBody(ex), StandardCharsets.UTF_8)));
        if (!"client_credentials".equals(form.get("grant_type"))) {
            send(ex, 400, "application/json", json(map("error", "unsupported_grant_type",
                    "error_description", "The authorization grant type is not supported")));
            return;
        }
        if (isEmpty(form.get("client_id")) || isEmpty(form.get("client_secret"))) {
            send(ex, 401, "application/json", json(map("error", "invalid_client",
                    "error_description", "unknown client id")));
            return;
        }
        String token = "24." + hex(16) + "." + TOKEN_SECONDS + "." + (System.currentTimeMillis() / 1000) + ".282335-" + hex(4);
        tokens.put(token, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        sendJson(ex, map("access_token", token, "expires_in", TOKEN_SECONDS, "refresh_token", "25." + hex(16),
                "scope", "public brain_all_scope audio_voice_assistant_get brain_ocr_general_basic brain_mt_texttrans",
                "session_key", hex(16), "session_secret", hex(16)));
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
        sendJson(ex, map("error_code", 110, "error_msg", "Access token invalid or no longer valid", "log_id", logId.incrementAndGet()));
        return false;
    }

    // ---------------------------------------------------------------- long audio (aasr)

    static void aasrCreate(HttpExchange ex) throws Exception {
        if (!checkAipToken(ex)) {
            return;
        }
        Object parsed = Json.parse(new String(readBody(ex), StandardCharsets.UTF_8));
        Map<?, ?> req = parsed instanceof Map ? (Map<?, ?>) parsed : new LinkedHashMap<>();
        String url = str(req.get("speech_url"));
        String format = str(req.get("format"));
        int rate = req.get("rate") instanceof Number ? ((Number) req.get("rate")).intValue() : 16000;
        if (isEmpty(url) || isEmpty(format) || req.get("pid") == null) {
            sendJson(ex, map("error_code", 336001, "error_msg", "Invalid Argument: speech_url, format and pid are required",
                    "log_id", logId.incrementAndGet()));
            return;
        }
        if (!AASR_FORMATS.contains(format)) {
            sendJson(ex, map("error_code", 336001, "error_msg", "Invalid Argument: format must be one of " + AASR_FORMATS,
                    "log_id", logId.incrementAndGet()));
            return;
        }
        Task task = new Task(hex(12));
        tasks.put(task.id, task);
        work.submit(() -> runTask(task, url, format, rate));
        sendJson(ex, map("log_id", logId.incrementAndGet(), "task_status", "Created", "task_id", task.id));
    }

    static void runTask(Task task, String url, String format, int rate) {
        Path dir = null;
        try {
            dir = Files.createTempDirectory("aasr");
            Path audio = dir.resolve("speech." + format);
            Files.write(audio, fetch(url));
            String text = recognise(audio, format, rate, dir);
            if (text.isEmpty()) {
                task.errNo = 3301;
                task.errMsg = "speech quality error.";
                task.status = "Failure";
            } else {
                task.text = text;
                task.status = "Success";
            }
        } catch (Exception e) {
            task.errNo = 3303;
            task.errMsg = "speech could not be processed: " + e.getMessage();
            task.status = "Failure";
        } finally {
            deleteDir(dir);
        }
    }

    /** Downloads speech_url; only loopback hosts, since local runs have no other network. */
    static byte[] fetch(String url) throws IOException {
        URL u = new URL(url);
        if (!InetAddress.getByName(u.getHost()).isLoopbackAddress()) {
            throw new IOException("speech_url host not reachable: " + u.getHost());
        }
        HttpURLConnection c = (HttpURLConnection) u.openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(60000);
        if (c.getResponseCode() != 200) {
            throw new IOException("speech_url answered " + c.getResponseCode());
        }
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    static void aasrQuery(HttpExchange ex) throws Exception {
        if (!checkAipToken(ex)) {
            return;
        }
        Object parsed = Json.parse(new String(readBody(ex), StandardCharsets.UTF_8));
        Object ids = parsed instanceof Map ? ((Map<?, ?>) parsed).get("task_ids") : null;
        if (!(ids instanceof List)) {
            sendJson(ex, map("error_code", 336001, "error_msg", "Invalid Argument: task_ids is required",
                    "log_id", logId.incrementAndGet()));
            return;
        }
        List<Object> info = new ArrayList<>();
        List<Object> unknown = new ArrayList<>();
        for (Object o : (List<?>) ids) {
            Task task = tasks.get(str(o));
            if (task == null) {
                unknown.add(str(o));
                continue;
            }
            boolean first = !task.queried;
            task.queried = true;
            String status = first ? "Running" : task.status;
            Map<String, Object> item = map("task_id", task.id, "task_status", status);
            if ("Success".equals(status)) {
                item.put("task_result", map("result", List.of(task.text), "corpus_no", hex(8)));
            } else if ("Failure".equals(status)) {
                item.put("task_result", map("err_no", task.errNo, "err_msg", task.errMsg));
            }
            info.add(item);
        }
        Map<String, Object> res = map("log_id", logId.incrementAndGet(), "tasks_info", info);
        if (!unknown.isEmpty()) {
            res.put("error_info", unknown);
        }
        sendJson(ex, res);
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
        Object parsed = Json.parse(new String(readBody(ex), StandardCharsets.UTF_8));
        Map<?, ?> req = parsed instanceof Map ? (Map<?, ?>) parsed : new LinkedHashMap<>();
        String sn = hex(8) + "-" + hex(4);
        if (!validToken(str(req.get("token")))) {
            sendJson(ex, map("err_no", 3302, "err_msg", "authentication failed.", "sn", sn));
            return;
        }
        String format = str(req.get("format"));
        String speech = str(req.get("speech"));
        Object len = req.get("len");
        int rate = req.get("rate") instanceof Number ? ((Number) req.get("rate")).intValue() : 0;
        if (isEmpty(speech) || !(len instanceof Number) || isEmpty(str(req.get("cuid")))
                || !List.of("pcm", "wav", "amr", "m4a").contains(format) || (rate != 16000 && rate != 8000)) {
            sendJson(ex, map("err_no", 3300, "err_msg", "param error.", "sn", sn));
            return;
        }
        byte[] data;
        try {
            data = Base64.getDecoder().decode(speech);
        } catch (IllegalArgumentException e) {
            sendJson(ex, map("err_no", 3300, "err_msg", "speech is not base64.", "sn", sn));
            return;
        }
        if (data.length == 0 || data.length != ((Number) len).longValue()) {
            sendJson(ex, map("err_no", 3300, "err_msg", "len does not match speech.", "sn", sn));
            return;
        }
        if (data.length > 16000 * 2 * 60) {
            sendJson(ex, map("err_no", 3308, "err_msg", "speech too long.", "sn", sn));
            return;
        }
        Path dir = Files.createTempDirectory("vop");
        try {
            Path audio = dir.resolve("speech." + format);
            Files.write(audio, data);
            String text = recognise(audio, format, rate, dir);
            if (text.isEmpty()) {
                sendJson(ex, map("err_no", 3301, "err_msg", "speech quality error.", "sn", sn));
            } else {
                sendJson(ex, map("corpus_no", hex(8), "err_msg", "success.", "err_no", 0, "result", List.of(text), "sn", sn));
            }
        } catch (Exception e) {
            sendJson(ex, map("err_no", 3301, "err_msg", "speech quality error: " + e.getMessage(), "sn", sn));
        } finally {
            deleteDir(dir);
        }
    }

    // ---------------------------------------------------------------- OCR (tesseract)

    static void ocr(HttpExchange ex) throws Exception {
        if (!checkAipToken(ex)) {
            return;
        }
        Map<String, String> form = parseForm(new String(readBody(ex), StandardCharsets.UTF_8));
        String image = form.get("image");
        if (isEmpty(image)) {
            sendJson(ex, map("error_code", 216101, "error_msg", "not enough param", "log_id", logId.incrementAndGet()));
            return;
        }
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(image);
        } catch (IllegalArgumentException e) {
            sendJson(ex, map("error_code", 216201, "error_msg", "image format error", "log_id", logId.incrementAndGet()));
            return;
        }
        Path dir = Files.createTempDirectory("ocr");
        try {
            Path img = dir.resolve("image");
            Files.write(img, data);
            String out;
            try {
                out = run(List.of("tesseract", img.toString(), "stdout", "-l", "chi_sim+eng"), null, 120);
            } catch (IOException e) {
                sendJson(ex, map("error_code", 216201, "error_msg", "image format error", "log_id", logId.incrementAndGet()));
                return;
            }
            List<Object> words = new ArrayList<>();
            for (String line : out.split("\n")) {
                line = line.trim();
                if (!line.isEmpty()) {
                    words.add(map("words", line));
                }
            }
            sendJson(ex, map("words_result", words, "words_result_num", words.size(), "log_id", logId.incrementAndGet()));
        } finally {
            deleteDir(dir);
        }
    }

    // ---------------------------------------------------------------- translation (apertium)

    static void translate(HttpExchange ex) throws Exception {
        if (!checkAipToken(ex)) {
            return;
        }
        Object parsed = Json.parse(new String(readBody(ex), StandardCharsets.UTF_8));
        Map<?, ?> req = parsed instanceof Map ? (Map<?, ?>) parsed : new LinkedHashMap<>();
        String q = str(req.get("q"));
        String from = str(req.get("from"));
        String to = str(req.get("to"));
        if (isEmpty(q) || isEmpty(from) || isEmpty(to)) {
            sendJson(ex, map("error_code", 31005, "error_msg", "Param q, from and to are required", "log_id", logId.incrementAndGet()));
            return;
        }
        // the only installed pair is Spanish -> English
        if (!"en".equals(to) || !("auto".equals(from) || "spa".equals(from) || "es".equals(from))) {
            sendJson(ex, map("error_code", 31105, "error_msg", "Unsupported language direction " + from + " -> " + to,
                    "log_id", logId.incrementAndGet()));
            return;
        }
        List<Object> result = new ArrayList<>();
        for (String line : q.split("\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            // -u: unknown words come back as they were, without apertium's '*' mark
            String dst = run(List.of("apertium", "-u", "spa-eng"), line, 60).trim();
            result.add(map("src", line, "dst", dst));
        }
        sendJson(ex, map("result", map("from", "auto".equals(from) ? "es" : from, "to", to, "trans_result", result),
                "log_id", logId.incrementAndGet()));
    }

    // ---------------------------------------------------------------- OSS objects (path style: /bucket/key)

    static void object(HttpExchange ex, String method, String path) throws Exception {
        String requestId = hex(12).toUpperCase();
        ex.getResponseHeaders().set("x-oss-request-id", requestId);
        String[] parts = path.length() > 1 ? path.substring(1).split("/", 2) : new String[0];
        if (parts.length < 2 || parts[0].isEmpty() || parts[1].isEmpty() || parts[1].contains("..")) {
            ossError(ex, 400, "InvalidObjectName", "The bucket or object name is not valid.", requestId);
            return;
        }
        Path file = storage.resolve(parts[0]).resolve(parts[1]).normalize();
        if (!file.startsWith(storage)) {
            ossError(ex, 400, "InvalidObjectName", "The object name is not valid.", requestId);
            return;
        }
        if ("PUT".equals(method)) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.matches("OSS \\S+:\\S+")) {
                ossError(ex, 403, "AccessDenied", "You have no right to access this object.", requestId);
                return;
            }
            byte[] data = readBody(ex);
            Files.createDirectories(file.getParent());
            Files.write(file, data);
            ex.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
            ex.sendResponseHeaders(200, -1);
            return;
        }
        if (!Files.isRegularFile(file)) {
            ossError(ex, 404, "NoSuchKey", "The specified key does not exist.", requestId);
            return;
        }
        byte[] data = Files.readAllBytes(file);
        String type = Files.probeContentType(file);
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        ex.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
        if ("HEAD".equals(method)) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    static void ossError(HttpExchange ex, int code, String errorCode, String message, String requestId) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + errorCode + "</Code>\n  <Message>"
                + message + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n  <HostId>127.0.0.1</HostId>\n</Error>\n";
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        send(ex, code, "application/xml", xml);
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

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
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
