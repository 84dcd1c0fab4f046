// Stand-in for the app's web API, which can't be had here: every host name the app calls is this one
// API (stubs/hosts points them all at this machine). An HTTPS server on port 443 of the loopback
// address that answers each endpoint from the users and papers in data.json beside it, each answer
// computed from the request. Buying stays a purchase check: buy.php and check_paper_status.php answer
// unpaid and no purchase is listed, unless a test's own markBought call marked that paper bought for
// that user. See the README.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebApi {
    private static final String DATA = "stubs/webapi/data.json";
    private static final String KEY_STORE = "target/stubs/server.p12";
    private static final char[] STORE_PASSWORD = "standin".toCharArray();
    private static final String[] PAPER_FIELDS = {"ID", "UPLOADED_DATE", "FILE_NAME", "COVER", "PAPER_NAME", "PAPER_PASSWORD"};

    // PDFBox warns that it draws Helvetica with a font of this machine's
    private static final Logger PDFBOX = Logger.getLogger("org.apache.pdfbox");

    private static WebApi running;
    // Papers as the API sends them, highest id first, and each paper's PDF by FILE_NAME: made once
    private static JSONArray papers;
    private static final Map<String, byte[]> pdfs = new HashMap<>();

    private final HttpsServer server;
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Set<String> bought = new HashSet<>();
    private final List<String> messages = new ArrayList<>();

    /** Starts a new server with the data's users and no purchase, stopping one already running. */
    public static synchronized WebApi start() throws Exception {
        stop();
        running = new WebApi();
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    /** The test's own purchase: from now on the paper counts as bought by that user. */
    public synchronized void markBought(String email, int paperId) {
        bought.add(email + "/" + paperId);
    }

    private WebApi() throws Exception {
        PDFBOX.setLevel(Level.SEVERE);
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
        JSONArray userData = data.getJSONArray("users");
        for (int i = 0; i < userData.length(); i++) {
            JSONObject user = userData.getJSONObject(i);
            users.put(user.getString("EMAIL"), user);
        }
        if (papers == null) {
            papers = makePapers(data.getJSONArray("papers"));
        }

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keys.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, STORE_PASSWORD);
        // Under Robolectric, Conscrypt comes first: a SunJSSE context then hangs in the handshake
        SSLContext ssl = Security.getProvider("Conscrypt") != null
                ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    /** data.json lists the papers oldest first. */
    private static JSONArray makePapers(JSONArray data) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = data.length() - 1; i >= 0; i--) {
            JSONObject source = data.getJSONObject(i);
            JSONObject paper = new JSONObject();
            for (String field : PAPER_FIELDS) {
                paper.put(field, source.get(field));
            }
            paper.put("COVER_FILE", Base64.getEncoder().encodeToString(cover(Color.decode(source.getString("COLOR")))));
            pdfs.put(source.getString("FILE_NAME"), pdf(source.getString("PAPER_NAME"), source.getInt("PAPER_PASSWORD")));
            list.put(paper);
        }
        return list;
    }

    /** A plain cover: one solid colour. */
    private static byte[] cover(Color color) throws IOException {
        BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 80; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** One page naming the paper, encrypted with its password where that isn't 0. */
    private static byte[] pdf(String name, int password) throws IOException {
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A5);
            document.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(document, page)) {
                text.beginText();
                text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD), 20);
                text.newLineAtOffset(40, 520);
                text.showText(name);
                text.endText();
            }
            if (password != 0) {
                String secret = String.valueOf(password);
                StandardProtectionPolicy policy = new StandardProtectionPolicy(secret, secret, new AccessPermission());
                policy.setEncryptionKeyLength(128);
                document.protect(policy);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        byte[] body;
        if (path.startsWith("/papers/pdf/") && path.endsWith(".pdf")) {
            body = pdfs.get(path.substring("/papers/pdf/".length(), path.length() - ".pdf".length()));
            if (body == null) {
                status = 404;
                body = new byte[0];
            }
            exchange.getResponseHeaders().set("Content-Type", "application/pdf");
        } else {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                body = answer(path, parse(form)).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Form fields, posted as application/x-www-form-urlencoded (Volley ends them with '&'). */
    private static Map<String, String> parse(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private synchronized JSONObject answer(String path, Map<String, String> form) throws JSONException {
        String endpoint = path.startsWith("/api/") ? path.substring("/api/".length()) : path;
        if (endpoint.equals("login.php")) {
            return login(form.get("email"), form.get("password"));
        }
        String[] expected = REQUEST_KINDS.get(endpoint);
        if (expected == null) {
            return refuse("Unknown page " + path + ".");
        }
        if (!expected[1].equals(form.get(expected[0]))) {
            return refuse("Unknown request.");
        }
        JSONObject user = users.get(form.get(expected[0].equals("action") ? "email" : "user"));
        JSONObject paper = paper(form.get("paper_id"));
        switch (endpoint) {
            case "last_ten_papers.php":
                return success().put("latest_papers", lastTen());
            case "get_paper_size.php":
                return paper == null ? refuse("Unknown paper.")
                        : success().put("filesize", pdfs.get(paper.getString("FILE_NAME")).length);
        }
        if (user == null) {
            return refuse("Unknown user.");
        }
        String balance = String.valueOf(user.getInt("BALANCE"));
        switch (endpoint) {
            case "latest_paper.php":
                return success().put("latest_paper", new JSONArray().put(papers.getJSONObject(0))).put("new_balance", balance);
            case "search.php":
                String key = form.get("key");
                for (int i = 0; key != null && i < papers.length(); i++) {
                    if (papers.getJSONObject(i).getString("PAPER_NAME").endsWith(" " + key)) {
                        return success().put("paper", new JSONArray().put(papers.getJSONObject(i))).put("new_balance", balance);
                    }
                }
                return refuse("No paper was found for " + key + ".");
            case "get_purchased_papers.php":
                return success().put("purchases", purchases(user));
            case "sync.php":
                return success().put("new_balance", balance).put("latest_papers", lastTen()).put("purchases", purchases(user));
            case "change_password.php":
                if (!user.getString("PASSWORD").equals(form.get("oldPass"))) {
                    return refuse("The old password is wrong.");
                }
                user.put("PASSWORD", form.get("newPass"));
                return success();
            case "contact.php":
                String message = form.get("message");
                if (message == null || message.trim().isEmpty()) {
                    return refuse("The message is empty.");
                }
                messages.add(user.getString("EMAIL") + ": " + message);
                return success();
        }
        // check_paper_status.php and buy.php
        if (paper == null) {
            return refuse("Unknown paper.");
        }
        String status = isBought(user, paper) ? "1" : "0";
        JSONObject answer = success().put("paper_status", status).put("new_balance", balance);
        if (endpoint.equals("buy.php")) {
            answer.put("message", status.equals("1") ? "You have bought this paper."
                    : "The paper could not be bought: it stays unpaid.");
        }
        return answer;
    }

    /** The field that names each request's kind, and its value. */
    private static final Map<String, String[]> REQUEST_KINDS = Map.of(
            "latest_paper.php", new String[]{"type", "get_paper"},
            "last_ten_papers.php", new String[]{"type", "get_papers"},
            "check_paper_status.php", new String[]{"type", "status"},
            "buy.php", new String[]{"type", "buy"},
            "get_paper_size.php", new String[]{"type", "get_size"},
            "get_purchased_papers.php", new String[]{"type", "get_purchases"},
            "search.php", new String[]{"type", "search"},
            "sync.php", new String[]{"type", "sync"},
            "change_password.php", new String[]{"action", "change_pass"},
            "contact.php", new String[]{"action", "contact"});

    private JSONObject login(String email, String password) throws JSONException {
        JSONObject user = email == null ? null : users.get(email);
        if (user == null || !user.getString("PASSWORD").equals(password)) {
            return refuse("Wrong email or password.");
        }
        JSONObject details = new JSONObject();
        for (String field : new String[]{"FNAME", "LNAME", "PHONE", "EMAIL"}) {
            details.put(field, user.getString(field));
        }
        return success()
                .put("user_details", new JSONArray().put(details))
                .put("user_papers", new JSONArray().put(new JSONObject().put("BALANCE", String.valueOf(user.getInt("BALANCE")))))
                .put("device_id", UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString());
    }

    private JSONObject paper(String id) throws JSONException {
        for (int i = 0; id != null && i < papers.length(); i++) {
            if (String.valueOf(papers.getJSONObject(i).getInt("ID")).equals(id)) {
                return papers.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONArray lastTen() throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < papers.length() && i < 10; i++) {
            list.put(papers.getJSONObject(i));
        }
        return list;
    }

    private JSONArray purchases(JSONObject user) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < papers.length(); i++) {
            if (isBought(user, papers.getJSONObject(i))) {
                list.put(papers.getJSONObject(i));
            }
        }
        return list;
    }

    private boolean isBought(JSONObject user, JSONObject paper) throws JSONException {
        return bought.contains(user.getString("EMAIL") + "/" + paper.getInt("ID"));
    }

    private static JSONObject success() throws JSONException {
        return new JSONObject().put("success", 1);
    }

    private static JSONObject refuse(String message) throws JSONException {
        return new JSONObject().put("success", 0).put("message", message);
    }
}
