/* Stand-in for the app's server: a small HTTP server on 127.0.0.1 (SOAP "call" at /soap, multipart /upload, files of a folder on GET). */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private final File root;
    private final File uploads;
    private final Map<String, String> users = new HashMap<>();
    private final List<String> calls = new ArrayList<>();
    private final AtomicInteger fileCount = new AtomicInteger();
    private HttpServer server;
    private String appVersion, appUrl, appMessage;
    private boolean appBig;
    private String pagesVersion, pagesUrl;

    public AppServer(File root) {
        this.root = root;
        this.uploads = new File(root, "uploads");
    }

    public AppServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try {
                if ("POST".equals(ex.getRequestMethod()) && "/soap".equals(ex.getRequestURI().getPath())) soap(ex);
                else if ("POST".equals(ex.getRequestMethod()) && "/upload".equals(ex.getRequestURI().getPath())) upload(ex);
                else if ("GET".equals(ex.getRequestMethod())) serve(ex);
                else send(ex, 405, "text/plain", new byte[0]);
            } catch (Exception e) {
                try {
                    send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                    // 已开始回答时无法再改状态
                }
            } finally {
                ex.close();
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public synchronized void addUser(String custId, String token) {
        users.put(custId, token);
    }

    public synchronized void setAppUpdate(String version, String url, String message, boolean big) {
        appVersion = version;
        appUrl = url;
        appMessage = message;
        appBig = big;
    }

    /** The app reads only the zip's address (UPDATE_MESSAGE_H5) and the version, so the message is not sent. */
    public synchronized void setPagesUpdate(String version, String zipUrl, String message) {
        pagesVersion = version;
        pagesUrl = zipUrl;
    }

    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    // ---- SOAP ----

    private void soap(HttpExchange ex) throws IOException {
        String port = null, json = null;
        try {
            XmlPullParser p = new KXmlParser();
            p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            p.setInput(ex.getRequestBody(), null);
            Document doc = new Document();
            doc.parse(p);
            Element op = firstElement(doc.getRootElement().getElement(ENV, "Body"));
            if (op != null && "call".equals(op.getName())) {
                for (int i = 0; i < op.getChildCount(); i++) {
                    if (op.getType(i) != Node.ELEMENT) continue;
                    Element arg = op.getElement(i);
                    if ("arg0".equals(arg.getName())) port = text(arg);
                    if ("arg1".equals(arg.getName())) json = text(arg);
                }
            }
        } catch (Exception e) {
            port = null;
        }
        if (port == null) {
            soapAnswer(ex, 500, null, "not a SOAP call(arg0, arg1) request");
            return;
        }
        synchronized (this) {
            calls.add(port + " " + json);
        }
        String answer;
        try {
            JSONObject req = new JSONObject(json == null || json.isEmpty() ? "{}" : json);
            if ("buInsuSaleAppUpdate".equals(port)) answer = appUpdate(req).toString();
            else if ("commonImageUpload".equals(port)) answer = imageUpload(req).toString();
            else answer = error("未知接口: " + port).toString();
        } catch (JSONException e) {
            answer = "{\"code\":1,\"message\":" + JSONObject.quote("参数错误: " + e.getMessage()) + "}";
        }
        soapAnswer(ex, 200, answer, null);
    }

    private synchronized JSONObject appUpdate(JSONObject req) throws JSONException {
        JSONObject details = new JSONObject();
        if (appVersion != null && compare(appVersion, req.optString("VERSION")) > 0) {
            details.put("URL", appUrl).put("VERSION", appVersion)
                    .put("UPDATE_MESSAGE", appMessage).put("BU_BIG_VERSION", appBig);
        }
        if (pagesVersion != null && compare(pagesVersion, req.optString("H5VERSION")) > 0) {
            details.put("UPDATE_MESSAGE_H5", pagesUrl).put("UPDATE_VERSION_H5", pagesVersion);
        }
        return new JSONObject().put("code", 0).put("details", details);
    }

    private JSONObject imageUpload(JSONObject req) throws JSONException {
        if (!validPair(req.optString("CUST_ID"), req.optString("TOKEN"))) return tokenLost();
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(req.optString("BYTES_STREAM"));
        } catch (IllegalArgumentException e) {
            return error("图片数据无效");
        }
        String ext = req.optString("FILE_EX", "bin");
        try {
            store("image" + fileCount.incrementAndGet() + "." + ext, data);
        } catch (IOException e) {
            return error("保存失败: " + e.getMessage());
        }
        return new JSONObject().put("code", 0);
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Long.compare(num(x, i), num(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static long num(String[] parts, int i) {
        if (i >= parts.length) return 0;
        String digits = parts[i].replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private void soapAnswer(HttpExchange ex, int status, String ret, String fault) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        KXmlSerializer xw = new KXmlSerializer();
        xw.setOutput(bos, "UTF-8");
        xw.startDocument("UTF-8", null);
        xw.setPrefix("S", ENV);
        xw.startTag(ENV, "Envelope");
        xw.startTag(ENV, "Body");
        if (fault != null) {
            xw.startTag(ENV, "Fault");
            xw.startTag("", "faultcode").text("S:Client").endTag("", "faultcode");
            xw.startTag("", "faultstring").text(fault).endTag("", "faultstring");
            xw.endTag(ENV, "Fault");
        } else {
            String ns = "http://service.ecarinsusale.almefen/";
            xw.setPrefix("ns2", ns);
            xw.startTag(ns, "callResponse");
            xw.startTag("", "return").text(ret).endTag("", "return");
            xw.endTag(ns, "callResponse");
        }
        xw.endTag(ENV, "Body");
        xw.endTag(ENV, "Envelope");
        xw.endDocument();
        send(ex, status, "text/xml; charset=utf-8", bos.toByteArray());
    }

    // ---- upload ----

    private void upload(HttpExchange ex) throws IOException, JSONException {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (!m.find()) {
            json(ex, error("不是 multipart/form-data 请求"));
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        String params = null;
        List<String> names = new ArrayList<>();
        List<byte[]> files = new ArrayList<>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // 跳过 CRLF
            int next = indexOf(body, delim, start);
            if (next < 0 || start >= body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (fn.find()) {
                names.add(new File(fn.group(1)).getName());
                files.add(content);
            } else if (head.contains("name=\"params\"")) {
                params = new String(content, StandardCharsets.UTF_8);
            }
            pos = next;
        }
        JSONObject req = new JSONObject(params == null ? "{}" : params);
        synchronized (this) {
            if (!users.containsValue(req.optString("TOKEN"))) {
                json(ex, tokenLost());
                return;
            }
        }
        for (int i = 0; i < files.size(); i++) {
            String name = names.get(i).isEmpty() ? "file" : names.get(i);
            store(fileCount.incrementAndGet() + "_" + name, files.get(i));
        }
        json(ex, new JSONObject().put("code", 0));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---- files ----

    private void serve(HttpExchange ex) throws IOException {
        File f = new File(root, ex.getRequestURI().getPath()).getCanonicalFile();
        if (!f.isFile() || !f.getPath().startsWith(root.getCanonicalPath() + File.separator)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, f.length());
        try (OutputStream os = ex.getResponseBody()) {
            Files.copy(f.toPath(), os);
        }
    }

    // ---- helpers ----

    private synchronized boolean validPair(String custId, String token) {
        return !token.isEmpty() && token.equals(users.get(custId));
    }

    private static JSONObject tokenLost() throws JSONException {
        return new JSONObject().put("code", 100).put("message", "令牌失效，请重新登录");
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("code", 1).put("message", message);
    }

    private void store(String name, byte[] data) throws IOException {
        uploads.mkdirs();
        try (FileOutputStream fos = new FileOutputStream(new File(uploads, name))) {
            fos.write(data);
        }
    }

    private static Element firstElement(Element e) {
        for (int i = 0; e != null && i < e.getChildCount(); i++) {
            if (e.getType(i) == Node.ELEMENT) return e.getElement(i);
        }
        return null;
    }

    private static String text(Element e) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < e.getChildCount(); i++) {
            if (e.isText(i)) sb.append(e.getText(i));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    private static void json(HttpExchange ex, JSONObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
