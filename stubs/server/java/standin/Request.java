/*
 * Stand-in for the app's server (no registry serves it): one HTTP request's parameters, from the query
 * string, a url-encoded form or a multipart form (whose file part is kept apart).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

class Request {
    final HttpExchange exchange;
    final Map<String, String> params = new HashMap<>();
    byte[] file;
    String fileName;

    Request(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        parseForm(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void parseForm(String form) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        // ISO-8859-1 keeps one char per byte, so offsets in the text are offsets in the body
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int headersStart = start + delimiter.length() + 2;
            int next = text.indexOf("\r\n" + delimiter, headersStart);
            if (next < 0) break;
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            String headers = text.substring(headersStart, headersEnd);
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            int contentStart = headersEnd + 4;
            if (filename != null) {
                fileName = filename;
                file = new byte[next - contentStart];
                System.arraycopy(body, contentStart, file, 0, file.length);
            } else if (name != null) {
                params.put(name, new String(body, contentStart, next - contentStart, StandardCharsets.UTF_8));
            }
            start = next + 2;
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) i = headers.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    String get(String key) {
        return params.get(key);
    }

    int getInt(String key, int fallback) {
        try {
            return Integer.parseInt(params.get(key).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** this server's address as the client reached it, e.g. http://127.0.0.1:8080/ */
    String base() {
        return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
    }
}
