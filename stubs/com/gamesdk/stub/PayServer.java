package com.gamesdk.stub;

import static com.gamesdk.stub.AccountServer.escapeHtml;
import static com.gamesdk.stub.AccountServer.isEmpty;
import static com.gamesdk.stub.AccountServer.md5Hex;
import static com.gamesdk.stub.AccountServer.object;
import static com.gamesdk.stub.AccountServer.send;
import static com.gamesdk.stub.AccountServer.sendJson;

import com.gamesdk.stub.AccountServer.Report;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Stand-in for the pay server (pay.game-sdk.example), a billing service that can't be had here.
 * It answers the requests of the app's pay centre (the paths of com.dalvolin.net.NetWorkAction, form
 * posts in UTF-8) on the account server stand-in's port (see {@link AccountServer#addHandler}):
 * <ul>
 * <li>/pay/config: which pay methods the page shows and their types, the order addresses (PAY_URL,
 * XYPAY_OFFICIAL_URL, on this host name), the key the app signs client-built Alipay orders with
 * (PRIVATE); envelope {"ret", "msg", "data"}. Tests change it with {@link #setConfig}.</li>
 * <li>/pay/stat/page, /pay/stat/close, /pay/stat/button: pay-page tracking, recorded
 * ({@link #getStats}).</li>
 * <li>PAY_URL + /order/NAME and XYPAY_OFFICIAL_URL + /order/NAME: one order per request, built from
 * its own parameters (a fresh order id, the amount asked for), answered in the shape the pay page
 * reads for that order type and recorded ({@link #getOrders}).</li>
 * <li>PAY_URL itself: the QQ wallet cashier page the pay page posts the order to; its only way out
 * is cancelling.</li>
 * <li>/pay/notify/NAME: the pay services' payment notices, refused.</li>
 * </ul>
 * A missing required parameter gives a non-zero ret (or code) and a msg. It never takes money and
 * never marks an order paid: the plug-in stand-ins answer unpaid.
 * Start: {@link #start()} (adds its paths and starts the account server on port 80 if not running).
 */
public final class PayServer {

    public static final String HOST = "pay.game-sdk.example";

    /** The QQ wallet cashier page, and the base of the non-official order paths. */
    public static final String CASHIER_PATH = "/cashier";

    /** Base of the order paths of the official WeChat API and the client-signed Alipay order. */
    public static final String OFFICIAL_PATH = "/official";

    /** ret/code: 0 success, 1 refused (msg says why) */
    static final int RET_OK = 0;
    static final int RET_FAIL = 1;

    /** The stand-in merchant's ids at the pay services. */
    static final String ALIPAY_APP_ID = "2000000000000001";
    static final String WX_APP_ID = "wx0000000000000001";
    static final String WX_PARTNER_ID = "1000000001";
    static final String HEEPAY_AGENT_ID = "1000001";

    /** Heepay pay_type of a WeChat and of an Alipay order. */
    static final String HEEPAY_TYPE_WEIXIN = "30";
    static final String HEEPAY_TYPE_ALIPAY = "22";

    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The key handed out as PRIVATE by default: made once per run, PKCS#8 in Base64. */
    private static String generatedKey;

    /** Key of the WeChat and order-string MD5 signs, made once per run. */
    private static final String MERCHANT_KEY = randomHex(16);

    // ------------------------------------------------------------------ state (guarded by LOCK)

    private static final Map<String, Object> config = new LinkedHashMap<String, Object>();
    private static final List<Order> orders = new ArrayList<Order>();
    private static final List<Report> stats = new ArrayList<Report>();
    private static final List<String> requests = new ArrayList<String>();
    private static int orderSeq;

    static {
        reset();
    }

    private PayServer() {
    }

    public static void main(String[] args) {
        start();
    }

    // ------------------------------------------------------------------ start

    /** Adds the pay paths to the account server (kept across its stop and start). */
    public static void register() {
        HttpHandler handler = new PayHandler();
        AccountServer.addHandler("/pay/", handler);
        AccountServer.addHandler(CASHIER_PATH, handler);
        AccountServer.addHandler(OFFICIAL_PATH + "/", handler);
    }

    /** Adds the pay paths and starts the account server on port 80 unless it is running. */
    public static synchronized void start() {
        register();
        if (!AccountServer.isRunning()) {
            AccountServer.start(AccountServer.DEFAULT_PORT);
        }
    }

    /** http://pay.game-sdk.example (with the port if the shared server is not on 80) */
    public static String baseUrl() {
        int port = AccountServer.isRunning() ? AccountServer.getPort() : AccountServer.DEFAULT_PORT;
        return "http://" + HOST + (port == 80 ? "" : ":" + port);
    }

    // ------------------------------------------------------------------ for tests

    /**
     * Back to the first state: no orders, tracking or notices; the default config, which shows all
     * three methods (weixin, alipay, qq = 0; 1 hides one), WeChat by the SwiftPass WAP order
     * (weixin_type 1) and Alipay by the server-built order (alipay_type 1).
     * weixin_type: 1 SwiftPass WAP, 2 Ipaynow, 3 official WeChat API, 4 Heepay.
     * alipay_type: 1 server-built order, 2 server-built order (second channel), 3 Heepay,
     * 4 order signed by the app with PRIVATE.
     */
    public static void reset() {
        synchronized (LOCK) {
            orders.clear();
            stats.clear();
            requests.clear();
            orderSeq = 0;
            config.clear();
            config.put("alipay", 0);
            config.put("weixin", 0);
            config.put("qq", 0);
            config.put("alipay_type", 1);
            config.put("weixin_type", 1);
            config.put("alipay_action", "alipay");
            config.put("weixin_action", "weixin");
            config.put("qq_action", "qq");
            config.put("use_wx_header", "0");
            config.put("use_ali_header", "0");
            config.put("sdk_send", "1");
        }
    }

    /**
     * Changes one key of the config reply's data, e.g. setConfig("weixin_type", 3) or
     * setConfig("qq", 1); null removes it. PAY_URL, XYPAY_OFFICIAL_URL and PRIVATE can be set too
     * (else they are this host's cashier and official addresses and a key made for this run).
     */
    public static void setConfig(String key, Object value) {
        synchronized (LOCK) {
            if (value == null) {
                config.remove(key);
            } else {
                config.put(key, value);
            }
        }
    }

    /** The tracking requests received so far, oldest first. */
    public static List<Report> getStats() {
        synchronized (LOCK) {
            return new ArrayList<Report>(stats);
        }
    }

    /** How many tracking requests came to this path, e.g. "/pay/stat/button". */
    public static int getStatCount(String path) {
        synchronized (LOCK) {
            return AccountServer.countPath(stats, path);
        }
    }

    /** The orders made so far, oldest first. */
    public static List<Order> getOrders() {
        synchronized (LOCK) {
            return new ArrayList<Order>(orders);
        }
    }

    /** Every request answered so far as "METHOD /path", oldest first. */
    public static List<String> getRequests() {
        synchronized (LOCK) {
            return new ArrayList<String>(requests);
        }
    }

    /** One order as the server made it. */
    public static final class Order {
        public final String orderId;
        /** the path it was asked at, e.g. "/cashier/order/wx_wap" */
        public final String path;
        /** "weixin", "alipay" or "qq" */
        public final String method;
        public final String appOrderId;
        public final String openUid;
        /** the amount asked for, in yuan, as sent */
        public final String amount;
        public final String productName;
        /** all the parameters of the request */
        public final Map<String, String> params;

        Order(String orderId, String path, String method, Map<String, String> p) {
            this.orderId = orderId;
            this.path = path;
            this.method = method;
            this.appOrderId = p.get("app_order_id");
            this.openUid = p.get("open_uid");
            this.amount = p.get("pay_rmb");
            this.productName = p.get("product_name");
            this.params = Collections.unmodifiableMap(new LinkedHashMap<String, String>(p));
        }
    }

    // ------------------------------------------------------------------ HTTP

    private static final class PayHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String method = exchange.getRequestMethod();
                String path = exchange.getRequestURI().getPath();
                Map<String, String> params = AccountServer.readParams(exchange);
                String referer = exchange.getRequestHeaders().getFirst("Referer");
                log(method + " " + path + " " + new TreeMap<String, String>(params));
                synchronized (LOCK) {
                    requests.add(method + " " + path);
                }
                if (path.equals(CASHIER_PATH)) {
                    String page;
                    synchronized (LOCK) {
                        page = cashierPage(params);
                    }
                    send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                    return;
                }
                if (path.startsWith("/pay/notify/")) {
                    // a stand-in takes no money, so no payment notice is accepted
                    send(exchange, 200, "text/plain; charset=utf-8", "fail".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Map<String, Object> reply;
                synchronized (LOCK) {
                    reply = answer(path, params, referer);
                }
                if (reply == null) {
                    sendJson(exchange, 404, fail("ret", "未知的接口 " + path));
                } else {
                    log("  -> " + AccountServer.toJson(reply));
                    sendJson(exchange, 200, reply);
                }
            } catch (RuntimeException e) {
                log("error: " + e);
                sendJson(exchange, 500, fail("ret", "服务器错误"));
            } finally {
                exchange.close();
            }
        }
    }

    // ------------------------------------------------------------------ the API

    /** The reply for a path, or null for a path it doesn't know. Runs under LOCK. */
    private static Map<String, Object> answer(String path, Map<String, String> p, String referer) {
        if (path.equals("/pay/config")) {
            return payConfig(p);
        }
        if (path.equals("/pay/stat/page") || path.equals("/pay/stat/close") || path.equals("/pay/stat/button")) {
            stats.add(new Report(path, p));
            String missing = missing(p, "app_id", "open_uid");
            if (missing == null && path.equals("/pay/stat/button")) {
                missing = missing(p, "pay_id");
            }
            return missing != null ? fail("ret", "缺少参数 " + missing) : object("ret", RET_OK, "msg", "ok", "data", object());
        }
        int at = path.indexOf("/order/");
        if (at < 0) {
            return null;
        }
        String base = path.substring(0, at);
        String name = path.substring(at + "/order/".length());
        boolean official = base.equals(OFFICIAL_PATH);
        if (!official && !base.equals(CASHIER_PATH)) {
            return null;
        }
        switch (name) {
            case "wx_wap":
                return order(path, name, "weixin", "code", p, referer);
            case "wx_ipaynow":
                return order(path, name, "weixin", "code", p, referer);
            case "wx_heepay":
                return order(path, name, "weixin", "code", p, referer);
            case "ali_heepay":
                return order(path, name, "alipay", "code", p, referer);
            case "alipay":
            case "alipay_suz":
                return order(path, name, "alipay", "ret", p, referer);
            case "wx_official":
                return official ? order(path, name, "weixin", "code", p, referer) : null;
            case "alipay_quick":
                return official ? order(path, name, "alipay", "ret", p, referer) : null;
            default:
                return null;
        }
    }

    /** The config reply: the methods and types of config, with the order addresses and PRIVATE. */
    private static Map<String, Object> payConfig(Map<String, String> p) {
        String missing = missing(p, "app_id", "open_uid", "app_order_id", "amount");
        if (missing != null) {
            return fail("ret", "缺少参数 " + missing);
        }
        if (amountOf(p.get("amount")) == null) {
            return fail("ret", "金额无效");
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("PAY_URL", baseUrl() + CASHIER_PATH);
        data.put("XYPAY_OFFICIAL_URL", baseUrl() + OFFICIAL_PATH);
        data.put("PRIVATE", privateKey());
        data.putAll(config);
        return object("ret", RET_OK, "msg", "ok", "data", data);
    }

    /**
     * Makes and records one order from the request and answers in its type's shape; status is the
     * name of the field the pay page reads it from ("code" or "ret").
     */
    private static Map<String, Object> order(String path, String name, String method, String status,
                                             Map<String, String> p, String referer) {
        String missing = missing(p, "app_id", "open_uid", "app_order_id", "pay_rmb", "action", "pay_id");
        if (missing != null) {
            return fail(status, "缺少参数 " + missing);
        }
        BigDecimal amount = amountOf(p.get("pay_rmb"));
        if (amount == null) {
            return fail(status, "金额无效");
        }
        if ("1".equals(String.valueOf(config.get(method)))) {
            return fail(status, "该支付方式已关闭");
        }
        if (!p.get("action").equals(String.valueOf(config.get(method + "_action")))) {
            return fail(status, "支付方式不符");
        }
        String header = method.equals("weixin") ? "use_wx_header" : "use_ali_header";
        if ("1".equals(String.valueOf(config.get(header))) && isEmpty(referer)) {
            return fail(status, "请求来源无效");
        }
        Order order = newOrder(path, method, p);
        String subject = isEmpty(order.productName) ? "gamePay" : order.productName;
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        switch (name) {
            case "wx_wap":
                data.put("token_id", randomHex(16));
                data.put("order_id", order.orderId);
                return object("code", RET_OK, "msg", "ok", "data", data);
            case "wx_ipaynow":
                data.put("ginger", ginger(order, amount, subject));
                return object("code", RET_OK, "msg", "ok", "data", data);
            case "wx_heepay":
            case "ali_heepay":
                data.put("token_id", randomHex(16));
                data.put("agent_id", HEEPAY_AGENT_ID);
                data.put("pay_type", name.equals("wx_heepay") ? HEEPAY_TYPE_WEIXIN : HEEPAY_TYPE_ALIPAY);
                data.put("order_id", order.orderId);
                return object("code", RET_OK, "msg", "ok", "data", data);
            case "wx_official":
                return object("code", RET_OK, "msg", "ok", "data", wxPayData(order));
            case "alipay":
            case "alipay_suz":
                return object("ret", RET_OK, "msg", "ok", "data", alipayOrder(order, amount, subject));
            case "alipay_quick":
                return object("ret", RET_OK, "msg", "ok", "f_id", order.orderId,
                        "extra_data", object("notify_url", baseUrl() + "/pay/notify/alipay"));
            default:
                return null;
        }
    }

    /** The QQ wallet cashier page for the posted order; it can only be left by cancelling. */
    private static String cashierPage(Map<String, String> p) {
        String back = String.valueOf(config.containsKey("PAY_URL") ? config.get("PAY_URL") : baseUrl() + CASHIER_PATH);
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">")
                .append("<title>QQ钱包支付</title></head><body style=\"font-family:sans-serif;padding:16px\">");
        if (p.containsKey("pay_result")) {
            html.append("<p>支付未完成</p></body></html>");
            return html.toString();
        }
        String missing = missing(p, "app_id", "open_uid", "app_order_id", "pay_rmb", "action", "pay_id");
        BigDecimal amount = missing == null ? amountOf(p.get("pay_rmb")) : null;
        String error = missing != null ? "缺少参数 " + missing
                : amount == null ? "金额无效"
                : "1".equals(String.valueOf(config.get("qq"))) ? "该支付方式已关闭"
                : !p.get("action").equals(String.valueOf(config.get("qq_action"))) ? "支付方式不符"
                : null;
        if (error != null) {
            html.append("<p>").append(escapeHtml(error)).append("</p>")
                    .append("<p><a href=\"").append(escapeHtml(back + "?pay_result=fail"))
                    .append("\">返回</a></p></body></html>");
            return html.toString();
        }
        Order order = newOrder(CASHIER_PATH, "qq", p);
        String product = isEmpty(order.productName) ? "gamePay" : order.productName;
        html.append("<h3>QQ钱包支付</h3>")
                .append("<p>订单号：").append(escapeHtml(order.orderId)).append("</p>")
                .append("<p>商品：").append(escapeHtml(product)).append("</p>")
                .append("<p>金额：￥").append(amount.setScale(2, RoundingMode.HALF_UP).toPlainString()).append("</p>")
                .append("<p>此处无法付款。</p>")
                .append("<p><a id=\"cancel\" href=\"")
                .append(escapeHtml(back + "?pay_result=cancel&order_id=" + urlEncode(order.orderId)))
                .append("\">取消支付</a></p></body></html>");
        return html.toString();
    }

    private static Order newOrder(String path, String method, Map<String, String> p) {
        orderSeq++;
        String orderId = "P" + format("yyyyMMddHHmmss", new Date()) + String.format(Locale.US, "%04d", orderSeq % 10000);
        Order order = new Order(orderId, path, method, p);
        orders.add(order);
        log("order " + orderId + " " + method + " " + order.amount + " for " + order.appOrderId);
        return order;
    }

    /** The official WeChat API's pay request for the order, signed with the merchant key. */
    private static Map<String, Object> wxPayData(Order order) {
        Map<String, String> fields = new TreeMap<String, String>();
        fields.put("appid", WX_APP_ID);
        fields.put("partnerid", WX_PARTNER_ID);
        fields.put("prepayid", "wx" + order.orderId.substring(1) + randomHex(8));
        fields.put("package", "Sign=WXPay");
        fields.put("noncestr", randomHex(16));
        fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        String sign = md5Hex(join(fields, false) + "&key=" + MERCHANT_KEY).toUpperCase(Locale.US);
        Map<String, Object> data = new LinkedHashMap<String, Object>(fields);
        data.put("sign", sign);
        return data;
    }

    /** The Ipaynow order string: the order's fields in name order and their MD5 sign. */
    private static String ginger(Order order, BigDecimal amount, String subject) {
        Map<String, String> fields = new TreeMap<String, String>();
        fields.put("order_no", order.orderId);
        fields.put("subject", subject);
        fields.put("amount_fen", amount.movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString());
        fields.put("currency", "CNY");
        fields.put("channel", "weixin");
        fields.put("time", format("yyyyMMddHHmmss", new Date()));
        fields.put("notify_url", baseUrl() + "/pay/notify/ipaynow");
        String sign = md5Hex(join(fields, false) + "&key=" + MERCHANT_KEY);
        return join(fields, true) + "&sign=" + sign;
    }

    /** The Alipay order string for the order, RSA2-signed with the PRIVATE key. */
    private static String alipayOrder(Order order, BigDecimal amount, String subject) {
        Map<String, String> fields = new TreeMap<String, String>();
        fields.put("app_id", ALIPAY_APP_ID);
        fields.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\","
                + "\"total_amount\":\"" + amount.setScale(2, RoundingMode.HALF_UP).toPlainString()
                + "\",\"subject\":\"" + jsonText(subject) + "\",\"body\":\"" + jsonText(subject)
                + "\",\"out_trade_no\":\"" + order.orderId + "\"}");
        fields.put("charset", "utf-8");
        fields.put("method", "alipay.trade.app.pay");
        fields.put("notify_url", baseUrl() + "/pay/notify/alipay");
        fields.put("sign_type", "RSA2");
        fields.put("timestamp", format("yyyy-MM-dd HH:mm:ss", new Date()));
        fields.put("version", "1.0");
        return join(fields, true) + "&sign=" + urlEncode(rsa2Sign(join(fields, false)));
    }

    // ------------------------------------------------------------------ helpers

    /** The first of these names that is missing or empty in the parameters, or null. */
    private static String missing(Map<String, String> p, String... names) {
        for (String name : names) {
            if (isEmpty(p.get(name))) {
                return name;
            }
        }
        return null;
    }

    /** A positive amount in yuan, or null. */
    private static BigDecimal amountOf(String s) {
        try {
            BigDecimal amount = new BigDecimal(s.trim());
            return amount.signum() > 0 ? amount : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, Object> fail(String status, String msg) {
        return object(status, RET_FAIL, "msg", msg, "data", object());
    }

    private static String privateKey() {
        if (config.containsKey("PRIVATE")) {
            return String.valueOf(config.get("PRIVATE"));
        }
        if (generatedKey == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048, RANDOM);
                generatedKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return generatedKey;
    }

    /** SHA256withRSA of the content with the PRIVATE key in Base64; "" if the key doesn't parse. */
    private static String rsa2Sign(String content) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(privateKey())));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            return "";
        }
    }

    /** "k1=v1&k2=v2" in the map's order, the values URL-encoded or not. */
    private static String join(Map<String, String> fields, boolean encode) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(encode ? urlEncode(entry.getValue()) : entry.getValue());
        }
        return sb.toString();
    }

    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex(int bytes) {
        return AccountServer.randomCode("0123456789abcdef", bytes * 2);
    }

    /** The time in Beijing time, as the pay services take it. */
    private static String format(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(date);
    }

    /** The text as the inside of a JSON string. */
    private static String jsonText(String s) {
        String quoted = AccountServer.toJson(s);
        return quoted.substring(1, quoted.length() - 1);
    }

    private static void log(String line) {
        System.out.println("[PayServer] " + line);
    }
}
