/*
 * A plain stand-in for the store's server (and its update server), for tests and runs. It is an
 * HTTPS server on 127.0.0.1:443 (keystore: the PKCS12 file named by the system property
 * "store.keystore", password "changeit") that reads each POSTed <SamsungProtocol><request
 * name="..."><param name="...">value</param> document and answers it by the request's name, from
 * the request's own params and the small item catalogue below, in the <response> / <list> /
 * <value name="..."> format XmlResponseParser reads, or with <errorString errorCode="...">.
 * GET /images/<item id>.png serves a small PNG of the item's colour, GET /terms/<card type>.html
 * a prepaid card's terms. Every purchase answers unpaid (error 9200, or payment state 0 for the
 * SMS confirmation): only a test subclass overriding paid() makes payments go through.
 */
package com.sec.android.iap.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StoreServer {

    public static final String BASE = "https://iap.store.example";

    /** Access tokens the account app handed out: token -> {userID, emailID}. */
    public static final Map<String, String[]> TOKENS = new ConcurrentHashMap<String, String[]>();

    /** One catalogue item: price in the currency unit, type 00/01/02, payment type ids offered. */
    public static class Item {
        public final String id, group, name, desc, type, currencyUnit;
        public final BigDecimal price;
        public final List<String> methods;
        final int rgb;

        Item(String id, String group, String name, String desc, String price, String type, int rgb, String... methods) {
            this.id = id; this.group = group; this.name = name; this.desc = desc; this.type = type;
            this.price = new BigDecimal(price); this.currencyUnit = "$"; this.rgb = rgb;
            this.methods = Arrays.asList(methods);
        }

        public String imageUrl() {
            return BASE + "/images/" + id + ".png";
        }
    }

    public static final List<Item> ITEMS = Arrays.asList(
            new Item("item101", "100000000001", "Gold coins", "100 gold coins", "0.99", "00", 0xE0B000, "10", "21", "30"),
            new Item("item102", "100000000001", "Magic sword", "A sword that never breaks", "1.99", "01", 0x3060C0, "10", "22"),
            new Item("item103", "100000000001", "Monthly pass", "All levels for a month", "4.99", "02", 0x30A040, "10", "21", "22", "30"),
            new Item("item201", "100000000002", "Extra life", "One more life", "2.99", "00", 0xC03030, "30", "21"),
            new Item("item202", "100000000002", "Ad-free", "No more ads", "9.99", "01", 0x808080, "10"),
            new Item("item301", "100000000003", "Welcome gift", "A free welcome gift", "0", "00", 0x40C0C0, "22"));

    /** Accepted credit card types: {cardCompanyCode, cardCompany}. */
    static final String[][] CARD_TYPES = {{"01", "Visa"}, {"02", "MasterCard"}, {"03", "American Express"}, {"04", "Discover"}};

    /** Prepaid card types: {id, name}; the terms page is served at /terms/<id>.html. */
    static final String[][] PREPAID_TYPES = {{"PC1", "Store gift card"}, {"PC2", "Game cash card"}};

    /** One request as received: request name and id, its params, and the envelope's attributes. */
    public static class Request {
        public final String name, id;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, String> header = new HashMap<String, String>();

        Request(String name, String id) {
            this.name = name; this.id = id;
        }
    }

    /** A purchase started by getPurchaseID; paidAt is set once a payment goes through. */
    static class Purchase {
        String purchaseId, userId, orderId, paymentId;
        Item item;
        Date paidAt;
    }

    static class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Every request received, in order. */
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    /** The app version the update server holds; an app whose version is older is told to upgrade. */
    public volatile String latestVersion = "1.0";
    /** Networks (mcc) whose SMS purchase asks a random key, and those that show terms first. */
    public final Set<String> randomKeyMcc = new HashSet<String>(Arrays.asList("286"));
    public final Set<String> tncMcc = new HashSet<String>(Arrays.asList("466", "454"));

    final Map<String, String[]> creditCards = new HashMap<String, String[]>();
    final Map<String, Map<String, BigDecimal>> prepaidCards = new HashMap<String, Map<String, BigDecimal>>();
    final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();
    private int sequence = 0;
    private HttpsServer server;
    private ExecutorService executor;

    /** Whether the payment of this purchase request goes through. A test subclass may say yes. */
    protected boolean paid(String requestName, Map<String, String> params) {
        return false;
    }

    /** How long to hold the answer to this request back, so a test can run the client into its time-out. */
    protected long delayMillis(String requestName) {
        return 0;
    }

    public void start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("store.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(System.getProperty("store.ip", "127.0.0.1"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod())) {
                Request request = parse(exchange.getRequestBody().readAllBytes());
                requests.add(request);
                String answer = answer(request);
                long delay = delayMillis(request.name);
                if (delay > 0) {
                    Thread.sleep(delay);
                }
                send(exchange, 200, "text/xml; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/") && path.endsWith(".png") && item(path.substring(8, path.length() - 4)) != null) {
                send(exchange, 200, "image/png", png(item(path.substring(8, path.length() - 4)).rgb));
            } else if (path.startsWith("/terms/") && path.endsWith(".html") && prepaidName(path.substring(7, path.length() - 5)) != null) {
                String name = prepaidName(path.substring(7, path.length() - 5));
                send(exchange, 200, "text/html; charset=UTF-8", ("<html><body><h1>" + esc(name) + "</h1><p>Terms of use of the "
                        + esc(name) + ".</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Request parse(byte[] body) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        Element element = (Element) root.getElementsByTagName("request").item(0);
        Request request = new Request(element.getAttribute("name").trim(), element.getAttribute("id"));
        for (int i = 0; i < root.getAttributes().getLength(); i++) {
            request.header.put(root.getAttributes().item(i).getNodeName(), root.getAttributes().item(i).getNodeValue());
        }
        request.header.put("transactionId", element.getAttribute("transactionId"));
        NodeList params = element.getElementsByTagName("param");
        for (int i = 0; i < params.getLength(); i++) {
            Element param = (Element) params.item(i);
            request.params.put(param.getAttribute("name"), param.getTextContent());
        }
        return request;
    }

    synchronized String answer(Request r) {
        Map<String, String> p = r.params;
        try {
            switch (r.name) {
                case "updateCheck": return updateCheck(r);
                case "getClientConfig": return getClientConfig(r);
                case "authorize": return authorize(r);
                case "getItemList": return getItemList(r);
                case "getItemsInbox": return getItemsInbox(r);
                case "getPaymentMethods": return getPaymentMethods(r);
                case "getPurchaseID": return getPurchaseId(r);
                case "checkPurchasedItem": return checkPurchasedItem(r);
                case "searchCard": return searchCard(r);
                case "creditCardRegisterForIAP": return registerCreditCard(r);
                case "easybuyPurchaseItem":
                    if (!creditCards.containsKey(p.get("userID"))) {
                        throw new Fail(9205, "no credit card registered");
                    }
                    return settle(r, purchase(p, "10"));
                case "initInicisItemPurchase": return initGatewayPurchase(r, purchase(p, "10"));
                case "completeInicisItemPurchase": return settle(r, purchase(p, "10"));
                case "purchaseAppsItemMicro": return initGatewayPurchase(r, purchase(p, "22"));
                case "completeMicroPurchaseItem": return settle(r, purchase(p, "22"));
                case "initiateSMSPurchaseNSItem": return initiateSms(r, purchase(p, "21"));
                case "MODeliveryResult": purchase(p, "21"); return response(r, "");
                case "confirmSMSPurchaseNSItem": return confirmSms(r, purchase(p, "21"));
                case "registerPrepaidCardForIAP": return registerPrepaidCard(r);
                case "purchasePrepaidCard": return purchasePrepaidCard(r);
                default: throw new Fail(9101, "unknown request " + r.name);
            }
        } catch (Fail f) {
            return error(r, f.code, f.getMessage());
        } catch (RuntimeException e) {
            return error(r, 9100, "bad request: " + e);
        }
    }

    // ---- answers

    private String updateCheck(Request r) {
        // applist is "package@versionName@0", as UpdateChecker writes it
        String[] app = (r.params.get("applist") + "@@").split("@");
        if (compareVersions(app[1], latestVersion) >= 0) {
            return response(r, list(values("upgrade", "0")));
        }
        return response(r, list(values("upgrade", "1", "GUID", app[0], "version", latestVersion,
                "downLoadURI", "https://store-update.example/download/" + app[0] + "-" + latestVersion + ".apk")));
    }

    private String getClientConfig(Request r) {
        String mcc = r.header.get("mcc");
        if (mcc == null || !mcc.matches("[0-9]{3}")) {
            mcc = "310";
        }
        String shop = Map.of("450", "KOR", "255", "UKR", "286", "TUR", "466", "TWN", "454", "HKG").getOrDefault(mcc, "USA");
        return response(r, list(values("shopID", shop, "serverURL", BASE + "/iap/api/", "mcc", mcc,
                "currencyUnitPrecedes", "1", "currencyUnitHasPenny", "1", "currencyUnitDivision", "1")));
    }

    private String authorize(Request r) throws Fail {
        String[] user = TOKENS.get(r.params.get("token"));
        if (user == null) {
            throw new Fail(4012, "access token expired");
        }
        return response(r, list(values("userID", user[0], "emailID", user[1])));
    }

    private String getItemList(Request r) throws Fail {
        String group = r.params.get("itemGroupID"), type = r.params.get("itemType");
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        boolean knownGroup = false;
        for (Item item : ITEMS) {
            knownGroup |= item.group.equals(group);
            if (item.group.equals(group) && (type.isEmpty() || "10".equals(type) || item.type.equals(type))) {
                found.add(itemValues(item));
            }
        }
        if (!knownGroup) {
            throw new Fail(9202, "item group " + group + " does not exist");
        }
        return page(r, found);
    }

    private String getItemsInbox(Request r) throws Fail {
        String userId = knownUser(r.params.get("userID"));
        String from = day(r.params.get("startDate")), to = day(r.params.get("endDate"));
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (Purchase purchase : purchases.values()) {
            String paidDay = purchase.paidAt == null ? null : format("yyyyMMdd", purchase.paidAt);
            if (paidDay != null && purchase.userId.equals(userId) && purchase.item.group.equals(r.params.get("itemGroupID"))
                    && (from == null || paidDay.compareTo(from) >= 0) && (to == null || paidDay.compareTo(to) <= 0)) {
                Map<String, String> values = itemValues(purchase.item);
                values.putAll(values("paymentID", purchase.paymentId, "purchaseDate", format("yyyy;MM;dd;HH;mm;ss", purchase.paidAt)));
                found.add(values);
            }
        }
        return page(r, found);
    }

    private String getPaymentMethods(Request r) throws Fail {
        Item item = item(r.params.get("itemID"));
        if (item == null || !item.group.equals(r.params.get("itemGroupID"))) {
            throw new Fail(9202, "item " + r.params.get("itemID") + " does not exist in group " + r.params.get("itemGroupID"));
        }
        String userId = r.params.get("userID");
        String[] card = creditCards.get(userId);
        StringBuilder types = new StringBuilder(), balances = new StringBuilder();
        for (int i = 0; i < PREPAID_TYPES.length; i++) {
            types.append(PREPAID_TYPES[i][0] + "@" + (i + 1) + "@" + PREPAID_TYPES[i][1] + "@" + BASE + "/terms/" + PREPAID_TYPES[i][0] + ".html;");
        }
        for (Map.Entry<String, BigDecimal> prepaid : prepaid(userId).entrySet()) {
            balances.append(prepaid.getKey() + "@" + prepaid.getValue().toPlainString() + ";");
        }
        // name, imageURL and currencyUnit in itemInfo are the values every method shares
        StringBuilder body = new StringBuilder("<itemInfo>\n" + value("name", item.name) + value("imageURL", item.imageUrl())
                + value("currencyUnit", item.currencyUnit) + "</itemInfo>\n");
        for (String method : item.methods) {
            Map<String, String> values = values("paymentTypeId", method, "Company", Map.of("10", "CreditCard", "21", "PhoneBill",
                    "22", "MobileMicro", "30", "Prepaidcard").get(method), "itemPrice", item.price.toPlainString());
            if ("10".equals(method) && card != null) {
                values.putAll(values("registeredCardNumber", card[1].substring(card[1].length() - 4), "registeredCardCompany", card[0],
                        "registeredCardExpireYear", card[2], "registeredCardExpireMonth", card[3]));
            } else if ("30".equals(method)) {
                values.putAll(values("list", types.toString(), "balanceInfo", balances.toString()));
            }
            body.append(list(values));
        }
        return envelope(r, 0, " totalCount=\"" + item.methods.size() + "\"", body.toString());
    }

    private String getPurchaseId(Request r) throws Fail {
        Purchase purchase = new Purchase();
        purchase.item = item(r.params.get("itemID"));
        if (purchase.item == null) {
            throw new Fail(9202, "item " + r.params.get("itemID") + " does not exist");
        }
        purchase.userId = knownUser(r.params.get("userID"));
        purchase.purchaseId = "P" + (++sequence);
        purchases.put(purchase.purchaseId, purchase);
        return response(r, list(values("purchaseID", purchase.purchaseId, "verifyURL", BASE + "/iap/verify?purchaseID=" + purchase.purchaseId)));
    }

    private String checkPurchasedItem(Request r) throws Fail {
        Purchase purchase = purchase(r.params, null);
        if (purchase.paidAt == null) {
            throw new Fail(9200, "purchase " + purchase.purchaseId + " was not paid");
        }
        return response(r, list(paymentValues(purchase)));
    }

    private String searchCard(Request r) {
        StringBuilder body = new StringBuilder();
        for (String[] type : CARD_TYPES) {
            body.append(list(values("cardCompany", type[1], "cardCompanyCode", type[0])));
        }
        return envelope(r, 0, " totalCount=\"" + CARD_TYPES.length + "\"", body.toString());
    }

    private String registerCreditCard(Request r) throws Fail {
        Map<String, String> p = r.params;
        String userId = knownUser(p.get("userID"));
        String type = p.get("cardType"), number = p.get("cardNum"), year = p.get("expirationYear");
        String month = p.get("expirationMonth").length() == 1 ? "0" + p.get("expirationMonth") : p.get("expirationMonth");
        boolean known = false;
        for (String[] cardType : CARD_TYPES) {
            known |= cardType[0].equals(type) || ("0" + cardType[0]).equals(type);
        }
        if (!known || !number.matches("[0-9]{13,19}") || !p.get("cvs").matches("[0-9]{3,4}") || !year.matches("20[0-9]{2}")
                || !month.matches("0[1-9]|1[0-2]") || (year + month).compareTo(format("yyyyMM", new Date())) < 0) {
            throw new Fail(9208, "invalid credit card");
        }
        creditCards.put(userId, new String[] {type.substring(type.length() - 2), number, year, month});
        return response(r, "");
    }

    private String initGatewayPurchase(Request r, Purchase purchase) {
        newOrder(purchase);
        Map<String, String> values = values("orderID", purchase.orderId, "paymentID", purchase.paymentId, "merchantID", "STOREMID01");
        if ("initInicisItemPurchase".equals(r.name)) {
            values.putAll(values("productID", purchase.item.id, "notiURL", BASE + "/iap/noti", "responseTime", "5", "retryCount", "3"));
        } else {
            values.putAll(values("itemID", purchase.item.id, "itemName", purchase.item.name, "itemPrice", purchase.item.price.toPlainString(),
                    "productImageUrl", purchase.item.imageUrl(), "itemImageUrl", purchase.item.imageUrl()));
        }
        return response(r, list(values));
    }

    private String initiateSms(Request r, Purchase purchase) {
        newOrder(purchase);
        String mcc = r.header.get("mcc");
        String price = purchase.item.currencyUnit + purchase.item.price.toPlainString();
        return response(r, list(values("itemID", purchase.item.id, "orderID", purchase.orderId, "paymentID", purchase.paymentId,
                "shortCode", "55501;55502", "message", "BUY " + purchase.orderId + ";YES " + purchase.orderId,
                "responseTime", "5", "sendSMS", "1", "retryCount", "3",
                "randomKey", randomKeyMcc.contains(mcc) ? String.format("%04d", sequence * 7919 % 10000) : "",
                "confirmMsg", purchase.item.name + " (" + price + ") will be charged to your phone bill. Continue?",
                "tncMsg", tncMcc.contains(mcc) ? "The price of " + purchase.item.name + " (" + price
                        + ") is added to your phone bill or taken from your phone credit. Message fees may apply." : "")));
    }

    private String confirmSms(Request r, Purchase purchase) {
        if (purchase.paidAt == null && paid(r.name, r.params)) {
            purchase.paidAt = new Date();
        }
        return response(r, list(paymentValues(purchase)));
    }

    private String registerPrepaidCard(Request r) throws Fail {
        Map<String, String> p = r.params;
        String userId = knownUser(p.get("userID"));
        if (prepaidName(p.get("cardCorpSEQ")) == null || !p.get("cardNumber").matches("[0-9]{8,20}") || p.get("cardPassword").isEmpty()
                || !p.get("cardValue").matches("[0-9]+(\\.[0-9]{1,2})?") || new BigDecimal(p.get("cardValue")).signum() <= 0
                || prepaid(userId).containsKey(p.get("cardNumber"))) {
            throw new Fail(9208, "invalid prepaid card");
        }
        prepaid(userId).put(p.get("cardNumber"), new BigDecimal(p.get("cardValue")));
        return response(r, list(values("balance", balance(userId).toPlainString())));
    }

    private String purchasePrepaidCard(Request r) throws Fail {
        Purchase purchase = purchase(r.params, "30");
        if (!"30".equals(r.params.get("paymentTypeId"))) {
            throw new Fail(9209, "payment type " + r.params.get("paymentTypeId") + " is not a prepaid card");
        }
        BigDecimal due = purchase.paidAt == null ? purchase.item.price : BigDecimal.ZERO;
        if (balance(purchase.userId).compareTo(due) < 0) {
            throw new Fail(9204, "prepaid balance too low");
        }
        String answer = settle(r, purchase);
        for (Map.Entry<String, BigDecimal> card : prepaid(purchase.userId).entrySet()) {
            BigDecimal taken = card.getValue().min(due);
            card.setValue(card.getValue().subtract(taken));
            due = due.subtract(taken);
        }
        return answer;
    }

    /** The payment step of a purchase: declined unless paid() says it goes through. */
    private String settle(Request r, Purchase purchase) throws Fail {
        if (purchase.paidAt == null) {
            if (!paid(r.name, r.params)) {
                throw new Fail(9200, "payment declined");
            }
            if (purchase.paymentId == null) {
                newOrder(purchase);
            }
            purchase.paidAt = new Date();
        }
        return response(r, list(paymentValues(purchase)));
    }

    // ---- data

    static Item item(String id) {
        for (Item item : ITEMS) {
            if (item.id.equals(id)) {
                return item;
            }
        }
        return null;
    }

    static String prepaidName(String id) {
        for (String[] type : PREPAID_TYPES) {
            if (type[0].equals(id)) {
                return type[1];
            }
        }
        return null;
    }

    private static String knownUser(String userId) throws Fail {
        for (String[] user : TOKENS.values()) {
            if (user[0].equals(userId)) {
                return userId;
            }
        }
        throw new Fail(9206, "unknown user " + userId);
    }

    /** The purchase a request names by purchaseID or paymentID; its item, order, user and method must match. */
    private Purchase purchase(Map<String, String> p, String method) throws Fail {
        Purchase purchase = purchases.get(p.get("purchaseID"));
        for (Purchase each : purchases.values()) {
            if (purchase == null && each.paymentId != null && each.paymentId.equals(p.get("paymentID"))) {
                purchase = each;
            }
        }
        if (purchase == null) {
            throw new Fail(9203, "unknown purchase");
        }
        if ((p.containsKey("itemID") && !purchase.item.id.equals(p.get("itemID")))
                || (p.containsKey("itemGroupID") && !purchase.item.group.equals(p.get("itemGroupID")))
                || (p.containsKey("orderID") && !p.get("orderID").equals(purchase.orderId))
                || (p.containsKey("paymentID") && !p.get("paymentID").equals(purchase.paymentId))) {
            throw new Fail(9203, "request does not match purchase " + purchase.purchaseId);
        }
        if (p.containsKey("userID") && !purchase.userId.equals(p.get("userID"))) {
            throw new Fail(9206, "purchase " + purchase.purchaseId + " belongs to another user");
        }
        if (method != null && !purchase.item.methods.contains(method)) {
            throw new Fail(9209, "payment type " + method + " is not offered for " + purchase.item.id);
        }
        return purchase;
    }

    private void newOrder(Purchase purchase) {
        purchase.orderId = "O" + (++sequence);
        purchase.paymentId = "PAY" + (++sequence);
    }

    private Map<String, BigDecimal> prepaid(String userId) {
        if (!prepaidCards.containsKey(userId)) {
            prepaidCards.put(userId, new LinkedHashMap<String, BigDecimal>());
        }
        return prepaidCards.get(userId);
    }

    private BigDecimal balance(String userId) {
        BigDecimal sum = BigDecimal.ZERO;
        for (BigDecimal value : prepaid(userId).values()) {
            sum = sum.add(value);
        }
        return sum;
    }

    private static Map<String, String> itemValues(Item item) {
        return values("itemID", item.id, "itemName", item.name, "itemPrice", item.price.toPlainString(), "currencyUnit", item.currencyUnit,
                "itemDesc", item.desc, "itemImageUrl", item.imageUrl(), "itemDownloadUrl", "", "reserved1", "", "reserved2", "", "type", item.type);
    }

    /** A payment as parsePaymentInfo reads it; not paid yet: no date, successYn N, paymentStatusCD 0. */
    private static Map<String, String> paymentValues(Purchase purchase) {
        Map<String, String> values = itemValues(purchase.item);
        values.remove("type");
        boolean paid = purchase.paidAt != null;
        values.putAll(values("paymentID", purchase.paymentId == null ? "" : purchase.paymentId, "orderID", purchase.orderId == null ? "" : purchase.orderId,
                "purchaseDate", paid ? format("yyyy;MM;dd;HH;mm;ss", purchase.paidAt) : "", "successYn", paid ? "Y" : "N", "paymentStatusCD", paid ? "1" : "0"));
        return values;
    }

    private static Map<String, String> values(String... namesAndValues) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            values.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return values;
    }

    // ---- format

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(i < x.length ? x[i] : "0"), number(i < y.length ? y[i] : "0"));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String s) {
        String digits = s.replaceAll("[^0-9].*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** yyyyMMdd from the digits of a date such as "20240131" or "2024-01-31 10:00", or null. */
    private static String day(String date) {
        String digits = date == null ? "" : date.replaceAll("[^0-9]", "");
        return digits.length() < 8 ? null : digits.substring(0, 8);
    }

    private static String format(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    private String page(Request r, List<Map<String, String>> all) {
        int start = Math.max(1, number(r.params.get("startNum")));
        int end = Math.min(all.size(), number(r.params.get("endNum")));
        StringBuilder body = new StringBuilder();
        for (int i = start; i <= end; i++) {
            body.append(list(all.get(i - 1)));
        }
        return envelope(r, 0, " totalCount=\"" + all.size() + "\" startNum=\"" + start + "\" endNum=\"" + Math.max(end, start - 1) + "\"", body.toString());
    }

    private static String list(Map<String, String> values) {
        StringBuilder list = new StringBuilder("<list>\n");
        for (Map.Entry<String, String> entry : values.entrySet()) {
            list.append(value(entry.getKey(), entry.getValue()));
        }
        return list.append("</list>\n").toString();
    }

    private static String value(String name, String text) {
        return "<value name=\"" + esc(name) + "\">" + esc(text) + "</value>\n";
    }

    private static String response(Request r, String body) {
        return envelope(r, 0, "", body);
    }

    private static String envelope(Request r, int code, String attributes, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<SamsungProtocol version=\"2.0\" lang=\"EN\">\n"
                + "<response id=\"" + esc(r.id) + "\" name=\"" + esc(r.name) + "\" returnCode=\"" + code + "\" transactionId=\""
                + esc(r.header.get("transactionId")) + "\"" + attributes + ">\n" + body + "</response>\n</SamsungProtocol>";
    }

    private static String error(Request r, int code, String message) {
        return envelope(r, code, "", "<errorString errorCode=\"" + code + "\">" + esc(message) + "</errorString>\n");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] png(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
