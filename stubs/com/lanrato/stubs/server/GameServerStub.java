// Stand-in for the game's servers (passport, store, shop, account and messaging hosts): one HTTP
// server on loopback, routed by URL path. It checks each request's sign with SDKConfig's secret in
// the order the client builds it and answers {"result":1,"msg":..,"data":{..}} computed from the
// request, or result 0 with a message; an unknown path answers 404. State lives in memory only.
package com.lanrato.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class GameServerStub {

    /** A passport account; binds maps "gp"/"fb" to the bound platform account. */
    private static class Account {
        final String id;
        final String loginAccount;
        final Map<String, String> binds = new HashMap<>();
        String loginToken = "";
        String sid = "";

        Account(String id, String prefix) {
            this.id = id;
            this.loginAccount = prefix + "_" + id;
        }
    }

    private final Map<String, Account> accountsByName = new HashMap<>();
    /** Keyed by "mac:", "hw:", "gp:" or "fb:" followed by the login id or platform account. */
    private final Map<String, Account> accountsByLogin = new HashMap<>();
    private final Map<String, Map<String, String>> orders = new HashMap<>();
    /** "serverId/roleId" of every reported role, to its role name. */
    private final Map<String, String> roles = new HashMap<>();
    private final Map<String, String> termsByGame = new HashMap<>();
    private final Map<String, Integer> openTimes = new HashMap<>();
    private final Set<String> shareRewards = new HashSet<>();
    private HttpServer server;

    /**
     * Listens on the loopback address; port 0 picks a free port. Returns the port.
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** The value for the riversdk.server property, e.g. http://127.0.0.1:8080. */
    public String getUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        GameServerStub stub = new GameServerStub();
        stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Game-server stand-in at " + stub.getUrl() + " (start the app with -Driversdk.server="
                + stub.getUrl() + ")");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = parse(exchange.getRequestURI().getRawQuery());
        p.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> answer;
        synchronized (this) {
            answer = route(path, p, exchange.getRequestHeaders().getFirst("Host"));
        }
        byte[] body = (answer == null ? "no such path: " + path : new Gson().toJson(answer))
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer == null ? "text/plain" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> route(String path, Map<String, String> p, String host) {
        switch (path) {
            case "/direct_login/v2":
                if (!signed(p, "gpid+gameCode+timeStamp+SECRET")) return signError();
                return loginAnswer(account("mac:" + v(p, "loginId"), "guest"));
            case "/hw_login/v2":
                if (!signed(p, "appId+playerId+playerSign+loginId+gameCode+timeStamp+SECRET")) return signError();
                return loginAnswer(account("hw:" + v(p, "playerId"), "hw"));
            case "/google/v3":
                if (!signed(p, "code+gameCode+timeStamp+SECRET")) return signError();
                return platformLogin("gp", platformAccount("gp", v(p, "code")));
            case "/facebook/v3":
                if (!signed(p, "appId+businessToken+accessToken+gameCode+timeStamp+SECRET")) return signError();
                return platformLogin("fb", platformAccount("fb", v(p, "accessToken")));
            case "/bind_gp/v2":
                if (!signed(p, "loginAccount+code+gameCode+timeStamp+SECRET")) return signError();
                return bind(p, "gp", platformAccount("gp", v(p, "code")));
            case "/bind_fb/v2":
                if (!signed(p, "loginAccount+appId+accessToken+businessToken+gameCode+timeStamp+SECRET")) return signError();
                return bind(p, "fb", platformAccount("fb", v(p, "accessToken")));
            case "/unbind_gp/v2":
            case "/unbind_fb/v2":
                if (!signed(p, "loginAccount+bindAccount+gameCode+timeStamp+SECRET")) return signError();
                return unbind(p, path.substring(8, 10));
            case "/add_server":
                if (!signed(p, "loginName+timeStamp+SECRET")) return signError();
                return reportRole(p);
            case "/en/isMobileOpen2":
                // Its sign also covers the device and net type, which are not sent, so it cannot be
                // recomputed here. Third-party payment is open for a role that was reported.
                if (!roles.containsKey(v(p, "serverId") + "/" + v(p, "roleId"))) {
                    return fail("third-party payment is closed for this role");
                }
                return ok("third-party payment is open", data(p, "serverId", "roleId", "productId"));
            case "/en/google_play/submit":
                if (!signed(p, "SECRET+gameId+serverId+loginAccount+productId+cpOrderId+localMoney+localCurrency+timeStamp")) {
                    return signError();
                }
                if (!accountsByName.containsKey(v(p, "loginAccount"))) return fail("unknown account");
                Map<String, Object> order = data(p, "productId", "cpOrderId");
                order.put("orderId", issueOrder(p));
                return ok("order created", order);
            case "/en/google_play/callback":
                if (!signed(p, "SECRET+purchaseData+dataSignature+orderId+timeStamp")) return signError();
                return deliver(p);
            case "/en/hms/submit":
                if (!huaweiSigned(p)) return signError();
                if (!accountsByName.containsKey(v(p, "loginAccount"))) return fail("unknown account");
                return huaweiOrder(p);
            case "/get_config":
                if (!signed(p, "gameId+gameCode+timeStamp+SECRET")) return signError();
                Map<String, Object> config = new LinkedHashMap<>();
                // The terms are asked for until the game's terms were reported accepted ("1").
                config.put("ANDROID_TERMS_STATE", "1".equals(termsByGame.get(v(p, "gameId"))) ? 0 : 1);
                return ok("config", config);
            case "/terms_info":
                if (!signed(p, "gameId+gameCode+timeStamp+SECRET")) return signError();
                termsByGame.put(v(p, "gameId"), v(p, "terms"));
                return ok("terms recorded", data(p, "gameId", "terms"));
            case "/river_sdk/execute":
                return execute(p, host);
            case "/game_message/collect_token":
                if (v(p, "firebaseToken").isEmpty()) return fail("no firebase token");
                return ok("token collected", data(p, "userId", "firebaseToken"));
            case "/game_message/open_times":
                if (v(p, "SEND_ID").isEmpty()) return fail("no SEND_ID");
                Map<String, Object> opened = data(p, "SEND_ID");
                opened.put("times", openTimes.merge(v(p, "SEND_ID"), 1, Integer::sum));
                return ok("open recorded", opened);
            default:
                return null;
        }
    }

    private Account account(String loginKey, String prefix) {
        Account account = accountsByLogin.get(loginKey);
        if (account == null) {
            account = new Account(String.valueOf(1000 + accountsByName.size()), prefix);
            accountsByLogin.put(loginKey, account);
            accountsByName.put(account.loginAccount, account);
        }
        return account;
    }

    /** A platform login reaches the account that platform account is bound to, or a new one bound to it. */
    private Map<String, Object> platformLogin(String platform, String platformAccount) {
        Account account = account(platform + ":" + platformAccount, platform);
        account.binds.put(platform, platformAccount);
        return loginAnswer(account);
    }

    private Map<String, Object> loginAnswer(Account account) {
        account.loginToken = md5(UUID.randomUUID().toString());
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, Object> data = bindInfo(account);
        data.put("ID", account.id);
        data.put("LOGIN_ACCOUNT", account.loginAccount);
        data.put("GAME_TOKEN", md5(account.id + SDKConfig.GAMECODE + timeStamp + SDKConfig.SECRETKEY));
        data.put("LOGIN_TOKEN", account.loginToken);
        data.put("TIMESTAMP", timeStamp);
        data.put("SID", account.sid);
        return ok("login success", data);
    }

    private Map<String, Object> bindInfo(Account account) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (String platform : new String[] {"gp", "fb"}) {
            String bound = account.binds.getOrDefault(platform, "");
            String key = platform.toUpperCase();
            data.put("IS_BIND_" + key, bound.isEmpty() ? "0" : "1");
            data.put(key + "_ACCOUNT", bound);
            data.put(key + "_NAME", bound.isEmpty() ? "" : "player " + bound.substring(3, 9));
        }
        return data;
    }

    /** The account of loginAccount while loginToken is its latest login token, else null. */
    private Account session(Map<String, String> p) {
        Account account = accountsByName.get(v(p, "loginAccount"));
        return account != null && account.loginToken.equals(v(p, "loginToken")) ? account : null;
    }

    private Map<String, Object> bind(Map<String, String> p, String platform, String platformAccount) {
        Account account = session(p);
        if (account == null) return fail("login expired, please log in again");
        Account owner = accountsByLogin.get(platform + ":" + platformAccount);
        if (owner != null) return fail(owner == account ? "already bound" : "this account is bound to another user");
        if (account.binds.containsKey(platform)) return fail("already bound to another account");
        account.binds.put(platform, platformAccount);
        accountsByLogin.put(platform + ":" + platformAccount, account);
        return ok("bind success", bindInfo(account));
    }

    private Map<String, Object> unbind(Map<String, String> p, String platform) {
        Account account = session(p);
        if (account == null) return fail("login expired, please log in again");
        String bound = v(p, "bindAccount");
        if (bound.isEmpty() || !bound.equals(account.binds.get(platform))) return fail("this account is not bound");
        account.binds.remove(platform);
        accountsByLogin.remove(platform + ":" + bound);
        return ok("unbind success", bindInfo(account));
    }

    private Map<String, Object> reportRole(Map<String, String> p) {
        Account account = accountsByName.get(v(p, "loginName"));
        if (account == null) return fail("unknown account");
        account.sid = v(p, "gameServerId");
        roles.put(account.sid + "/" + v(p, "roleId"), v(p, "roleName"));
        return ok("role reported", data(p, "loginName", "gameServerId", "roleId", "roleName"));
    }

    private String issueOrder(Map<String, String> p) {
        String orderId = v(p, "gameCode") + System.currentTimeMillis() + orders.size();
        orders.put(orderId, new HashMap<>(p));
        return orderId;
    }

    /** Delivery is accepted only for an order this server issued, for the product it was issued for. */
    private Map<String, Object> deliver(Map<String, String> p) {
        Map<String, String> order = orders.get(v(p, "orderId"));
        if (order == null || !order.get("productId").equals(v(p, "productId"))) return fail("unknown order");
        boolean again = order.put("delivered", "1") != null;
        Map<String, Object> data = data(order, "productId", "cpOrderId", "serverId", "roleId");
        data.put("orderId", v(p, "orderId"));
        return ok(again ? "order already delivered" : "delivered", data);
    }

    private Map<String, Object> huaweiOrder(Map<String, String> p) {
        String requestId = issueOrder(p);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("requestId", requestId);
        data.put("merchantName", v(p, "gameCode"));
        data.put("extReserved", v(p, "cpOrderId"));
        data.put("sign", md5(v(p, "applicationID") + v(p, "merchantId") + requestId + v(p, "productId")
                + v(p, "localMoney") + v(p, "localCurrency") + SDKConfig.SECRETKEY));
        return ok("order created", data);
    }

    /** river_sdk/execute: the user-center address or the Facebook share reward, by action. */
    private Map<String, Object> execute(Map<String, String> p, String host) {
        switch (v(p, "action")) {
            case "get_sdk_param":
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("sdk_url", "http://" + host + "/user_center/" + v(p, "game_id"));
                return ok("success", data);
            case "fb_share":
                JsonObject params = JsonParser.parseString(v(p, "params")).getAsJsonObject();
                String user = params.has("user") ? params.get("user").getAsString() : "";
                String role = (params.has("sid") ? params.get("sid").getAsString() : "") + "/"
                        + (params.has("role_id") ? params.get("role_id").getAsString() : "");
                if (!accountsByName.containsKey(user)) return fail("unknown user");
                if (!roles.containsKey(role)) return fail("role not reported");
                if (!shareRewards.add(user + "@" + role)) return fail("share reward already received");
                Map<String, Object> reward = new LinkedHashMap<>();
                reward.put("user", user);
                reward.put("role", role);
                return ok("share reward sent", reward);
            default:
                return fail("unknown action: " + v(p, "action"));
        }
    }

    private static String platformAccount(String platform, String token) {
        return platform + "_" + md5(token).substring(0, 12);
    }

    /**
     * formula names the request fields joined in order; SECRET stands for SDKConfig.SECRETKEY.
     */
    private static boolean signed(Map<String, String> p, String formula) {
        StringBuilder text = new StringBuilder();
        for (String part : formula.split("\\+")) {
            text.append("SECRET".equals(part) ? SDKConfig.SECRETKEY : v(p, part));
        }
        return md5(text.toString()).equals(p.get("sign"));
    }

    /**
     * The hms/submit sign (PaySignUtil.getSignature): every other non-empty field as key=value,
     * sorted by key and joined with "&", followed by the secret.
     */
    private static boolean huaweiSigned(Map<String, String> p) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(p).entrySet()) {
            if (!"sign".equals(entry.getKey()) && !entry.getValue().isEmpty()) {
                text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return md5(text + SDKConfig.SECRETKEY).equals(p.get("sign"));
    }

    private static Map<String, Object> data(Map<String, String> p, String... keys) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (String key : keys) {
            data.put(key, v(p, key));
        }
        return data;
    }

    private static Map<String, Object> ok(String msg, Map<String, Object> data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", 1);
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> fail(String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", 0);
        answer.put("msg", msg);
        return answer;
    }

    private static Map<String, Object> signError() {
        return fail("sign error");
    }

    private static String v(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
