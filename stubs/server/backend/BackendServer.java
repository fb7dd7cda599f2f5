/*
 * Stand-in for the app's backend server, which is not available here: a small HTTPS server on
 * 127.0.0.1:443 that answers the app's form-urlencoded POSTs as ../shared/API.md describes. It
 * keeps its data in memory, seeded from stubs/server/data.json, and computes every answer from
 * that data and the request; inserts and updates change the data, so the next read shows them.
 * main() starts it; the tests run it in a process of their own and stop it.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    static final String DIR = "stubs/server/";
    static final TimeZone PACIFIC = TimeZone.getTimeZone("America/Los_Angeles");

    private final HttpsServer server;
    final JSONObject data;

    public BackendServer() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(DIR + "data.json")), StandardCharsets.UTF_8));
        datesFromOffsets();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(DIR + "server.jks")) {
            keyStore.load(in, "backend".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, "backend".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        new BackendServer().server.start();
    }

    private void handle(HttpExchange exchange) {
        try {
            Map<String, String> p = form(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1).replace(".aspx", "");
            Object answer;
            synchronized (this) {
                answer = answer(name, p);
            }
            byte[] body = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    Object answer(String name, Map<String, String> p) throws JSONException {
        if (name.equals("login")) {
            JSONObject user = find("users", "UserName", p.get("UserName"));
            if (user == null || !user.getString("Password").equals(p.get("Password"))) {
                return "failed";
            }
            return new JSONObject().put("Token", user.getString("Token")).put("Gateway", user.getString("Gateway"));
        }
        JSONObject user = find("users", "Token", p.get("Token"));
        if (name.equals("account")) {
            if (user == null) {
                return "failed";
            }
            return new JSONObject().put("ClientName", user.getString("ClientName"))
                    .put("Login", user.getString("Login")).put("Email", user.getString("Email"));
        }
        if (name.equals("campaigns")) {
            JSONArray out = new JSONArray();
            for (JSONObject c : userItems(user, "campaigns", "Campaigns", "CampaignID")) {
                out.put(copy(c, "CampaignID", "CampaignName", "CampaignType", "Description", "DID", "TwilioNumber"));
            }
            return out;
        }
        return null;
    }

    // ---- data helpers

    JSONObject find(String table, String key, Object value) throws JSONException {
        if (value == null) {
            return null;
        }
        JSONArray rows = data.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (String.valueOf(rows.getJSONObject(i).get(key)).equals(String.valueOf(value))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** The rows of table whose idKey is listed in the user's listKey. */
    java.util.List<JSONObject> userItems(JSONObject user, String table, String listKey, String idKey) throws JSONException {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        if (user == null) {
            return out;
        }
        JSONArray ids = user.getJSONArray(listKey);
        for (int i = 0; i < ids.length(); i++) {
            JSONObject row = find(table, idKey, ids.get(i));
            if (row != null) {
                out.add(row);
            }
        }
        return out;
    }

    static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : keys) {
            out.put(key, from.get(key));
        }
        return out;
    }

    static Map<String, String> form(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> map = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    // ---- dates

    static SimpleDateFormat format(String pattern, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone);
        return format;
    }

    /** The seed gives each call a day offset from today and a time; this turns them into dates. */
    private void datesFromOffsets() throws JSONException {
        JSONArray leads = data.getJSONArray("leads");
        for (int i = 0; i < leads.length(); i++) {
            JSONObject lead = leads.getJSONObject(i);
            lead.put("Created", created(lead.getInt("DaysAgo"), lead.getString("Time")));
            JSONArray calls = lead.getJSONArray("PhoneCalls");
            for (int j = 0; j < calls.length(); j++) {
                calls.getJSONObject(j).put("Created", lead.getString("Created"));
            }
        }
    }

    static String created(int daysAgo, String time) {
        Calendar day = Calendar.getInstance(PACIFIC, Locale.US);
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return format("MM/dd/yyyy", PACIFIC).format(day.getTime()) + " " + time;
    }

    static Date parse(String text) {
        try {
            return format("MM/dd/yyyy hh:mm:ss aa", PACIFIC).parse(text);
        } catch (Exception e) {
            return null;
        }
    }
}
