// Stand-in for the SDK backend (the sign-in and billing service, which can't be had here): a small
// HTTP server on this machine that answers every SdkService path and the H5 pages the SDK opens,
// computed from what it is sent. Accounts, tokens and records live in memory.
package com.torsatro.qcfx.stub;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubBackend {
    /** the port that assets/qcfx_domain.json names */
    public static final int PORT = 8765;
    /** the one game registered here: assets/qcfx_config.json's appId */
    public static final String APP_ID = "20001";
    /** what the cashier page reports when it closes: unpaid unless a test's own call sets it */
    public static volatile boolean paid;

    public static final Map<String, User> users = new ConcurrentHashMap<>();
    public static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    public static final List<Map<String, String>> orders = new CopyOnWriteArrayList<>();
    public static final List<Map<String, String>> roleReports = new CopyOnWriteArrayList<>();
    public static final List<Map<String, String>> realNameUploads = new CopyOnWriteArrayList<>();
    /** the device_info header of the latest request */
    public static volatile String deviceInfo;
    private static HttpServer server;

    public static class User {
        public String userId;
        public String account;
        public String password;
        public String token;
        public boolean real;
        public boolean adult;
    }

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            server.createContext("/", StubBackend::handle);
            server.start();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = form(read(exchange.getRequestBody()));
        String type = "text/html";
        String body;
        if (path.startsWith("/pages/")) {
            body = page(path.substring(path.lastIndexOf('/') + 1));
        } else {
            deviceInfo = exchange.getRequestHeaders().getFirst("device_info");
            type = "application/json";
            body = new Gson().toJson(answer(path, params));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(body.isEmpty() ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, Object> answer(String path, Map<String, String> p) {
        String platform = deviceInfo == null ? "qc"
                : JsonParser.parseString(deviceInfo).getAsJsonObject().get("sdk_platform").getAsString();
        User user = users.get(p.getOrDefault("user_id", ""));
        boolean signedIn = user != null && user.token.equals(p.get("token"));
        switch (path) {
            case "/v1/issue/init":
                if (!APP_ID.equals(p.get("app_id"))) {
                    return result(404, "游戏不存在：" + p.get("app_id"), null);
                }
                return ok(map("login_mode", "qc".equals(platform) ? 2 : 1, "cert_mode", 1));
            case "/v1/sdk/sdkAccountLogin":
                user = find(p.get("account"));
                if (user == null) {
                    user = create(p.get("account"));
                    user.password = p.get("password");
                } else if (!user.password.equals(p.get("password"))) {
                    return result(1001, "账号或密码错误", null);
                }
                return login(user);
            case "/v1/sdk/sendSms":
                if (!p.getOrDefault("phone", "").matches("1\\d{10}")) {
                    return result(1002, "手机号格式错误", null);
                }
                String code = String.format("%06d", new SecureRandom().nextInt(1000000));
                smsCodes.put(p.get("phone"), code);
                // In this stub the code is only printed to standard output. A real SMS service
                // would send it to the phone as a text message, and nothing is sent here.
                System.out.println("stand-in backend: SMS code for " + p.get("phone") + " is " + code);
                return ok(null);
            case "/v1/sdk/sdkQuickLogin":
                if (p.get("phone_code") == null || !p.get("phone_code").equals(smsCodes.remove(p.get("phone")))) {
                    return result(1003, "验证码错误", null);
                }
                user = find(p.get("phone"));
                return login(user != null ? user : create(p.get("phone")));
            case "/v1/sdk/autoLogin":
                return signedIn ? login(user) : result(401, "登录已失效，请重新登录", null);
            case "/v1/sdk/userRealName":
                if (!signedIn) {
                    return result(401, "登录已失效，请重新登录", null);
                }
                String id = p.getOrDefault("identify", "");
                LocalDate birth = null;
                try {
                    if (id.matches("\\d{17}[\\dXx]")) {
                        birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
                    }
                } catch (DateTimeParseException e) {
                    birth = null;
                }
                if (birth == null || p.getOrDefault("real_name", "").isEmpty()) {
                    return result(1004, "姓名或身份证号错误", null);
                }
                user.real = true;
                user.adult = Period.between(birth, LocalDate.now()).getYears() >= 18;
                return ok(map("is_age", user.adult));
            case "/v1/issue/userUploadRealName":
                realNameUploads.add(p);
                return ok(map());
            case "/v2/issue/createOrder":
                if (!signedIn) {
                    return result(401, "登录已失效，请重新登录", null);
                }
                if (!(Double.parseDouble(p.getOrDefault("order_money", "0")) > 0)) {
                    return result(1005, "订单金额错误", null);
                }
                p.put("order_number", "QC" + (100001 + orders.size()));
                orders.add(p);
                return ok(map("order_number", p.get("order_number"), "order_money", p.get("order_money"),
                        "cp_order_number", p.get("cp_order_number"), "recharge_type", "qc".equals(platform) ? 2 : 1));
            case "/v1/issue/uploadRole":
                if (!signedIn) {
                    return result(401, "登录已失效，请重新登录", null);
                }
                if (p.getOrDefault("cp_role_id", "").isEmpty()) {
                    return result(1006, "角色信息不完整", null);
                }
                roleReports.add(p);
                return ok(map("cp_role_id", p.get("cp_role_id"), "upload_type", p.get("upload_type")));
            case "/v1/issue/platformSdkLogin":
                String account = platform + ":" + JsonParser.parseString(p.get("platform_data"))
                        .getAsJsonObject().get("uid").getAsString();
                user = find(account);
                if (user == null) {
                    user = create(account);
                    user.real = true;
                    user.adult = true;
                }
                return login(user);
            default:
                return result(404, "接口不存在：" + path, null);
        }
    }

    private static String page(String name) {
        switch (name) {
            case "qc_privacy":
                return "<h1>隐私政策</h1>";
            case "qc_services":
                return "<h1>用户协议</h1>";
            case "qc_customer_service":
                return "<h1>客服</h1><button onclick=\"android.closeCustomerServiceWindow()\">关闭</button>";
            case "qc_pay":
                // This cashier page takes no payment. Its close button reports whatever paid held
                // when the page was served.
                return "<h1>收银台</h1><button onclick=\"android.closePaymentWindow(" + paid + ")\">关闭</button>";
            default:
                return "";
        }
    }

    private static User find(String account) {
        for (User user : users.values()) {
            if (user.account.equals(account)) {
                return user;
            }
        }
        return null;
    }

    private static synchronized User create(String account) {
        User user = new User();
        user.userId = String.valueOf(10001 + users.size());
        user.account = account;
        users.put(user.userId, user);
        return user;
    }

    private static Map<String, Object> login(User user) {
        user.token = UUID.randomUUID().toString().replace("-", "");
        return ok(map("token", user.token, "user_id", user.userId, "is_real", user.real, "is_age", user.adult));
    }

    private static Map<String, Object> ok(Object data) {
        return result(200, "success", data);
    }

    private static Map<String, Object> result(int code, String msg, Object data) {
        return map("code", code, "msg", msg, "data", data);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
