/*
 * Stand-in for the servers that the app calls and that can't be had here: the SOAP
 * authentication (Get_Login_Info), the transaction log (Log_Transaction) and the Pass API
 * (scmaService.php). One HTTP server on a loopback port, reached through the JVM's standard
 * proxy setting, so that the app keeps its own fixed addresses. Its merchants, cards and users
 * come from stubs/server/pass-data.json; every answer is computed from the request and that data.
 */
package com.garvilio.pass_terminal.stubs;

import com.garvilio.pass_terminal.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PassServer {

    /** The order in which the app's HashGenerator joins the parameters' values. */
    private static final String[] HASH_ORDER = {"action", "cardid", "discountid", "isrecord", "pin",
            "price", "transactionid", "userid", "username"};

    static class Merchant {
        String uac, username, password, partner_name, country_code;
        int pin_limit;
        Map<String, String> discounts;
    }

    static class Card {
        String id, fullname, jmbg, pin;
        double balance;
    }

    static class Data {
        List<Merchant> merchants;
        List<Card> cards;
        List<String> users;
    }

    /** One recorded transaction; a voucher payment names the card it debited. */
    static class Transaction {
        String merchant;
        boolean record;
        Card card;
        double amount;
        boolean cancelled;
    }

    private final Data data;
    private final Map<String, Transaction> transactions = new HashMap<>();
    private final List<String> logLines = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    public PassServer(File dataFile) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8);
        try {
            data = new Gson().fromJson(reader, Data.class);
        } finally {
            reader.close();
        }
    }

    /**
     * Starts the server on a free loopback port and points the JVM's HTTP proxy setting at it.
     */
    public PassServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    exchange.sendResponseHeaders(500, -1);
                }
                exchange.close();
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The tab-delimited lines that Log_Transaction received, oldest first. */
    public List<String> getLogLines() {
        synchronized (logLines) {
            return new ArrayList<>(logLines);
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        Map<String, String> query = parseQuery(uri.getRawQuery());
        String body = StringUtil.readFullyAsString(exchange.getRequestBody(), "UTF-8");
        System.out.println("PassServer: " + exchange.getRequestMethod() + " " + uri);

        if ("Get_Login_Info".equals(query.get("op"))) {
            send(exchange, "text/xml", soap(loginInfo(xmlValue(body, "UniqueAuthorisationCode"))));
        } else if ("Log_Transaction".equals(query.get("op"))) {
            String line = xmlValue(body, "TabDelinitedTransaction");
            System.out.println("PassServer log (" + host + "): " + line);
            logLines.add(line);
            send(exchange, "text/xml", soap("<Log_TransactionResponse xmlns=\"Authentication.Webservices\">"
                    + "<Log_TransactionResult>true</Log_TransactionResult></Log_TransactionResponse>"));
        } else if (uri.getPath().endsWith("/scmaService.php")) {
            send(exchange, "application/json", new Gson().toJson(api(query)));
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
    }

    private String loginInfo(String uac) {
        String result = "";
        Merchant merchant = merchantBy(uac, null);
        if (merchant != null) {
            result = "<Username>" + escapeXml(merchant.username) + "</Username>"
                    + "<Password>" + escapeXml(merchant.password) + "</Password>";
        }
        return "<Get_Login_InfoResponse xmlns=\"Authentication.Webservices\"><Get_Login_InfoResult>"
                + result + "</Get_Login_InfoResult></Get_Login_InfoResponse>";
    }

    private synchronized JsonObject api(Map<String, String> query) {
        JsonObject response = new JsonObject();
        Merchant merchant = merchantBy(null, query.get("username"));
        if (merchant == null || !expectedHash(query, merchant).equals(query.get("hash"))) {
            response.addProperty("loginok", false);
            return response;
        }
        response.addProperty("loginok", true);
        String action = String.valueOf(query.get("action"));
        String transactionId = query.get("transactionid");
        Double amount = parseAmount(query.get("price"));
        boolean discountOk = merchant.discounts.containsKey(query.get("discountid"));

        if (action.equals("usercheck")) {
            response.addProperty("partner_name", merchant.partner_name);
            response.addProperty("pin_limit", merchant.pin_limit);
            response.addProperty("country_code", merchant.country_code);
        } else if (action.equals("discounts")) {
            response.add("discounts", new Gson().toJsonTree(merchant.discounts));
        } else if (action.equals("transaction_record") || action.equals("transaction_record_by_userid")) {
            boolean byUser = action.equals("transaction_record_by_userid");
            boolean holderOk = byUser ? data.users.contains(query.get("userid")) : cardBy(query.get("cardid")) != null;
            boolean ok = discountOk && amount != null && holderOk && transactionId != null;
            response.addProperty("discountok", discountOk);
            response.addProperty("amountok", amount != null);
            response.addProperty(byUser ? "userok" : "cardok", holderOk);
            response.addProperty("transactionok", ok);
            response.addProperty("transactionid", transactionId);
            if (ok) {
                record(transactionId, merchant, true, null, amount);
            }
        } else if (action.equals("transaction_pay")) {
            Card card = cardBy(query.get("cardid"));
            boolean pinOk = card != null && card.pin.equals(query.get("pin"));
            boolean amountOk = amount != null && (card == null || amount <= card.balance);
            boolean ok = discountOk && amountOk && pinOk && transactionId != null;
            response.addProperty("discountok", discountOk);
            response.addProperty("amountok", amountOk);
            response.addProperty("cardok", card != null);
            response.addProperty("pinok", pinOk);
            response.addProperty("transactionok", ok);
            response.addProperty("transactionid", transactionId);
            if (ok) {
                card.balance -= amount;
                record(transactionId, merchant, false, card, amount);
            }
            if (card != null) {
                JsonObject user = new JsonObject();
                user.addProperty("jmbg", card.jmbg);
                user.addProperty("balance", card.balance);
                user.addProperty("fullname", card.fullname);
                response.add("user", user);
            }
        } else if (action.equals("transaction_cancel")) {
            Transaction transaction = transactions.get(transactionId);
            // isrecord names the kind to cancel: 1 a purchase record, 0 a voucher payment
            boolean ok = transaction != null && !transaction.cancelled && transaction.merchant.equals(merchant.username)
                    && (query.get("isrecord") == null || transaction.record == "1".equals(query.get("isrecord")));
            if (ok) {
                transaction.cancelled = true;
                if (transaction.card != null) {
                    transaction.card.balance += transaction.amount;
                }
            }
            response.addProperty("transactionok", ok);
            response.addProperty("transactionid", transactionId);
        } else {
            response.addProperty("success", false);
        }
        return response;
    }

    private void record(String id, Merchant merchant, boolean isRecord, Card card, double amount) {
        Transaction transaction = new Transaction();
        transaction.merchant = merchant.username;
        transaction.record = isRecord;
        transaction.card = card;
        transaction.amount = amount;
        transactions.put(id, transaction);
    }

    /** SHA-1 hex of the other parameters' values in the app's order, then the MD5 hex of the password. */
    private static String expectedHash(Map<String, String> query, Merchant merchant) {
        StringBuilder plain = new StringBuilder();
        for (String key : HASH_ORDER) {
            if (query.containsKey(key)) {
                plain.append(query.get(key));
            }
        }
        plain.append(DigestUtils.md5Hex(merchant.password));
        return DigestUtils.sha1Hex(plain.toString());
    }

    /** The price as a number above 0, or null. */
    private static Double parseAmount(String price) {
        try {
            double value = Double.parseDouble(price);
            return value > 0 ? value : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Merchant merchantBy(String uac, String username) {
        for (Merchant merchant : data.merchants) {
            if (merchant.uac.equals(uac) || merchant.username.equals(username)) {
                return merchant;
            }
        }
        return null;
    }

    private Card cardBy(String id) {
        for (Card card : data.cards) {
            if (card.id.equals(id)) {
                return card;
            }
        }
        return null;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }

    private static String xmlValue(String xml, String element) {
        Matcher matcher = Pattern.compile("<" + element + ">(.*?)</" + element + ">", Pattern.DOTALL).matcher(xml);
        if (!matcher.find()) {
            return null;
        }
        return matcher.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    private static String escapeXml(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String soap(String content) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + content + "</soap:Body></soap:Envelope>";
    }

    private static void send(HttpExchange exchange, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
