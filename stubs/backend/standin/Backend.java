/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server (the JDK's
 * com.sun.net.httpserver) on localhost that answers every page the app posts to, from state kept in
 * memory and seeded from stubs/backend/seed.json. SMS the real server would send are written to the
 * log instead. Run standalone with the README's command; tests start it in-process.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {

    public static final int PORT = 8725;
    static final String BASE = "http://localhost:" + PORT + "/";

    /** Every SMS "sent", newest last. */
    public final List<String> log = new ArrayList<>();
    private final List<JSONObject> members = new ArrayList<>();
    private final JSONArray services, products, offers;
    private final Random random = new Random();
    private int nextId = 1000, nextCart = 1;
    private HttpServer server;

    public Backend() throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8));
        JSONArray list = seed.getJSONArray("members");
        for (int i = 0; i < list.length(); i++) {
            JSONObject m = list.getJSONObject(i);
            m.put("cart", emptyCart());
            m.put("history", new JSONArray());
            members.add(m);
        }
        services = tree(seed.getJSONArray("services"), "0");
        products = tree(seed.getJSONArray("products"), "0");
        offers = seed.getJSONArray("offers");
        for (int i = 0; i < offers.length(); i++)
            offers.getJSONObject(i).put("image", BASE + offers.getJSONObject(i).getString("image"));
    }

    /** Fills in each group's parent id and picture address, and zero prices where it has none. */
    private static JSONArray tree(JSONArray groups, String parent) throws JSONException {
        for (int i = 0; i < groups.length(); i++) {
            JSONObject g = groups.getJSONObject(i);
            if (!g.has("group_price"))
                g.put("group_price", "0").put("group_discount", "0").put("group_mrp", "0");
            g.put("group_parent", parent);
            g.put("group_image", BASE + "img/" + g.getInt("group_id") + ".png");
            tree(g.getJSONArray("child"), String.valueOf(g.getInt("group_id")));
        }
        return groups;
    }

    public Backend start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        new Backend().start();
        System.out.println("Backend stand-in listening on " + BASE);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String page = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String reply;
        try {
            reply = answer(page, form);
        } catch (JSONException e) {
            reply = null;
        }
        byte[] out = (reply == null ? "Not found" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
        exchange.getResponseHeaders().add("Connection", "close");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private String answer(String page, Map<String, String> form) throws JSONException {
        switch (page) {
            case "register.php":
                return register(form);
            case "forgot-password.php": {
                JSONObject m = member(form.get("username"));
                if (m == null)
                    return result(false, "This mobile number is not registered").toString();
                sms(m.getString("mobile"), "Your Angel India PIN is " + m.getString("pin"));
                return result(true, "Your PIN has been sent to " + m.getString("mobile")).toString();
            }
        }
        JSONObject m = member(form.get("username"));
        boolean signed = m != null && m.getString("pin").equals(form.get("password"));
        if (page.equals("login-check.php")) {
            if (!signed)
                return result(false, "Invalid mobile number or PIN").toString();
            JSONObject user = new JSONObject().put("display_name", m.getString("name")).put("user_name", m.getString("mobile"))
                    .put("id", m.getString("id")).put("display_picture", BASE + "img/member" + m.getString("id") + ".png")
                    .put("address", m.getString("address")).put("city", m.getString("city")).put("state", m.getString("state"))
                    .put("pincode", m.getString("pincode")).put("email", m.getString("email"));
            String cart = cart(m).getJSONObject("lines").length() > 0 ? cartReply(m, "Your cart").toString() : "";
            return new JSONObject().put("status", true).put("data", new JSONObject().put("user", new JSONArray().put(user)).put("cart", cart)).toString();
        }
        if (!signed)
            return result(false, "Please sign in again").put("action", "Logout").put("data", new JSONArray()).toString();
        switch (page) {
            case "profile-get.php":
                return new JSONObject().put("data", new JSONObject().put("o_bloodgroup", m.getString("bloodgroup"))
                        .put("o_fathername", m.getString("father")).put("o_mothername", m.getString("mother"))
                        .put("o_bankername", m.getString("banker")).put("o_bankaccountno", m.getString("bank_acc"))
                        .put("o_education", m.getString("education")).put("o_occupation", m.getString("occupation"))
                        .put("o_dob", m.getString("dob")).put("o_nomineename", m.getString("nominee"))
                        .put("o_nomineeage", m.getString("nominee_age")).put("o_nomineerelation", m.getString("nominee_relation"))
                        .put("o_nomineeaddress", m.getString("nominee_address"))).toString();
            case "get-nav.php":
                return new JSONObject().put("version", "1").put("action", "").put("menu", services).toString();
            case "get-products.php":
                return new JSONObject().put("version", "1").put("action", "").put("menu", products).toString();
            case "offer.php": {
                JSONArray live = new JSONArray();
                for (int i = 0; i < offers.length(); i++)
                    if (!LocalDate.parse(offers.getJSONObject(i).getString("ofexpr")).isBefore(LocalDate.now()))
                        live.put(offers.getJSONObject(i));
                return result(true, "").put("data", live).toString();
            }
            case "request-new.php":
                return request(m, form);
            case "new-order.php":
                return order(m, form);
            case "upqty.php": {
                JSONObject lines = cart(m).getJSONObject("lines");
                int qty = number(form.get("qty"));
                if (!cart(m).getString("code").equals(form.get("code")) || !lines.has(String.valueOf(form.get("barcode"))))
                    return result(false, "This item is not in your cart").toString();
                if (qty < 1 || qty > 99)
                    return result(false, "Quantity must be from 1 to 99").toString();
                lines.put(form.get("barcode"), qty);
                return cartReply(m, "Quantity updated").toString();
            }
            case "change-password.php": {
                String pin = String.valueOf(form.get("new_password"));
                if (!m.getString("id").equals(form.get("uid")))
                    return result(false, "Unknown member").toString();
                if (!pin.matches("\\d{4}"))
                    return result(false, "The PIN must have 4 digits").toString();
                m.put("pin", pin);
                return result(true, "Your PIN has been changed").toString();
            }
            case "get-deposite.php": {
                JSONArray rows = new JSONArray(), deposits = m.getJSONArray("deposits");
                for (int i = 0; i < deposits.length(); i++) {
                    JSONObject d = deposits.getJSONObject(i);
                    rows.put(new JSONObject().put("Date", d.getString("date")).put("Remarks", d.getString("remarks")).put("Amount", d.getString("amount")));
                }
                return statement("Remarks", rows);
            }
            case "get-service.php":
                return statement("Particulars", m.getJSONArray("history"));
            case "reffer.php": {
                JSONObject who = member(form.get("member"));
                JSONObject up = who == null ? null : member(who.getString("referrer"));
                JSONArray down = new JSONArray();
                for (JSONObject d : members)
                    if (who != null && d.getString("referrer").equals(who.getString("mobile")))
                        down.put(new JSONObject().put("name", d.getString("name")).put("username", d.getString("mobile"))
                                .put("date_of_reg", d.getString("date_of_reg")).put("mobile", d.getString("mobile")));
                return new JSONObject().put("action", "").put("upline", up == null ? JSONObject.NULL : up.getString("name"))
                        .put("upline_username", up == null ? JSONObject.NULL : up.getString("mobile")).put("downline_array", down).toString();
            }
        }
        return null;
    }

    private String register(Map<String, String> form) throws JSONException {
        String mobile = String.valueOf(form.get("mobile")).trim(), reffer = form.containsKey("reffer") ? form.get("reffer").trim() : "";
        if (!mobile.matches("\\d{10,}"))
            return "Please give a 10 digit mobile number";
        if (member(mobile) != null)
            return "This mobile number is already registered";
        if (!reffer.isEmpty() && member(reffer) == null)
            return "No member has the referrer's number " + reffer;
        String pin = String.format("%04d", random.nextInt(10000));
        JSONObject m = new JSONObject().put("id", String.valueOf(nextId++)).put("mobile", mobile).put("pin", pin)
                .put("name", String.valueOf(form.get("fullname")).trim()).put("city", String.valueOf(form.get("city")).trim())
                .put("referrer", reffer).put("date_of_reg", LocalDate.now().toString()).put("deposits", new JSONArray())
                .put("cart", emptyCart()).put("history", new JSONArray());
        for (String key : new String[]{"address", "state", "pincode", "email", "bloodgroup", "father", "mother", "banker",
                "bank_acc", "education", "occupation", "dob", "nominee", "nominee_age", "nominee_relation", "nominee_address"})
            m.put(key, "");
        members.add(m);
        sms(mobile, "Welcome to Angel India, your PIN is " + pin);
        return "Success: you are registered, your PIN has been sent by SMS";
    }

    private String request(JSONObject m, Map<String, String> form) throws JSONException {
        String msg = String.valueOf(form.get("service_msg")).trim();
        JSONObject service = group(services, number(form.get("service_id")));
        if (service == null || service.getJSONArray("child").length() > 0)
            return result(false, "Unknown service").toString();
        if (msg.isEmpty() || msg.equals("null"))
            return result(false, "Please write your request").toString();
        m.getJSONArray("history").put(new JSONObject().put("Date", LocalDate.now().toString())
                .put("Particulars", "Request: " + service.getString("group_title") + " - " + msg).put("Amount", "0"));
        return result(true, "Your request has been sent").toString();
    }

    private String order(JSONObject m, Map<String, String> form) throws JSONException {
        JSONObject cart = cart(m), lines = cart.getJSONObject("lines");
        String code = form.get("code");
        if ("order".equals(form.get("place"))) {
            if (!cart.getString("code").equals(code) || lines.length() == 0)
                return result(false, "There is no such cart to place").toString();
            BigDecimal total = total(lines);
            m.getJSONArray("history").put(new JSONObject().put("Date", LocalDate.now().toString())
                    .put("Particulars", "Order " + code + " (" + lines.length() + " items)").put("Amount", total.toPlainString()));
            m.put("cart", emptyCart());
            return result(true, "Your order " + code + " has been placed").toString();
        }
        if (code != null && !code.equals(cart.getString("code")))
            return result(false, "Unknown cart").toString();
        String barcode = String.valueOf(form.get("barcode"));
        if ("remove".equals(form.get("action"))) {
            if (lines.remove(barcode) == null)
                return result(false, "This item is not in your cart").toString();
            return cartReply(m, "Item removed").toString();
        }
        JSONObject product = group(products, number(barcode));
        int qty = number(form.get("qty"));
        if (product == null || product.getJSONArray("child").length() > 0)
            return result(false, "Unknown product").toString();
        if (qty < 1)
            return result(false, "Please give a quantity").toString();
        if (cart.getString("code").isEmpty())
            cart.put("code", "C" + (nextCart++));
        lines.put(barcode, lines.optInt(barcode) + qty);
        return cartReply(m, "Added to your cart").toString();
    }

    private JSONObject cartReply(JSONObject m, String message) throws JSONException {
        JSONObject lines = cart(m).getJSONObject("lines");
        JSONArray table = new JSONArray();
        BigDecimal mrp = BigDecimal.ZERO;
        for (String barcode : keys(lines)) {
            JSONObject p = group(products, Integer.parseInt(barcode));
            BigDecimal qty = new BigDecimal(lines.getInt(barcode)), price = new BigDecimal(p.getString("group_price"));
            BigDecimal listed = new BigDecimal(p.getString("group_mrp"));
            mrp = mrp.add((listed.signum() > 0 ? listed : price).multiply(qty));
            table.put(new JSONObject().put("Title", p.getString("group_title")).put("description", p.getString("group_details"))
                    .put("img", p.getString("group_image")).put("qty", qty.toPlainString()).put("price_per_unit", "Rs " + price.toPlainString() + " each")
                    .put("amount", price.multiply(qty).toPlainString()).put("barcode", barcode));
        }
        BigDecimal total = total(lines);
        JSONArray summary = new JSONArray()
                .put(new JSONObject().put("Title", "Items").put("value", String.valueOf(lines.length())))
                .put(new JSONObject().put("Title", "MRP").put("value", "Rs " + mrp.toPlainString()))
                .put(new JSONObject().put("Title", "You save").put("value", "Rs " + mrp.subtract(total).toPlainString()))
                .put(new JSONObject().put("Title", "Total").put("value", "Rs " + total.toPlainString()));
        return result(true, message).put("data", new JSONObject().put("code", cart(m).getString("code")).put("table", table).put("Summary", summary));
    }

    /** A statement as Statements draws it: the column titles keyed in order, the rows, their total. */
    private static String statement(String column, JSONArray rows) throws JSONException {
        JSONArray data = new JSONArray().put(new JSONObject().put("1", "Date").put("2", column).put("3", "Amount"));
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < rows.length(); i++) {
            data.put(rows.getJSONObject(i));
            total = total.add(new BigDecimal(rows.getJSONObject(i).getString("Amount")));
        }
        data.put(new JSONObject().put("Date", "").put(column, "Total").put("Amount", total.toPlainString()));
        return result(true, "").put("data", data).toString();
    }

    private BigDecimal total(JSONObject lines) throws JSONException {
        BigDecimal total = BigDecimal.ZERO;
        for (String barcode : keys(lines))
            total = total.add(new BigDecimal(group(products, Integer.parseInt(barcode)).getString("group_price")).multiply(new BigDecimal(lines.getInt(barcode))));
        return total;
    }

    private static List<String> keys(JSONObject object) {
        List<String> keys = new ArrayList<>();
        object.keys().forEachRemaining(keys::add);
        keys.sort(null);
        return keys;
    }

    private static JSONObject group(JSONArray groups, int id) throws JSONException {
        for (int i = 0; i < groups.length(); i++) {
            JSONObject g = groups.getJSONObject(i);
            JSONObject found = g.getInt("group_id") == id ? g : group(g.getJSONArray("child"), id);
            if (found != null)
                return found;
        }
        return null;
    }

    private static JSONObject emptyCart() throws JSONException {
        return new JSONObject().put("code", "").put("lines", new JSONObject());
    }

    private static JSONObject cart(JSONObject m) throws JSONException {
        return m.getJSONObject("cart");
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static JSONObject result(boolean status, String message) throws JSONException {
        return new JSONObject().put("action", "").put("status", status).put("message", message);
    }

    /** The member with this id or mobile number, or null. */
    private JSONObject member(String key) throws JSONException {
        for (JSONObject m : members)
            if (m.getString("mobile").equals(key) || m.getString("id").equals(key))
                return m;
        return null;
    }

    private void sms(String mobile, String text) {
        String line = "SMS to " + mobile + ": " + text;
        log.add(line);
        System.out.println("[backend] " + line);
    }
}
