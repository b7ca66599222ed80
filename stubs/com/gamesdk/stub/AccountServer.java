/*
 * An in-memory HTTP account server. start binds the JDK HttpServer on daemon threads and sends
 * every path to ApiHandler, apart from the paths given to addHandler. ApiHandler records each
 * request as "METHOD /path" and answers /page/ and /download/ directly. For any other path it
 * merges the query parameters with a POST form and builds the JSON reply in answer while holding
 * LOCK. LOCK guards the static accounts, codes, gifts and reports, which reset restores and which
 * are also reset at class load. answer checks the appid and any sign first; the paths in its
 * second switch also need a valid uid and token.
 */
package com.gamesdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;

/**
 * Stand-in for the SDK's account / sign-in server (api.game-sdk.example). The real service can't be
 * had here; this one runs on the JDK's own HTTP server and answers every request the app's
 * AccountManager makes (the paths of com.ralvinex.net.NetWorkAction, form posts in UTF-8, the GET
 * server time) in the envelope the app reads: {"ret":0 for success, "msg", "data"}.
 *
 * It keeps its state in memory: registered accounts (username, password, uid, token, phone, nick,
 * real name and id card, the devices they played on, the gifts they claimed), SMS codes per phone
 * (printed to the log as "SMS code for PHONE: CODE"), the gift stock, and the reports it received.
 * A signed request (the app signs while its encrypt switch is on, which it is until the init reply
 * turns it off) is checked with the same algorithm the app signs with.
 *
 * The app's host names stay as it writes them; a JVM hosts file (-Djdk.net.hosts.file, see
 * stubs/hosts) points them at this machine. Run alone: {@code java com.gamesdk.stub.AccountServer [port]}
 * (default port 80). Other stand-ins on the same port add their paths with {@link #addHandler}.
 */
public final class AccountServer {

    public static final int DEFAULT_PORT = 80;

    /** ret codes: 0 success, 1 refused (msg says why), 2 no device id, 3 login expired, 4 bad sign */
    static final int RET_OK = 0;
    static final int RET_FAIL = 1;
    static final int RET_NO_DEVICE = 2;
    static final int RET_SESSION = 3;
    static final int RET_SIGN = 4;

    /** An SMS code stays valid this long. */
    static final long SMS_CODE_TTL_MILLIS = 10 * 60 * 1000L;

    /** Same salt as the app's RequestSigner. */
    private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern USERNAME = Pattern.compile("^[A-Za-z0-9_]{4,20}$");

    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpServer server;
    private static ExecutorService executor;
    private static int port;
    private static final Map<String, HttpHandler> extraHandlers = new LinkedHashMap<String, HttpHandler>();

    // ------------------------------------------------------------------ state (guarded by LOCK)

    private static final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
    private static long nextUid;
    /** "phone|purpose" to the code last sent for it */
    private static final Map<String, SmsCode> smsCodes = new HashMap<String, SmsCode>();
    /** phone to the code last sent to it, whatever it was for */
    private static final Map<String, String> lastSmsCodes = new HashMap<String, String>();
    /** random names already handed out, so each one is fresh */
    private static final Set<String> handedOutNames = new HashSet<String>();
    private static final Map<String, Gift> gifts = new LinkedHashMap<String, Gift>();
    private static final List<Report> reports = new ArrayList<Report>();
    private static final List<String> requests = new ArrayList<String>();
    /** The switches the init config answers (InitConfigCallback stores them). */
    private static final Map<String, Object> config = new LinkedHashMap<String, Object>();
    /** Real-name policy answered as "status": 0 not asked, 1 required (no skipping), 2 asked (may skip). */
    private static int realNameStatus;

    static {
        reset();
    }

    private AccountServer() {
    }

    public static void main(String[] args) {
        int p = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(p);
    }

    // ------------------------------------------------------------------ start / stop

