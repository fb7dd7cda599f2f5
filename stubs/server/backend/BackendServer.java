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
        expirationsFromOffsets();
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
        if (user == null) {
            return "failed";
        }
        switch (name) {
            case "campaigns":
                JSONArray campaigns = new JSONArray();
                for (JSONObject c : userItems(user, "campaigns", "Campaigns", "CampaignID")) {
                    campaigns.put(copy(c, "CampaignID", "CampaignName", "CampaignType", "Description", "DID", "TwilioNumber"));
                }
                return campaigns;
            case "search":
                return search(user, p);
            case "leads":
                return leads(user, p);
            case "recording":
                return find("leads", "LeadID", p.get("LeadID")) == null ? null : recording(Integer.parseInt(p.get("LeadID")));
            case "scriptsteps":
                JSONArray steps = new JSONArray();
                JSONObject campaign = find("campaigns", "CampaignID", p.get("CampaignID"));
                for (int i = 0; campaign != null && i < campaign.getJSONArray("ScriptSteps").length(); i++) {
                    steps.put(new JSONObject().put("FieldName", campaign.getJSONArray("ScriptSteps").get(i)));
                }
                return steps;
            case "specials":
                JSONArray specials = new JSONArray();
                for (JSONObject row : rows("specials", "CampaignID", p.get("CampaignID"))) {
                    if (!row.getString("Status").equals("Cancelled")) {
                        specials.put(copy(row, "ID", "Notes", "Expiration", "Type"));
                    }
                }
                return specials;
            case "faqs":
                java.util.List<JSONObject> faqs = rows("faqs", "CampaignID", p.get("CampaignID"));
                faqs.sort((a, b) -> a.optInt("Priority") - b.optInt("Priority"));
                JSONArray faqArray = new JSONArray();
                for (JSONObject row : faqs) {
                    faqArray.put(copy(row, "ID", "Request", "Response", "Priority"));
                }
                return faqArray;
            case "locations":
                JSONArray locations = new JSONArray();
                for (JSONObject row : userItems(user, "locations", "Locations", "LocationID")) {
                    JSONObject location = new JSONObject(row.toString());
                    location.remove("ClosedHours");
                    locations.put(location);
                }
                return locations;
            case "closedhours":
                JSONObject location = find("locations", "LocationID", p.get("LocationID"));
                return location == null ? new JSONArray() : location.getJSONArray("ClosedHours");
            case "usage":
                return usage(user, p);
            case "insert":
                return insert(p);
            case "update":
                return update(p);
            case "delete":
                java.util.List<JSONArray> tables = new java.util.ArrayList<>();
                if ("faq".equals(p.get("Table"))) {
                    tables.add(data.getJSONArray("faqs"));
                } else if ("closedhours".equals(p.get("Table"))) {
                    for (JSONObject row : rows("locations", null, null)) {
                        tables.add(row.getJSONArray("ClosedHours"));
                    }
                }
                for (JSONArray rows : tables) {
                    if (indexOf(rows, "ID", p.get("ID")) >= 0) {
                        rows.remove(indexOf(rows, "ID", p.get("ID")));
                        return "success";
                    }
                }
                return "ID is missing";
            default:
                return null;
        }
    }

    /** The calls of the user's scripts created in [FromDate, ToDate], for one script or all. */
    private Object search(JSONObject user, Map<String, String> p) throws JSONException {
        if (user.getJSONArray("Locations").length() == 0) {
            return "LocationIDs is NULL";
        }
        JSONArray out = new JSONArray();
        for (JSONObject lead : leadsOf(user, p)) {
            String campaignId = p.get("CampaignID");
            if (campaignId != null && !campaignId.equals("0") && !campaignId.equals("-1")
                    && !campaignId.equals(String.valueOf(lead.getInt("CampaignID")))) {
                continue;
            }
            JSONObject call = copy(lead, "CampaignID", "LocationID", "LeadID", "UCN", "Status", "Lead", "Created", "TimeZone");
            for (String field : new String[]{"FirstName", "LastName", "Email", "PhoneNumber"}) {
                call.put(field, field(lead, field));
            }
            JSONObject phoneCall = lead.getJSONArray("PhoneCalls").getJSONObject(0);
            out.put(call.put("ANI", phoneCall.getString("ANI")).put("CallResult", phoneCall.getString("CallResult")));
        }
        return out;
    }

    /** One lead by LeadID, or the leads of the user's scripts in a date range. */
    private Object leads(JSONObject user, Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        if (p.containsKey("LeadID")) {
            JSONObject lead = find("leads", "LeadID", p.get("LeadID"));
            if (lead != null) {
                out.put(leadJson(lead));
            }
            return out;
        }
        for (JSONObject lead : leadsOf(user, p)) {
            out.put(leadJson(lead));
        }
        return out;
    }

    private static JSONObject leadJson(JSONObject lead) throws JSONException {
        return copy(lead, "LeadID", "CampaignID", "LocationID", "Status", "LeadUpdates", "Appointments", "PhoneCalls", "Fields");
    }

    /** Minutes, patch and IVR minutes and calls, summed per DID and script over the range. */
    private Object usage(JSONObject user, Map<String, String> p) throws JSONException {
        Map<String, JSONObject> rows = new java.util.LinkedHashMap<>();
        for (JSONObject lead : leadsOf(user, p)) {
            JSONArray calls = lead.getJSONArray("PhoneCalls");
            for (int i = 0; i < calls.length(); i++) {
                JSONObject call = calls.getJSONObject(i);
                String did = call.getString("DID");
                boolean message = did.equals("SMS") || did.equals("Fax");
                JSONObject row = rows.get(did + "/" + lead.getInt("CampaignID"));
                if (row == null) {
                    row = new JSONObject().put("DID", did).put("CampaignID", lead.getInt("CampaignID"))
                            .put("Minutes", 0.0).put("Patch", 0.0).put("IVR", 0.0).put("Calls", 0);
                    rows.put(did + "/" + lead.getInt("CampaignID"), row);
                }
                row.put("Minutes", row.getDouble("Minutes") + (message ? 1 : call.getInt("Duration") / 60.0));
                row.put("Patch", row.getDouble("Patch") + call.optInt("Patch") / 60.0);
                row.put("IVR", row.getDouble("IVR") + call.optInt("IVR") / 60.0);
                row.put("Calls", row.getInt("Calls") + 1);
            }
        }
        return new JSONArray(rows.values());
    }

    private Object insert(Map<String, String> p) throws JSONException {
        String table = String.valueOf(p.get("Table"));
        if (table.equals("leadupdate") || table.equals("appointment")) {
            JSONObject lead = find("leads", "LeadID", p.get("LeadID"));
            if (lead == null) {
                return "LeadID is missing";
            }
            if (table.equals("leadupdate")) {
                lead.getJSONArray("LeadUpdates").put(new JSONObject().put("FromStatus", p.get("FromStatus"))
                        .put("ToStatus", p.get("ToStatus")).put("Comments", p.get("Comments"))
                        .put("Created", format("MM/dd/yyyy hh:mm:ss aa", TimeZone.getTimeZone("UTC")).format(new Date())));
                lead.put("Status", p.get("ToStatus"));
            } else {
                JSONArray appointments = lead.getJSONArray("Appointments");
                appointments.put(new JSONObject().put("AppointmentID", nextId("appointment"))
                        .put("Appointment", p.get("Appointment").replace(" / ", "/")).put("Status", "Active"));
            }
            return "success";
        }
        if (table.equals("special")) {
            if (p.get("CampaignID") == null || p.get("CampaignID").isEmpty()) {
                return "CampaignID is missing";
            }
            Date expiration = parseAny(p.get("Expiration"), "MM/dd/yyyy hh:mm aa", "MM/dd/yyyy hh:mm:ss aa");
            if (expiration == null) {
                return "Expiration is missing";
            }
            data.getJSONArray("specials").put(new JSONObject().put("ID", nextId("special"))
                    .put("CampaignID", Integer.parseInt(p.get("CampaignID"))).put("Type", p.get("Type"))
                    .put("Notes", p.get("Notes")).put("Status", "Active")
                    .put("Expiration", format("MM/dd/yyyy hh:mm:ss aa", PACIFIC).format(expiration)));
            return "success";
        }
        if (table.equals("faq")) {
            data.getJSONArray("faqs").put(new JSONObject().put("ID", nextId("faq"))
                    .put("CampaignID", Integer.parseInt(p.get("CampaignID"))).put("Request", p.get("request"))
                    .put("Response", p.get("response")).put("Priority", Integer.parseInt(p.get("priority"))));
            return "success";
        }
        if (table.equals("closedhours")) {
            JSONObject location = find("locations", "LocationID", p.get("LocationID"));
            if (location == null) {
                return "LocationID is missing";
            }
            location.getJSONArray("ClosedHours").put(new JSONObject().put("ID", nextId("closedhours"))
                    .put("ClosedDate", p.get("ClosedDate").replace(" / ", "/"))
                    .put("FromTime", p.get("FromTime")).put("ToTime", p.get("ToTime")));
            return "success";
        }
        return "Table is missing";
    }

    private Object update(Map<String, String> p) throws JSONException {
        String table = String.valueOf(p.get("Table"));
        if (table.equals("appointment")) {
            for (JSONObject lead : rows("leads", null, null)) {
                JSONArray appointments = lead.getJSONArray("Appointments");
                int index = indexOf(appointments, "AppointmentID", p.get("AppointmentID"));
                if (index >= 0) {
                    appointments.getJSONObject(index).put("Status", p.get("Status"));
                }
            }
        } else if (table.equals("special") || table.equals("faq")) {
            JSONObject row = find(table.equals("faq") ? "faqs" : "specials", "ID", p.get("ID"));
            if (row == null) {
                return "ID is missing";
            }
            if (table.equals("special")) {
                row.put("Status", p.get("Status"));
            } else {
                row.put("Request", p.get("request")).put("Response", p.get("response"))
                        .put("Priority", Integer.parseInt(p.get("priority")));
            }
        } else {
            JSONObject location = find("locations", "LocationID", p.get("LocationID"));
            if (location == null) {
                return "LocationID is missing";
            }
            JSONObject hours = location.getJSONObject("BusinessHours");
            for (Map.Entry<String, String> entry : p.entrySet()) {
                String key = entry.getKey();
                String value = "NULL".equals(entry.getValue()) ? "" : entry.getValue();
                if (key.equals("Token") || key.equals("Table") || key.equals("LocationID")) {
                    continue;
                }
                if (table.equals("location")) {
                    location.put(key, key.endsWith("Leads") ? (Object) Boolean.parseBoolean(value) : value);
                } else if (table.equals("appointmentsettings")) {
                    hours.put("Appointment" + key, Integer.parseInt(value));
                } else if (table.equals("businesshours")) {
                    boolean flag = key.matches("[A-Za-z]+day(Lunch)?");
                    hours.put(key, flag ? (Object) Boolean.parseBoolean(value) : value);
                }
            }
        }
        return "success";
    }

    // ---- data helpers

    /** The leads of the user's scripts whose Created lies in [FromDate, ToDate]. */
    private java.util.List<JSONObject> leadsOf(JSONObject user, Map<String, String> p) throws JSONException {
        Date from = parse(p.get("FromDate"));
        Date to = parse(p.get("ToDate"));
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        JSONArray campaigns = user.getJSONArray("Campaigns");
        for (JSONObject lead : rows("leads", null, null)) {
            Date created = parse(lead.getString("Created"));
            boolean own = false;
            for (int i = 0; i < campaigns.length(); i++) {
                own |= campaigns.getInt(i) == lead.getInt("CampaignID");
            }
            if (own && from != null && to != null && !created.before(from) && !created.after(to)) {
                out.add(lead);
            }
        }
        return out;
    }

    private static String field(JSONObject lead, String name) throws JSONException {
        JSONArray fields = lead.getJSONArray("Fields");
        for (int i = 0; i < fields.length(); i++) {
            if (fields.getJSONObject(i).getString("Name").equals(name)) {
                return fields.getJSONObject(i).getString("Value");
            }
        }
        return "";
    }

    /** The rows of table whose key equals value; all rows when key is null. */
    java.util.List<JSONObject> rows(String table, String key, Object value) throws JSONException {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        JSONArray rows = data.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (key == null || String.valueOf(rows.getJSONObject(i).get(key)).equals(String.valueOf(value))) {
                out.add(rows.getJSONObject(i));
            }
        }
        return out;
    }

    private static int indexOf(JSONArray rows, String key, String id) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            if (String.valueOf(rows.getJSONObject(i).get(key)).equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /** The next free id of a kind, above every id of the seed. */
    private int nextId(String kind) throws JSONException {
        int next = data.optInt("next_" + kind, 1000);
        data.put("next_" + kind, next + 1);
        return next;
    }

    /** One second of a tone, as a 16-bit mono WAV (about 44 KB), its pitch set by the lead. */
    static byte[] recording(int leadId) {
        int rate = 22050;
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + rate * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + rate * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(rate * 2);
        for (int i = 0; i < rate; i++) {
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * (200 + leadId % 100 * 5) * i / rate)));
        }
        return wav.array();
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

    /** The row's values of these keys; a key that the row lacks is left out. */
    static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : keys) {
            out.put(key, from.opt(key));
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

    private void expirationsFromOffsets() throws JSONException {
        JSONArray specials = data.getJSONArray("specials");
        for (int i = 0; i < specials.length(); i++) {
            Date expiration = new Date(System.currentTimeMillis() + specials.getJSONObject(i).getInt("HoursFromNow") * 3600000L);
            specials.getJSONObject(i).put("Expiration", format("MM/dd/yyyy hh:mm:ss aa", PACIFIC).format(expiration));
        }
    }

    static String created(int daysAgo, String time) {
        Calendar day = Calendar.getInstance(PACIFIC, Locale.US);
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return format("MM/dd/yyyy", PACIFIC).format(day.getTime()) + " " + time;
    }

    static Date parse(String text) {
        return parseAny(text, "MM/dd/yyyy hh:mm:ss aa");
    }

    static Date parseAny(String text, String... patterns) {
        for (String pattern : patterns) {
            try {
                return format(pattern, PACIFIC).parse(text.replace(" / ", "/"));
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
