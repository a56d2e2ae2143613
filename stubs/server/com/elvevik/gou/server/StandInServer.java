// Stand-in for the app's server: a loopback HTTP server that the app reaches as its HTTP proxy.
package com.elvevik.gou.server;

import com.elvevik.fenvolin.util.SafeUtil;
import com.elvevik.gou.config.ServerUrls;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers the app's requests from data.json and from what was posted. Requests arrive in proxy
 * form (absolute URL), so the app's host names stay as written; the endpoint is chosen by the
 * path after the host, e.g. "listThemes.do" or "ad/". Image paths (.png/.jpg) get a plain
 * generated PNG, any other unknown path a 404.
 *
 * An endpoint is one method registered in {@link #endpoints} (see {@link Endpoints#register}). It
 * gets the decoded {@link Call} and returns a JSONObject/JSONArray (sent as JSON), a String (sent
 * as HTML) or a byte[] (sent as PNG). Calls run one at a time, so endpoints may change the data.
 */
public class StandInServer {

    /** One endpoint: the answer to one path. */
    public interface Endpoint {
        Object answer(Call call) throws Exception;
    }

    /** One decoded request: the form fields and, for edata requests, its header and body. */
    public static class Call {
        public String path;
        public Headers headers;
        public Map<String, List<String>> form = new LinkedHashMap<String, List<String>>();
        public JSONObject header = new JSONObject();
        public JSONObject body = new JSONObject();

        /** A body value as text ("" when absent); a repeated key gives its first value. */
        public String param(String key) {
            List<String> values = params(key);
            return values.isEmpty() ? "" : values.get(0);
        }

        /** All values of a body key: a JSON array of values, or the single value. */
        public List<String> params(String key) {
            List<String> values = new ArrayList<String>();
            Object value = body.opt(key);
            if (value == null) {
                List<String> field = form.get(key);
                return field != null ? field : values;
            }
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    values.add(array.optString(i));
                }
            } else {
                values.add(String.valueOf(value));
            }
            return values;
        }

        public long longParam(String key, long defaultValue) {
            try {
                return Long.parseLong(param(key).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        public int intParam(String key, int defaultValue) {
            return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, longParam(key, defaultValue)));
        }
    }

    public final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
    public final Data data;
    private HttpServer server;
    private boolean verbose;

    public StandInServer(File dataFile) throws Exception {
        data = new Data(new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)));
        Endpoints.register(this);
    }

    /** The data file: system property standin.data, else stubs/server/data.json under the working directory. */
    public static File defaultDataFile() {
        return new File(System.getProperty("standin.data", "stubs/server/data.json"));
    }

    /** Starts on the given loopback port (0 = any free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** {"status":{"code":0},"result":result}, the envelope the parsers read. */
    public static JSONObject ok(Object result) throws Exception {
        return new JSONObject().put("status", new JSONObject().put("code", 0)).put("result", result);
    }

    /** An answer with a status code other than 0; the app reports it as that error code. */
    public static JSONObject fail(int code, String description) throws Exception {
        return new JSONObject().put("status", new JSONObject().put("code", code).put("description", description));
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=UTF-8";
        try {
            Call call = decode(exchange);
            Endpoint endpoint = endpoints.get(call.path);
            Object answer;
            if (endpoint != null) {
                synchronized (data) {
                    answer = endpoint.answer(call);
                }
            } else if (call.path.matches(".*\\.(png|jpg|jpeg)$")) {
                answer = placeholderPng(call.path);
            } else {
                answer = null;
            }
            if (answer == null) {
                status = 404;
                type = "text/plain; charset=UTF-8";
                out = ("no such path: " + call.path).getBytes(StandardCharsets.UTF_8);
            } else if (answer instanceof byte[]) {
                type = "image/png";
                out = (byte[]) answer;
            } else if (answer instanceof String) {
                type = "text/html; charset=UTF-8";
                out = ((String) answer).getBytes(StandardCharsets.UTF_8);
            } else {
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            type = "text/plain; charset=UTF-8";
            out = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            type = "text/plain; charset=UTF-8";
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        if (verbose) {
            System.out.println(status + " " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("gzipType", "0");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream body = exchange.getResponseBody();
        body.write(out);
        body.close();
    }

    /**
     * Reads the path, the form fields of the query and body, and undoes edata: plain JSON is kept,
     * edata with a key id (kid) is undone with the SafeUtil stand-in, other edata is the app's AES
     * ({@link #aesDecrypt}); crc, when sent, must be the MD5 of it.
     */
    private static Call decode(HttpExchange exchange) throws Exception {
        Call call = new Call();
        call.headers = exchange.getRequestHeaders();
        String path = exchange.getRequestURI().getRawPath();
        call.path = path == null || path.length() == 0 ? "" : path.substring(1);
        parseForm(exchange.getRequestURI().getRawQuery(), call.form);
        InputStream in = exchange.getRequestBody();
        parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), call.form);
        List<String> edata = call.form.get("edata");
        if (edata != null && !edata.isEmpty()) {
            String text = edata.get(0).trim();
            if (!text.startsWith("{") && call.form.containsKey("kid")) {
                text = new String(SafeUtil.decrypt(null, text.getBytes(StandardCharsets.UTF_8), call.form.get("kid").get(0), false), StandardCharsets.UTF_8);
            } else if (!text.startsWith("{")) {
                text = aesDecrypt(text);
            }
            List<String> crc = call.form.get("crc");
            if (crc != null && !crc.get(0).equalsIgnoreCase(md5(text))) {
                throw new IllegalArgumentException("crc does not match edata");
            }
            JSONObject plain = new JSONObject(text);
            call.header = plain.optJSONObject("header") != null ? plain.optJSONObject("header") : new JSONObject();
            call.body = plain.optJSONObject("body") != null ? plain.optJSONObject("body") : new JSONObject();
        }
        return call;
    }

    private static void parseForm(String text, Map<String, List<String>> form) throws Exception {
        if (text == null || text.length() == 0) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.length() == 0) {
                continue;
            }
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.computeIfAbsent(key, k -> new ArrayList<String>()).add(value);
        }
    }

    /** Undoes the app's AES data (edata, log lines): Base64, then AES/ECB with the key setting ServerUrls.aesKey. */
    static String aesDecrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(HexFormat.of().parseHex(ServerUrls.aesKey), "AES"));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static final Pattern SIZE = Pattern.compile("_(\\d+)x(\\d+)\\.\\w+$");

    /** A solid PNG, sized by a "_<w>x<h>." name (else 100x100), coloured by the path. */
    static byte[] placeholderPng(String path) throws IOException {
        int w = 100;
        int h = 100;
        Matcher m = SIZE.matcher(path);
        if (m.find()) {
            w = Math.max(1, Math.min(1000, Integer.parseInt(m.group(1))));
            h = Math.max(1, Math.min(1000, Integer.parseInt(m.group(2))));
        }
        int rgb = 0x808080 | (path.hashCode() & 0x7f7f7f);
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
        byte[] row = new byte[1 + w * 3];
        for (int x = 0; x < w; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        for (int y = 0; y < h; y++) {
            deflater.write(row);
        }
        deflater.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream header = new DataOutputStream(ihdr);
        header.writeInt(w);
        header.writeInt(h);
        header.write(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] content) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(content.length);
        out.write(name);
        out.write(content);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(content);
        out.writeInt((int) crc.getValue());
    }

    /** Starts the server alone on the port given as argument or property standin.port (default 0, any free one). */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(defaultDataFile());
        server.verbose = true;
        int port = server.start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("standin.port", "0")));
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        System.out.println("stand-in server on " + host + ":" + port
                + "; use it as the HTTP proxy: -Dhttp.proxyHost=" + host + " -Dhttp.proxyPort=" + port);
    }
}