    /**
     * Binds the port and starts answering. Starting again on the same port does nothing; on another
     * port the old server is stopped first.
     */
    public static synchronized void start(int port) {
        if (server != null) {
            if (AccountServer.port == port) {
                return;
            }
            stop();
        }
        try {
            server = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("account server: can't bind port " + port, e);
        }
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "account-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new ApiHandler());
        for (Map.Entry<String, HttpHandler> entry : extraHandlers.entrySet()) {
            server.createContext(entry.getKey(), entry.getValue());
        }
        server.start();
        AccountServer.port = port;
        log("listening on port " + port);
    }

    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
        log("stopped");
    }

    public static synchronized boolean isRunning() {
        return server != null;
    }

    /** The port it listens on while running. */
    public static synchronized int getPort() {
        return port;
    }

    /**
     * Lets another stand-in answer a path (and everything under it) on this server, e.g. the pay
     * server's paths when its host name is pointed at the same port. Kept across stop and start.
     */
    public static synchronized void addHandler(String path, HttpHandler handler) {
        extraHandlers.put(path, handler);
        if (server != null) {
            try {
                server.removeContext(path);
            } catch (IllegalArgumentException e) {
                // not there yet
            }
            server.createContext(path, handler);
        }
    }

    // ------------------------------------------------------------------ for tests

    /** Back to the first state: no accounts, codes, reports or claims; full gift stock; default switches. */
    public static void reset() {
        synchronized (LOCK) {
            accounts.clear();
            nextUid = 100001;
            smsCodes.clear();
            lastSmsCodes.clear();
            handedOutNames.clear();
            reports.clear();
            requests.clear();
            realNameStatus = 0;
            gifts.clear();
            long now = System.currentTimeMillis() / 1000;
            addGift(new Gift("1001", "新手礼包", "金币x1000、经验药水x5", "创建角色后领取，礼包码在游戏内兑换",
                    now - 7 * 86400, now + 30 * 86400, 100));
            addGift(new Gift("1002", "VIP专属礼包", "钻石x200、坐骑碎片x10", "每个账号限领一次，数量有限",
                    now - 7 * 86400, now + 30 * 86400, 1));
            addGift(new Gift("1003", "开服纪念礼包", "称号「开服元老」", "开服当天发放，已全部领完",
                    now - 30 * 86400, now + 7 * 86400, 0));
            config.clear();
            config.put("encrypt", 1);
            config.put("float", 1);
            config.put("red_dot", 1);
            config.put("privacy_version", 1);
            config.put("is_all", 1);
            config.put("one_key", 0);
            config.put("auth_pay", 0);
            config.put("auth_login", 1);
            config.put("auth_one_key", 1);
            config.put("forum", 1);
            config.put("game_center", 1);
            config.put("welfare", 1);
            config.put("gravity", 0);
            config.put("account_reg", 0);
            config.put("download_app", "1");
            config.put("app_url", "http://api.game-sdk.example/download/gamebox.apk");
            config.put("kefu", "1");
        }
    }

    /** Changes one switch of the init config reply (null removes it). */
    public static void setConfig(String key, Object value) {
        synchronized (LOCK) {
            if (value == null) {
                config.remove(key);
            } else {
                config.put(key, value);
            }
        }
    }

    /** Real-name policy for the status reply: 0 not asked (default), 1 required, 2 asked but may be skipped. */
    public static void setRealNameStatus(int status) {
        synchronized (LOCK) {
            realNameStatus = status;
        }
    }

    /** The code last sent to this phone (for any purpose), or null if none was. */
    public static String getSmsCode(String phone) {
        synchronized (LOCK) {
            return lastSmsCodes.get(phone);
        }
    }

    /** Registers an account as the register request would; returns its uid. Fails if the name is taken. */
    public static long registerAccount(String username, String password, String phone, String did) {
        synchronized (LOCK) {
            if (findAccount(username) != null || (!isEmpty(phone) && findByPhone(phone) != null)) {
                throw new IllegalStateException("already registered: " + username);
            }
            Account account = createAccount(username, password, phone, did);
            account.token = newToken();
            return account.uid;
        }
    }

    /** The account with this username (or, failing that, this bound phone), or null. */
    public static Account getAccount(String usernameOrPhone) {
        synchronized (LOCK) {
            return findAccount(usernameOrPhone);
        }
    }

    /** true if the uid and token are those of a logged-in account (for stand-ins sharing the port). */
    public static boolean isLoggedIn(String uid, String token) {
        synchronized (LOCK) {
            return session(uid, token) != null;
        }
    }

    /** Gifts of this kind still left, or -1 for an unknown gift id. */
    public static int getGiftLeft(String cid) {
        synchronized (LOCK) {
            Gift gift = gifts.get(cid);
            return gift == null ? -1 : gift.left;
        }
    }

    /** The reports received so far (/report/* requests), oldest first. */
    public static List<Report> getReports() {
        synchronized (LOCK) {
            return new ArrayList<Report>(reports);
        }
    }

    /** How many reports came to this path, e.g. "/report/hot_activation". */
    public static int getReportCount(String path) {
        synchronized (LOCK) {
            return countPath(reports, path);
        }
    }

    /** How many of the records came to this path. */
    static int countPath(List<Report> records, String path) {
        int count = 0;
        for (Report report : records) {
            if (report.path.equals(path)) {
                count++;
            }
        }
        return count;
    }

    /** Every request answered so far as "METHOD /path", oldest first. */
    public static List<String> getRequests() {
        synchronized (LOCK) {
            return new ArrayList<String>(requests);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private static final class ApiHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String method = exchange.getRequestMethod();
                String path = exchange.getRequestURI().getPath();
                String host = exchange.getRequestHeaders().getFirst("Host");
                if (isEmpty(host)) {
                    host = "api.game-sdk.example";
                }
                synchronized (LOCK) {
                    requests.add(method + " " + path);
                }
                if (path.startsWith("/page/")) {
                    send(exchange, 200, "text/html; charset=utf-8", page(path, host).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                if (path.startsWith("/download/") && path.length() > "/download/".length()) {
                    send(exchange, 200, "application/vnd.android.package-archive",
                            packageBytes(path.substring("/download/".length())));
                    return;
                }
                Map<String, String> params = readParams(exchange);
                log(method + " " + path + " " + new TreeMap<String, String>(params));
                Map<String, Object> reply;
                synchronized (LOCK) {
                    reply = answer(path, params, host);
                }
                if (reply == null) {
                    sendJson(exchange, 404, fail(404, "未知的接口 " + path));
                } else {
                    log("  -> " + toJson(reply));
                    sendJson(exchange, 200, reply);
                }
            } catch (RuntimeException e) {
                log("error: " + e);
                sendJson(exchange, 500, fail(500, "服务器错误"));
            } finally {
                exchange.close();
            }
        }
    }

    static void sendJson(HttpExchange exchange, int status, Map<String, Object> reply) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The query's parameters, and a POST's form body's. */
    static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        }
        return params;
    }

    /** "a=1&b=x%20y" (a leading "&" and bare names allowed) to a map; bad escapes are kept as sent. */
    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (isEmpty(form)) {
            return params;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    // ------------------------------------------------------------------ the API

    /** The reply for an API path, or null for a path it doesn't know. Runs under LOCK. */
    private static Map<String, Object> answer(String path, Map<String, String> p, String host) {
        if (!path.matches("/(sdk|common|report|user|sms|forum|gift)/.+")) {
            return null;
        }
        if (isEmpty(p.get("appid"))) {
            return fail(RET_FAIL, "应用号为空");
        }
        if (p.containsKey("sign") && !p.get("sign").equals(sign(p))) {
            return fail(RET_SIGN, "签名错误");
        }
        String did = p.get("did");
        switch (path) {
            case "/sdk/init":
                return ok("ok", new LinkedHashMap<String, Object>(config));
            case "/common/time": {
                long now = System.currentTimeMillis() / 1000;
                Map<String, Object> reply = ok("ok", object("time", now));
                // the customer-service page reads "time" from the top level of this reply
                reply.put("time", now);
                return reply;
            }
            case "/report/upgrade":
            case "/report/device":
            case "/report/click":
            case "/report/hot_activation":
            case "/report/game_event":
            case "/report/create_role":
            case "/report/role_login":
                reports.add(new Report(path, p));
                return ok("ok", new LinkedHashMap<String, Object>());

            // ---------------------------------------------------------- login and registration
            case "/user/check_token": {
                Account account = session(p);
                if (account == null) {
                    return fail(RET_SESSION, "登录已失效，请重新登录");
                }
                account.playedOn(did);
                return ok("登录成功", loginData(account));
            }
            case "/user/account_login":
            case "/user/login": {
                String name = p.get("username");
                String password = p.get("password");
                if (isEmpty(name)) {
                    return fail(RET_FAIL, "请输入账号");
                }
                Account account = findAccount(name);
                if (account == null) {
                    return fail(RET_FAIL, "账号不存在");
                }
                if (!isEmpty(password)) {
                    if (!password.equals(account.password)) {
                        return fail(RET_FAIL, "密码错误");
                    }
                } else if (!"/user/account_login".equals(path) || session(p) != account) {
                    // a saved account may come back by its uid and token instead of a password
                    return fail(RET_FAIL, "请输入密码");
                }
                return login(account, did, "登录成功");
            }
            case "/user/device_accounts": {
                if (isEmpty(did)) {
                    return fail(RET_NO_DEVICE, "缺少设备号");
                }
                List<Object> list = new ArrayList<Object>();
                for (Account account : accounts.values()) {
                    if (account.dids.contains(did)) {
                        list.add(object("uid", account.uid, "username", account.username));
                    }
                }
                if (list.isEmpty()) {
                    return fail(RET_FAIL, "该设备还没有玩过的账号");
                }
                return ok("ok", list);
            }
            case "/user/random_name":
                return ok("ok", object("username", freshName()));
            case "/user/register": {
                boolean oneKey = "onekey".equals(p.get("reg_type"));
                String name = oneKey ? freshName() : trim(p.get("username"));
                String password = p.get("password");
                if (isEmpty(name)) {
                    return fail(RET_FAIL, "请输入账号");
                }
                if (PHONE.matcher(name).matches()) {
                    return fail(RET_FAIL, "手机号请用手机注册");
                }
                if (!USERNAME.matcher(name).matches()) {
                    return fail(RET_FAIL, "账号须为4-20位字母、数字或下划线");
                }
                String bad = badPassword(password);
                if (bad != null) {
                    return fail(RET_FAIL, bad);
                }
                if (findAccount(name) != null) {
                    return fail(RET_FAIL, "该账号已被注册");
                }
                return login(createAccount(name, password, "", did), did, "注册成功");
            }
            case "/user/check_mobile": {
                String phone = p.get("phone");
                if (!isPhone(phone)) {
                    return fail(RET_FAIL, "手机号码格式不正确");
                }
                // "1": registered, log in by SMS; "0": not yet, register
                return ok("ok", object("phone", phone, "state", findByPhone(phone) != null ? "1" : "0"));
            }
            case "/sms/mobile_login_code": {
                String phone = p.get("phone");
                if (!isPhone(phone)) {
                    return fail(RET_FAIL, "手机号码格式不正确");
                }
                return sendSms(phone, "mobile_login");
            }
            case "/user/mobile_login_register": {
                String phone = p.get("phone");
                if (!isPhone(phone)) {
                    return fail(RET_FAIL, "手机号码格式不正确");
                }
                Account account = findByPhone(phone);
                String password = p.get("password");
                if (account == null) {
                    String bad = badPassword(password);
                    if (bad != null) {
                        return fail(RET_FAIL, bad);
                    }
                }
                String wrong = useSmsCode(phone, "mobile_login", p.get("code"), true);
                if (wrong != null) {
                    return fail(RET_FAIL, wrong);
                }
                String actionType = "login";
                if (account == null) {
                    account = createAccount(phone, password, phone, did);
                    actionType = "reg";
                }
                Map<String, Object> reply = login(account, did, "reg".equals(actionType) ? "注册成功" : "登录成功");
                ((Map<String, Object>) reply.get("data")).put("action_type", actionType);
                return reply;
            }
            case "/sms/mobile_code": {
                String phone = p.get("phone");
                if (!isPhone(phone)) {
                    return fail(RET_FAIL, "手机号码格式不正确");
                }
                boolean forLogin = "login".equals(p.get("type"));
                if (forLogin && findByPhone(phone) == null) {
                    return fail(RET_FAIL, "该手机号还没有注册");
                }
                if (!forLogin && findByPhone(phone) != null) {
                    return fail(RET_FAIL, "该手机号已注册，请直接登录");
                }
                return sendSms(phone, forLogin ? "login" : "reg");
            }
            case "/user/mobile_login": {
                String phone = p.get("phone");
                Account account = isPhone(phone) ? findByPhone(phone) : null;
                if (account == null) {
                    return fail(RET_FAIL, "该手机号还没有注册");
                }
                String wrong = useSmsCode(phone, "login", p.get("code"), true);
                if (wrong != null) {
                    return fail(RET_FAIL, wrong);
                }
                return login(account, did, "登录成功");
            }
            case "/user/mobile_register": {
                String phone = p.get("phone");
                if (!isPhone(phone)) {
                    return fail(RET_FAIL, "手机号码格式不正确");
                }
                if (findByPhone(phone) != null) {
                    return fail(RET_FAIL, "该手机号已注册，请直接登录");
                }
                String bad = badPassword(p.get("password"));
                if (bad != null) {
                    return fail(RET_FAIL, bad);
                }
                String wrong = useSmsCode(phone, "reg", p.get("code"), true);
                if (wrong != null) {
                    return fail(RET_FAIL, wrong);
                }
                return login(createAccount(phone, p.get("password"), phone, did), did, "注册成功");
            }

            // ---------------------------------------------------------- find password
            case "/sms/find_pwd_code": {
                String phone = p.get("phone");
                if (!isPhone(phone)) {
                    return fail(RET_FAIL, "手机号码格式不正确");
                }
                if (findByPhone(phone) == null) {
                    return fail(RET_FAIL, "该手机号没有绑定账号");
                }
                return sendSms(phone, "find_pwd");
            }
            case "/sms/check_find_pwd_code": {
                String phone = p.get("phone");
                if (!isPhone(phone) || findByPhone(phone) == null) {
                    return fail(RET_FAIL, "该手机号没有绑定账号");
                }
                // only checked here: the reset that follows sends the same code again
                String wrong = useSmsCode(phone, "find_pwd", p.get("code"), false);
                if (wrong != null) {
                    return fail(RET_FAIL, wrong);
                }
                return ok("验证成功", object("phone", phone));
            }
            case "/user/reset_password": {
                String phone = p.get("phone");
                Account account = isPhone(phone) ? findByPhone(phone) : null;
                if (account == null) {
                    return fail(RET_FAIL, "该手机号没有绑定账号");
                }
                String bad = badPassword(p.get("password"));
                if (bad != null) {
                    return fail(RET_FAIL, bad);
                }
                String wrong = useSmsCode(phone, "find_pwd", p.get("code"), true);
                if (wrong != null) {
                    return fail(RET_FAIL, wrong);
                }
                account.password = p.get("password");
                return login(account, did, "密码重置成功");
            }
            default:
                break;
        }

        // ---------------------------------------------------------- after login: uid and token needed
        if (path.startsWith("/sdk/") || path.startsWith("/common/") || path.startsWith("/report/")) {
            return null;
        }
        Account account = session(p);
        if (account == null) {
            return fail(RET_SESSION, "登录已失效，请重新登录");
        }
        switch (path) {
            case "/user/real_name_status":
                return ok("ok", object("status", realNameStatus, "idcard", account.hasIdCard() ? 1 : 0,
                        "is_adult", account.isAdult() ? "1" : "0", "resource_id", "R" + account.uid));
            case "/user/bind_idcard": {
                if (account.hasIdCard()) {
                    return fail(RET_FAIL, "该账号已实名认证");
                }
                String name = trim(p.get("realname"));
                String idCard = trim(p.get("idcard"));
                if (isEmpty(name)) {
                    return fail(RET_FAIL, "请输入真实姓名");
                }
                if (birthOf(idCard) == null) {
                    return fail(RET_FAIL, "身份证号码不正确");
                }
                account.realName = name;
                account.idCard = idCard.toUpperCase();
                return ok("实名认证成功", object("idcard", 1, "is_adult", account.isAdult() ? "1" : "0"));
            }
            case "/user/info":
                return ok("ok", object("uid", account.uid, "username", account.username, "nick", account.nick,
                        "phone", account.phone, "bundle", isEmpty(account.phone) ? "0" : "1",
                        "idcard", mask(account.idCard, 4, 4), "realname", mask(account.realName, 1, 0)));
            case "/user/change_nick": {
                String nick = trim(p.get("nick"));
                if (isEmpty(nick)) {
                    return fail(RET_FAIL, "昵称不能为空");
                }
                if (nick.length() > 12) {
                    return fail(RET_FAIL, "昵称不能超过12个字");
                }
                account.nick = nick;
                return ok("昵称修改成功", object("nick", nick));
            }
            case "/user/cancel_account":
                accounts.remove(account.uid);
                return ok("帐号注销成功", new LinkedHashMap<String, Object>());
            case "/user/change_password": {
                if (!account.password.equals(p.get("old_password"))) {
                    return fail(RET_FAIL, "原密码错误");
                }
                String bad = badPassword(p.get("password"));
                if (bad != null) {
                    return fail(RET_FAIL, bad);
                }
                if (!p.get("password").equals(p.get("confirm_password"))) {
                    return fail(RET_FAIL, "两次输入的新密码不一致");
                }
                account.password = p.get("password");
                account.token = newToken();
                return ok("修改密码成功", passwordData(account));
            }
            case "/sms/modify_pwd_code": {
                String wrongPhone = checkOwnPhone(account, p.get("phone"));
                if (wrongPhone != null) {
                    return fail(RET_FAIL, wrongPhone);
                }
                return sendSms(p.get("phone"), "modify_pwd");
            }
            case "/user/modify_password_by_mobile": {
                String wrongPhone = checkOwnPhone(account, p.get("phone"));
                if (wrongPhone != null) {
                    return fail(RET_FAIL, wrongPhone);
                }
                String bad = badPassword(p.get("password"));
                if (bad != null) {
                    return fail(RET_FAIL, bad);
                }
                String wrong = useSmsCode(p.get("phone"), "modify_pwd", p.get("code"), true);
                if (wrong != null) {
                    return fail(RET_FAIL, wrong);
                }
                account.password = p.get("password");
                account.token = newToken();
                return ok("修改密码成功", passwordData(account));
            }
            case "/sms/bind_phone_code":
            case "/user/bind_phone": {
                String phone = p.get("phone");
                if (!isPhone(phone)) {
                    return fail(RET_FAIL, "手机号码格式不正确");
                }
                if (phone.equals(account.phone)) {
                    return fail(RET_FAIL, "已绑定该手机号");
                }
                Account other = findByPhone(phone);
                if (other != null && other != account) {
                    return fail(RET_FAIL, "该手机号已绑定其他账号");
                }
                if ("/sms/bind_phone_code".equals(path)) {
                    return sendSms(phone, "bind");
                }
                String wrong = useSmsCode(phone, "bind", p.get("code"), true);
                if (wrong != null) {
                    return fail(RET_FAIL, wrong);
                }
                account.phone = phone;
                return ok("绑定成功", object("phone", phone));
            }
            case "/forum/url":
                return ok("ok", object("url", "http://" + host + "/page/forum?uid=" + account.uid));
            case "/forum/status":
                // 1 puts the red point on the real-name entry: not verified yet
                return ok("ok", object("auth", account.hasIdCard() ? 0 : 1));
            case "/gift/list": {
                List<Object> list = new ArrayList<Object>();
                for (Gift gift : gifts.values()) {
                    list.add(giftData(gift, account));
                }
                return ok("ok", object("cdk_list", list));
            }
            case "/gift/receive": {
                Gift gift = gifts.get(p.get("cid"));
                if (gift == null) {
                    return fail(RET_FAIL, "礼包不存在");
                }
                if (isEmpty(p.get("role_id")) || isEmpty(p.get("server_id"))) {
                    return fail(RET_FAIL, "请先进入游戏创建角色");
                }
                if (account.claimedGifts.containsKey(gift.cid)) {
                    return fail(RET_FAIL, "已经领取过该礼包");
                }
                if (gift.left <= 0) {
                    return fail(RET_FAIL, "礼包已领完");
                }
                gift.left--;
                String cdk = randomCode("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 12);
                account.claimedGifts.put(gift.cid, cdk);
                Map<String, Object> data = giftData(gift, account);
                data.put("cdk", cdk);
                return ok("领取成功，礼包码：" + cdk, data);
            }
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ helpers of the API

    private static Map<String, Object> ok(String msg, Object data) {
        return object("ret", RET_OK, "msg", msg, "data", data);
    }

    private static Map<String, Object> fail(int ret, String msg) {
        return object("ret", ret, "msg", msg, "data", new LinkedHashMap<String, Object>());
    }

    /** A fresh token for the account, the device noted, and the login reply. */
    private static Map<String, Object> login(Account account, String did, String msg) {
        account.token = newToken();
        account.playedOn(did);
        return ok(msg, loginData(account));
    }

    private static Map<String, Object> loginData(Account account) {
        return object("uid", account.uid, "username", account.username, "token", account.token,
                "nick", account.nick, "phone", account.phone, "idcard", account.hasIdCard() ? 1 : 0);
    }

    private static Map<String, Object> passwordData(Account account) {
        return object("uid", account.uid, "username", account.username, "phone", account.phone,
                "token", account.token);
    }

    private static Map<String, Object> giftData(Gift gift, Account account) {
        return object("cid", gift.cid, "name", gift.name, "left", String.valueOf(gift.left),
                "can_get", account.claimedGifts.containsKey(gift.cid) ? "0" : "1", "txt", gift.txt,
                "desc", gift.desc, "stime", String.valueOf(gift.stime), "etime", String.valueOf(gift.etime));
    }

    private static Account createAccount(String username, String password, String phone, String did) {
        Account account = new Account(nextUid++, username, password == null ? "" : password);
        account.phone = phone == null ? "" : phone;
        account.playedOn(did);
        accounts.put(account.uid, account);
        log("registered " + username + " uid " + account.uid);
        return account;
    }

    private static Account session(Map<String, String> p) {
        return session(p.get("uid"), p.get("token"));
    }

    private static Account session(String uid, String token) {
        if (isEmpty(uid) || isEmpty(token)) {
            return null;
        }
        Account account;
        try {
            // the app may pass a uid that went through a JSON double, e.g. 100001.0
            account = accounts.get((long) Double.parseDouble(uid));
        } catch (NumberFormatException e) {
            return null;
        }
        return account != null && token.equals(account.token) ? account : null;
    }

    /** By username, else by bound phone. */
    private static Account findAccount(String name) {
        if (isEmpty(name)) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (account.username.equals(name)) {
                return account;
            }
        }
        return findByPhone(name);
    }

    private static Account findByPhone(String phone) {
        if (isEmpty(phone)) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    private static String checkOwnPhone(Account account, String phone) {
        if (!isPhone(phone)) {
            return "手机号码格式不正确";
        }
        if (isEmpty(account.phone)) {
            return "该账号还没有绑定手机";
        }
        if (!phone.equals(account.phone)) {
            return "手机号与绑定的手机号不一致";
        }
        return null;
    }

    /** null if the password will do, else why not. */
    private static String badPassword(String password) {
        if (isEmpty(password)) {
            return "密码不能为空";
        }
        if (password.contains(" ")) {
            return "密码不能包含空格";
        }
        if (password.length() > 20) {
            return "密码不能超过20位";
        }
        return null;
    }

    /** A name no account has and none was handed out before. */
    private static String freshName() {
        String name;
        do {
            name = "mg" + randomCode("0123456789", 8);
        } while (findAccount(name) != null || handedOutNames.contains(name));
        handedOutNames.add(name);
        return name;
    }

    private static Map<String, Object> sendSms(String phone, String purpose) {
        String code = randomCode("0123456789", 6);
        smsCodes.put(phone + "|" + purpose, new SmsCode(code, System.currentTimeMillis() + SMS_CODE_TTL_MILLIS));
        lastSmsCodes.put(phone, code);
        log("SMS code for " + phone + ": " + code);
        return ok("验证码已发送", object("phone", phone));
    }

    /** null if the code is the one last sent to the phone for this purpose and still valid, else why not. */
    private static String useSmsCode(String phone, String purpose, String code, boolean consume) {
        if (isEmpty(code)) {
            return "请输入验证码";
        }
        SmsCode sent = smsCodes.get(phone + "|" + purpose);
        if (sent == null) {
            return "请先获取验证码";
        }
        if (System.currentTimeMillis() > sent.expires) {
            smsCodes.remove(phone + "|" + purpose);
            return "验证码已过期，请重新获取";
        }
        if (!sent.code.equals(code)) {
            return "验证码错误";
        }
        if (consume) {
            smsCodes.remove(phone + "|" + purpose);
        }
        return null;
    }

    private static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /** The birth date an 18- or 15-digit id card number holds, or null if it isn't one. */
    static LocalDate birthOf(String idCard) {
        if (idCard == null) {
            return null;
        }
        String date;
        if (idCard.matches("\\d{17}[\\dXx]")) {
            date = idCard.substring(6, 14);
        } else if (idCard.matches("\\d{15}")) {
            date = "19" + idCard.substring(6, 12);
        } else {
            return null;
        }
        try {
            LocalDate birth = LocalDate.of(Integer.parseInt(date.substring(0, 4)),
                    Integer.parseInt(date.substring(4, 6)), Integer.parseInt(date.substring(6, 8)));
            return birth.getYear() < 1900 || birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (DateTimeException e) {
            return null;
        }
    }

    /** "110101199001011234" with keep 4, 4 gives "1101**********1234"; "" stays "". */
    private static String mask(String s, int head, int tail) {
        if (isEmpty(s)) {
            return "";
        }
        if (s.length() <= head + tail) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.substring(0, head));
        for (int i = head; i < s.length() - tail; i++) {
            sb.append('*');
        }
        return sb.append(s.substring(s.length() - tail)).toString();
    }

    private static String newToken() {
        return randomCode("0123456789abcdef", 32);
    }

    static String randomCode(String alphabet, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    private static void addGift(Gift gift) {
        gifts.put(gift.cid, gift);
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }

    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** object("k1", v1, "k2", v2, ...) as an ordered map */
    static Map<String, Object> object(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static void log(String line) {
        System.out.println("[AccountServer] " + line);
    }

    // ------------------------------------------------------------------ request signature

    /**
     * The sign the app would send with these parameters: all but "sign" as "k1=v1&k2=v2" by name,
     * XXTEA-encrypted with the MD5 of salt + appid as key, in Base64.
     */
    static String sign(Map<String, String> params) {
        StringBuilder canonical = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if ("sign".equals(entry.getKey())) {
                continue;
            }
            if (canonical.length() > 0) {
                canonical.append('&');
            }
            canonical.append(entry.getKey()).append('=').append(entry.getValue());
        }
        byte[] key = md5Hex(SIGN_SALT + params.get("appid")).getBytes(StandardCharsets.UTF_8);
        return Base64.getEncoder().encodeToString(xxtea(canonical.toString().getBytes(StandardCharsets.UTF_8), key));
    }

    static String md5Hex(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** XXTEA over the data with its length appended as a last word; the key is cut or padded to 16 bytes. */
    private static byte[] xxtea(byte[] data, byte[] keyBytes) {
        if (data.length == 0) {
            return data;
        }
        int[] v = new int[(data.length + 3) / 4 + 1];
        for (int i = 0; i < data.length; i++) {
            v[i >>> 2] |= (data[i] & 0xFF) << ((i & 3) << 3);
        }
        v[v.length - 1] = data.length;
        int[] k = new int[4];
        for (int i = 0; i < 16 && i < keyBytes.length; i++) {
            k[i >>> 2] |= (keyBytes[i] & 0xFF) << ((i & 3) << 3);
        }
        int n = v.length - 1;
        int z = v[n];
        int y;
        int sum = 0;
        for (int rounds = 6 + 52 / (n + 1); rounds > 0; rounds--) {
            sum += 0x9e3779b9;
            int e = (sum >>> 2) & 3;
            int p;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                z = v[p] += mx(sum, y, z, p, e, k);
            }
            y = v[0];
            z = v[n] += mx(sum, y, z, p, e, k);
        }
        byte[] out = new byte[v.length * 4];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
        }
        return out;
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
    }

    // ------------------------------------------------------------------ pages and downloads

    private static final Map<String, String> PAGE_TITLES = new HashMap<String, String>();

    static {
        PAGE_TITLES.put("protocol", "用户协议");
        PAGE_TITLES.put("privacy", "隐私政策");
        PAGE_TITLES.put("service", "客服中心");
        PAGE_TITLES.put("kefu", "在线客服");
        PAGE_TITLES.put("games", "游戏中心");
        PAGE_TITLES.put("pay_log", "充值记录");
        PAGE_TITLES.put("welfareMore", "更多福利");
        PAGE_TITLES.put("forum", "论坛");
    }

    /** A small page naming itself; the game centre lists one game whose button calls the app's JS.downLoad. */
    private static String page(String path, String host) {
        String name = path.substring("/page/".length());
        String title = PAGE_TITLES.containsKey(name) ? PAGE_TITLES.get(name) : escapeHtml(name);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h1>").append(title).append("</h1>");
        if ("games".equals(name)) {
            String url = "http://" + host + "/download/demo_game.apk";
            html.append("<p>示例游戏 <a id=\"download\" href=\"javascript:JS.downLoad('").append(url)
                    .append("','示例游戏','com.example.demogame','100','demo_game')\">下载</a></p>");
        }
        return html.append("</body></html>").toString();
    }

    static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The bytes served for /download/NAME: 32 KB that start with the name, the same for every fetch. */
    private static byte[] packageBytes(String name) {
        byte[] head = ("stand-in package " + name + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[32 * 1024];
        for (int i = 0; i < body.length; i++) {
            body[i] = i < head.length ? head[i] : (byte) (i * 31 + name.hashCode());
        }
        return body;
    }

    // ------------------------------------------------------------------ JSON out

    static String toJson(Object value) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, value);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else if (value instanceof Map) {
            sb.append('{');
            Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) value).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<?, ?> entry = it.next();
                writeString(sb, String.valueOf(entry.getKey()));
                sb.append(':');
                writeJson(sb, entry.getValue());
                if (it.hasNext()) {
                    sb.append(',');
                }
            }
            sb.append('}');
        } else if (value instanceof Collection) {
            sb.append('[');
            Iterator<?> it = ((Collection<?>) value).iterator();
            while (it.hasNext()) {
                writeJson(sb, it.next());
                if (it.hasNext()) {
                    sb.append(',');
                }
            }
            sb.append(']');
        } else {
            writeString(sb, value.toString());
        }
    }

    private static void writeString(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }

    // ------------------------------------------------------------------ records

    /** A registered account. Read-only outside the server. */
    public static final class Account {
        final long uid;
        final String username;
        String password;
        String token = "";
        String phone = "";
        String nick = "";
        String realName = "";
        String idCard = "";
        /** devices (did) it registered or logged in on */
        final Set<String> dids = new LinkedHashSet<String>();
        /** gift id to the gift code it got */
        final Map<String, String> claimedGifts = new LinkedHashMap<String, String>();

        Account(long uid, String username, String password) {
            this.uid = uid;
            this.username = username;
            this.password = password;
        }

        void playedOn(String did) {
            if (!isEmpty(did)) {
                dids.add(did);
            }
        }

        boolean hasIdCard() {
            return !isEmpty(idCard);
        }

        boolean isAdult() {
            LocalDate birth = birthOf(idCard);
            return birth != null && Period.between(birth, LocalDate.now()).getYears() >= 18;
        }

        public long getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            synchronized (LOCK) {
                return password;
            }
        }

        public String getToken() {
            synchronized (LOCK) {
                return token;
            }
        }

        public String getPhone() {
            synchronized (LOCK) {
                return phone;
            }
        }

        public String getNick() {
            synchronized (LOCK) {
                return nick;
            }
        }

        public String getRealName() {
            synchronized (LOCK) {
                return realName;
            }
        }

        public String getIdCard() {
            synchronized (LOCK) {
                return idCard;
            }
        }

        /** gift id to gift code, in the order claimed */
        public Map<String, String> getClaimedGifts() {
            synchronized (LOCK) {
                return Collections.unmodifiableMap(new LinkedHashMap<String, String>(claimedGifts));
            }
        }
    }

    /** A report request as received: its path and its parameters. */
    public static final class Report {
        public final String path;
        public final Map<String, String> params;

        Report(String path, Map<String, String> params) {
            this.path = path;
            this.params = Collections.unmodifiableMap(new TreeMap<String, String>(params));
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(path);
            char sep = '?';
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(sep).append(entry.getKey()).append('=').append(entry.getValue());
                sep = '&';
            }
            return sb.toString();
        }
    }

    private static final class Gift {
        final String cid;
        final String name;
        final String txt;
        final String desc;
        final long stime;
        final long etime;
        int left;

        Gift(String cid, String name, String txt, String desc, long stime, long etime, int left) {
            this.cid = cid;
            this.name = name;
            this.txt = txt;
            this.desc = desc;
            this.stime = stime;
            this.etime = etime;
            this.left = left;
        }
    }

    private static final class SmsCode {
        final String code;
        final long expires;

        SmsCode(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }
}
