/*
 * Stand-in for the app's server: a small working replacement, started in-process on 127.0.0.1
 * (port 0), serving one folder.
 *
 * GET /update.ver?nv=&device=&system=&v=[&tail=true] answers an UpdateBean computed from the
 * folder: web packages are zips with product.json at their root, app packages are <version>.apk.
 * Other GETs serve the folder's files, honouring Range for resumed downloads. /rec (GET and POST)
 * records each log upload and answers 200.
 */
package appserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppServer implements HttpHandler {

    /**
     * One upload to /rec: its method, its query string and its body.
     */
    public static class Upload {
        public final String method;
        public final String query;
        public final String body;

        Upload(String method, String query, String body) {
            this.method = method;
            this.query = query;
            this.body = body;
        }
    }

    private static final Pattern VERSION = Pattern.compile("\"version\"\\s*:\\s*\"([^\"]*)\"");

    private final File folder;
    private final boolean forced;
    private final HttpServer server;
    private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public AppServer(File folder, boolean forced) throws IOException {
        this.folder = folder;
        this.forced = forced;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public File folder() {
        return folder;
    }

    public List<Upload> uploads() {
        return uploads;
    }

    /**
     * Path and query of every request, in order.
     */
    public List<String> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(path + (query == null ? "" : "?" + query));
        try {
            if (path.equals("/update.ver")) {
                send(exchange, 200, "application/json", updateInfo(parse(query)).getBytes("UTF-8"));
            } else if (path.equals("/rec")) {
                uploads.add(new Upload(exchange.getRequestMethod(), query, new String(readAll(exchange.getRequestBody()), "ISO-8859-1")));
                send(exchange, 200, "text/plain", "ok".getBytes("UTF-8"));
            } else {
                serveFile(exchange, new File(folder, URLDecoder.decode(path, "UTF-8")));
            }
        } finally {
            exchange.close();
        }
    }

    private String updateInfo(Map<String, String> params) throws IOException {
        String current = params.containsKey("v") ? params.get("v") : "0.0.0";
        JSONObject data = new JSONObject(true);
        data.put("nativeVersion", "");
        data.put("nativeUri", "");
        data.put("nativeFileMd5", "");
        data.put("nativeMessage", "");
        data.put("nativeForcedUpgrade", forced ? "1" : "0");
        data.put("qAppVersion", "");
        data.put("qAppUri", "");
        data.put("qAppMd5", "");
        data.put("qAppMessage", "");
        data.put("upToDate", true);
        JSONArray tails = new JSONArray();

        File newestApk = null;
        File newestZip = null;
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            if (name.endsWith(".apk")) {
                String version = name.substring(0, name.length() - 4);
                if (!version.equals(params.get("nv"))
                        && (newestApk == null || compare(version, apkVersion(newestApk)) > 0)) {
                    newestApk = file;
                }
            } else if (name.endsWith(".zip")) {
                String version = zipVersion(file);
                if (version == null) {
                    continue;
                }
                if (compare(version, current) > 0 && (newestZip == null || compare(version, zipVersion(newestZip)) > 0)) {
                    newestZip = file;
                }
                if ("true".equals(params.get("tail"))) {
                    JSONObject tail = new JSONObject(true);
                    tail.put("qAppVersion", version);
                    tail.put("qAppUri", url() + "/" + name);
                    tail.put("qAppMd5", md5(file));
                    tail.put("qAppMessage", "");
                    tails.add(tail);
                }
            }
        }
        if (newestApk != null) {
            data.put("nativeVersion", apkVersion(newestApk));
            data.put("nativeUri", url() + "/" + newestApk.getName());
            data.put("nativeFileMd5", md5(newestApk));
        }
        if (newestZip != null) {
            data.put("qAppVersion", zipVersion(newestZip));
            data.put("qAppUri", url() + "/" + newestZip.getName());
            data.put("qAppMd5", md5(newestZip));
            data.put("upToDate", false);
        }
        data.put("tails", tails);
        JSONObject bean = new JSONObject(true);
        bean.put("ret", true);
        bean.put("data", data);
        return bean.toJSONString();
    }

    private static String apkVersion(File apk) {
        return apk.getName().substring(0, apk.getName().length() - 4);
    }

    /**
     * The version in the zip's product.json, or null when it isn't a web package.
     */
    private static String zipVersion(File zip) {
        try (ZipFile zipFile = new ZipFile(zip)) {
            ZipEntry entry = zipFile.getEntry("product.json");
            if (entry == null) {
                return null;
            }
            Matcher matcher = VERSION.matcher(new String(readAll(zipFile.getInputStream(entry)), "UTF-8"));
            return matcher.find() ? matcher.group(1) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Compares MAJOR.MINOR.PATCH by number.
     */
    static int compare(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int difference = number(left, i) - number(right, i);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int index) {
        try {
            return index < parts.length ? Integer.parseInt(parts[index].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void serveFile(HttpExchange exchange, File file) throws IOException {
        if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher matcher = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        boolean partial = matcher != null && matcher.matches();
        if (partial) {
            start = Long.parseLong(matcher.group(1));
            if (!matcher.group(2).isEmpty()) {
                end = Math.min(end, Long.parseLong(matcher.group(2)));
            }
            if (start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(exchange, 416, "text/plain", new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        byte[] body = new byte[(int) (end - start + 1)];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(start);
            in.readFully(body);
        }
        send(exchange, partial ? 206 : 200, "application/octet-stream", body);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int index = pair.indexOf('=');
                if (index > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, index), "UTF-8"), URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }

    private static String md5(File file) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
