/*
 * Part of the working replacement of the app's cloud account server (for the tests and the README's
 * start; see CloudServer). One HTTP request as the app sends it, read into path, cookies, parameters
 * and uploaded files:
 * - JSON envelope {"requestNo", "liveTime", "param": P}: P is "" (no parameter), the bare value of a
 *   one-entry map (its name dropped), or an object of the entries;
 * - multipart/form-data (okhttp forms and the hand-written upload), fields and file parts;
 * - application/x-www-form-urlencoded bodies and GET query strings.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request.read builds one request in a fixed order: the path is URL-decoded and runs of slashes
 * collapse to one, the host loses any port, cookies are split on ';', and query parameters go into
 * values before the body is parsed. Body entries then go into the same map, so a body field
 * overwrites a query parameter of the same name. A form-labelled body that starts with '{' is read
 * as the JSON envelope. For multipart bodies, body holds only a summary of field and file names.
 * Uploaded files are kept by field name, so a repeated field keeps only its last part. param()
 * tries the named entry, then the bare value, and returns it trimmed, or null for a missing entry
 * or JSON null.
 */
final class Request {

    /** An uploaded file part. */
    static final class Part {
        final String field;
        final String fileName;
        final String contentType;
        final byte[] data;

        Part(String field, String fileName, String contentType, byte[] data) {
            this.field = field;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    final String method;
    final String path;
    final String query;
    final boolean https;
    /** Host name without port, as the client addressed it. */
    final String host;
    final Map<String, String> cookies = new LinkedHashMap<>();
    /** Named values (object entries, form fields, query parameters). */
    final Map<String, Object> values = new LinkedHashMap<>();
    /** The bare "param" value of a one-entry map, else null. */
    Object bare;
    final Map<String, Part> files = new LinkedHashMap<>();
    String body = "";

    private Request(String method, String path, String query, boolean https, String host) {
        this.method = method;
        this.path = path;
        this.query = query;
        this.https = https;
        this.host = host;
    }

    static Request read(HttpExchange exchange, boolean https) throws IOException {
        String rawPath = exchange.getRequestURI().getRawPath();
        String path = URLDecoder.decode(rawPath == null ? "/" : rawPath, "UTF-8").replaceAll("/{2,}", "/");
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        String host = hostHeader == null ? "localhost" : hostHeader.replaceAll(":\\d+$", "");
        Request request = new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
                https, host);
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.<String>emptyList())) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    request.cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        if (request.query != null) {
            request.form(request.query);
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.toLowerCase().startsWith("multipart/form-data")) {
            request.multipart(body, boundary(type));
            request.body = "multipart " + request.values.keySet() + " files " + request.files.keySet();
        } else if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")
                && !new String(body, StandardCharsets.UTF_8).trim().startsWith("{")) {
            // (HttpURLConnection labels any POST body it is not told about as a form: the JSON
            // envelope of HttpUtils arrives so, and is read as JSON below.)
            request.body = new String(body, StandardCharsets.UTF_8);
            request.form(request.body);
        } else if (body.length > 0) {
            request.body = new String(body, StandardCharsets.UTF_8);
            request.envelope(request.body.trim());
        }
        return request;
    }

    /** The value of one parameter: the named entry, else the bare single value, else null. */
    String param(String name) {
        Object value = values.get(name);
        if (value == null) {
            value = bare;
        }
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        return String.valueOf(value).trim();
    }

    JSONArray array(String name) {
        Object value = values.get(name);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    String cookie(String name) {
        return cookies.get(name);
    }

    private void envelope(String text) {
        if (!text.startsWith("{")) {
            return;
        }
        try {
            JSONObject json = new JSONObject(text);
            Object param = json.opt("param");
            if (param instanceof JSONObject) {
                JSONObject object = (JSONObject) param;
                for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, object.get(key));
                }
            } else if (param != null && param != JSONObject.NULL && !"".equals(param)) {
                bare = param;
            }
        } catch (Exception e) {
            CloudServer.log("unreadable request body: " + text);
        }
    }

    private void form(String text) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                values.put(key, value);
            } catch (Exception e) {
                values.put(pair, "");
            }
        }
    }

    private static String boundary(String contentType) {
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) {
                String value = piece.substring("boundary=".length());
                if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return "";
    }

    private void multipart(byte[] body, String boundary) {
        if (boundary.isEmpty()) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                return; // closing delimiter
            }
            partStart = skipLineEnd(body, partStart);
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                return;
            }
            int partEnd = next;
            if (partEnd >= 2 && body[partEnd - 2] == '\r' && body[partEnd - 1] == '\n') {
                partEnd -= 2;
            } else if (partEnd >= 1 && body[partEnd - 1] == '\n') {
                partEnd -= 1;
            }
            part(body, partStart, partEnd);
            start = next;
        }
    }

    private void part(byte[] body, int from, int to) {
        byte[] separator = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int headersEnd = indexOf(body, separator, from);
        int dataStart;
        if (headersEnd < 0 || headersEnd > to) {
            separator = "\n\n".getBytes(StandardCharsets.ISO_8859_1);
            headersEnd = indexOf(body, separator, from);
            if (headersEnd < 0 || headersEnd > to) {
                return;
            }
        }
        dataStart = headersEnd + separator.length;
        String headers = new String(body, from, headersEnd - from, StandardCharsets.UTF_8);
        String name = null;
        String fileName = null;
        String type = "application/octet-stream";
        for (String line : headers.split("\r?\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                name = attribute(line, "name");
                fileName = attribute(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                type = line.substring("content-type:".length()).trim();
            }
        }
        if (name == null) {
            return;
        }
        byte[] data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, to));
        if (fileName != null) {
            files.put(name, new Part(name, fileName, type, data));
        } else {
            values.put(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    private static String attribute(String header, String attribute) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern
                .compile("[;\\s]" + attribute + "=\"([^\"]*)\"").matcher(header);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static int skipLineEnd(byte[] body, int at) {
        if (at < body.length && body[at] == '\r') {
            at++;
        }
        if (at < body.length && body[at] == '\n') {
            at++;
        }
        return at;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
