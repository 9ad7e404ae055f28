/* Stand-in for the game's server (account center, fusion login, orders, role reports) for the tests
 * and the start commands: the JDK's HTTP server on 127.0.0.1, all state in memory. */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests are {"content": base64 public-key RSA of the JSON params}; answers are {"content": base64
 * private-key RSA of {"code","msg","data"}} in 117-byte blocks, except /report/role, answered in
 * plain JSON. A refusal has a non-zero code and a message. Tests use the public static members.
 */
public class GameServer {
    public static final int PORT = 28461;
    /** SSPSDK's default sdkTypeId, the mother package's: only its orders get a pay page. */
    public static final int MOTHER_SDK_ID = 1002;
    /** PKCS#8; its public half is PUBLIC_KEY in the apps' dev info. */
    private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgHPViUFUWEPeqGxiI9OudfgUo//f7/UIEhZPHRLa8c5ZseopAkqVkJvj5asciEoJOd1XEL2PMQ09PdcNExl67pGV1INAkNT7UIvHENSJFFnDadinHrQjztjQgRriOToYVWnB3zPWexsmtpbSPlYnpCJ/dy4jBehWQ4Y/aGqu1VWm7RsWZwUKrPPVNEQbBTahUbAUrSBAO8QXcjeG1Rrs7386Wrzj1JETRPF3pFt+NnLbIjMtohp7/Ev9gQaK/2g0KsVto8/UOKNbqKJaWUfUzYwcgU74QPhJJn9wxgfHREmWI9soXIomuYChAZbZg5yklLCRYCWykucgQew1ogJcsyqMUbXbhE6HN3NpE/xEXAAWD1nP0VeUeCgKbrfelJbNnMvPJ6hkd7xPfmVPdeePoA+/d+1ku/8E5meL9KcwYzXhvR0PQktz0qmtPrfHMCzea5JYSUMMqSxalpZiXiOcjY2xYGFQdJwQEXpVaLPyYdNhwMDPFKnIzcl2ghY6qouloa3fa6OvFYf2SZY1SOG7lYf7UjTYbUmrSJ6iE4dKD+b7GRjy8BbzuELaqgX56iEuWBOtt7y9EVj09uGhE3x9qEu14IRCC9w6moUbzcXXgo/u/Mp6shRFfVGiswFnj6abMdseNI4JiE6aMFWh2CUZdCORhZsTZPYjOjhaFuxz29iayNcYCB3GwpXETCFTnKRUG5kfcZxB6AaCHHQED+2ZzdChFJ1MxszYN5S7avkjAxiZtqz9MGNnAnGiiWDW7OAvUy/mtGlq3T7hnQ0LAei3rJ/FmRyBvnuRT6Ict4=";

    // Settings; reset() restores these defaults.
    public static double version;
    public static int isOpenedVerify, antiAddicationMode, isHoliday;
    public static String aliPhoneAuthKey, customerQQ, customerTEL, wxOfficeNo;
    public static String[] areaCodes;

    static class User {
        long id;
        String name, password = "", token, areaCode = "", phone = "", idCard, third;
    }

    static class Refused extends Exception {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final Random random = new SecureRandom();
    /**
     * Every collection here is kept only in memory, so a restart of the process or a call to
     * reset() loses all accounts, codes, logins, orders and reports, which a live server would
     * keep.
     */
    private static final Map<String, String> codes = new HashMap<>();
    private static final List<User> users = new ArrayList<>();
    private static final Map<String, User> ftokens = new HashMap<>();
    private static final Set<String> channelFtokens = new HashSet<>();
    private static final Map<String, JSONObject> orders = new HashMap<>();
    private static final Set<String> paid = new HashSet<>();
    private static final List<JSONObject> roleReports = new ArrayList<>();
    private static HttpServer server;
    private static PrivateKey key;

    static {
        reset();
    }

    /** Starts the server on 127.0.0.1:port once per class loader; later calls do nothing. */
    public static synchronized void start(int port) throws Exception {
        if (server != null) return;
        key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", GameServer::handle);
        server.start();
    }

    /** Forgets accounts, SMS codes, orders and role reports and restores the default settings. */
    public static synchronized void reset() {
        version = 2;
        isOpenedVerify = 1;
        antiAddicationMode = 1;
        isHoliday = 0;
        aliPhoneAuthKey = "stand-in-auth-key";
        customerQQ = "800012345";
        customerTEL = "4001234567";
        wxOfficeNo = "game_service";
        areaCodes = new String[]{"中国+86", "中国香港+852", "中国澳门+853", "中国台湾+886"};
        codes.clear();
        users.clear();
        ftokens.clear();
        channelFtokens.clear();
        orders.clear();
        paid.clear();
        roleReports.clear();
    }

    /** The unused code last sent by SMS to this number with this area code, or null. */
    public static synchronized String smsCode(int areaCode, String phone) {
        return codes.get(areaCode + "-" + phone);
    }

    public static String smsCode(String phone) {
        return smsCode(86, phone);
    }

    /** Pays an order; false when there is no such order. */
    public static synchronized boolean pay(String orderNo) {
        if (!orders.containsKey(orderNo)) return false;
        paid.add(orderNo);
        return true;
    }

    /** The newest order: its create params plus orderNo and userId; null when none. */
    public static synchronized JSONObject lastOrder() {
        return orders.get(orderNo(orders.size()));
    }

    /** The params of every /report/role request, oldest first. */
    public static synchronized List<JSONObject> roleReports() {
        return new ArrayList<>(roleReports);
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getQuery();
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        String body = null;
        int status = 200;
        try {
            if (path.startsWith("/page/")) {
                body = page(path, query == null ? "" : query.substring(query.indexOf('=') + 1));
            } else {
                JSONObject answer = new JSONObject();
                try {
                    JSONObject data = data(path, new JSONObject(decrypt(new JSONObject(read(ex.getRequestBody())).getString("content"))), base);
                    answer = data == null ? null : answer.put("code", 0).put("msg", "").put("data", data);
                } catch (Refused r) {
                    answer.put("code", r.code).put("msg", r.getMessage());
                }
                if (answer != null) body = path.equals("/report/role") ? answer.toString() : new JSONObject().put("content", encrypt(answer.toString())).toString();
            }
        } catch (Exception e) {
            status = 400;
            body = String.valueOf(e);
        }
        if (body == null) {
            status = 404;
            body = "not found";
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (path.startsWith("/page/") ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static JSONObject data(String path, JSONObject req, String base) throws Exception {
        switch (path) {
            case "/user/s/init":
                return new JSONObject().put("customerQQ", customerQQ).put("customerTEL", customerTEL).put("wxOfficeNo", wxOfficeNo)
                        .put("aliPhoneAuthKey", aliPhoneAuthKey).put("areaCode", new JSONArray(Arrays.asList(areaCodes)));
            case "/user/s/u/sendVCode": {
                String phone = req.optString("phone"), code = String.format("%06d", random.nextInt(1000000));
                if (phone.isEmpty()) throw new Refused(1, "请输入手机号");
                codes.put(req.optString("areaCode") + "-" + phone, code);
                // The code is only printed to standard output, with its area code, number and
                // request type, and no message reaches the phone. A test reads it back through
                // smsCode, and the first vcodeLogin or bindPhone that matches it removes it.
                System.out.println("[SMS +" + req.optString("areaCode") + " " + phone + "] 验证码 " + code + " (type " + req.optInt("type") + ")");
                return new JSONObject();
            }
            case "/user/s/u/isRegistered":
                checkCode(req, false);
                return new JSONObject().put("isRegistered", byPhone(req) == null ? 0 : 1)
                        .put("userProtocol", "<h3>用户协议</h3><p>注册即表示同意本协议。</p>");
            case "/user/s/u/vcodeLogin": {
                checkCode(req, true);
                User u = byPhone(req);
                if (u == null) {
                    u = newUser(req.optString("phone"), null);
                    u.areaCode = req.optString("areaCode");
                    u.phone = req.optString("phone");
                }
                return login(u, base);
            }
            case "/user/s/u/login": {
                final String name = req.optString("uname"), password = req.optString("password");
                if (name.isEmpty() || password.isEmpty()) throw new Refused(1, "请输入账号和密码");
                User u = find(x -> name.equals(x.name));
                if (u == null) {
                    u = newUser(name, null);
                    u.password = password;
                } else if (!password.equals(u.password)) {
                    throw new Refused(1, "账号或密码错误");
                }
                return login(u, base);
            }
            case "/user/s/u/tokenLogin":
                return login(byToken(req), base);
            case "/user/s/u/thirdTokenLogin":
                // The same one-key token always names the same account.
                if (req.optString("token").isEmpty()) throw new Refused(1, "一键登录失败");
                return login(newUser("u" + (10001 + users.size()), "third:" + req.optInt("type") + ":" + req.optString("token")), base);
            case "/user/s/u/bindPhone": {
                User u = byToken(req), other = byPhone(req);
                if (other != null && other != u) throw new Refused(1, "该手机号已绑定其他账号");
                checkCode(req, true);
                u.areaCode = req.optString("areaCode");
                u.phone = req.optString("phone");
                return new JSONObject().put("phone", u.phone);
            }
            case "/user/s/u/idVerify": {
                User u = byToken(req);
                String idCard = req.optString("idCard");
                if (req.optString("realName").trim().isEmpty()) throw new Refused(1, "请输入真实姓名");
                int age = idCard.matches("\\d{17}[\\dXx]") ? age(idCard) : -1;
                if (age < 0) throw new Refused(1, "身份证号码有误");
                u.idCard = idCard;
                return new JSONObject().put("age", age).put("antiAddicationMode", antiAddicationMode).put("isHoliday", isHoliday);
            }
            case "/fusion-user/fusion/init":
                return new JSONObject().put("version", version);
            case "/fusion-user/fusion/user/login": {
                // channelInfo is a center token, or a channel's {"uid","token","channel"}.
                final String info = req.optString("channelInfo");
                boolean channel = info.trim().startsWith("{");
                JSONObject data = new JSONObject();
                User u;
                if (channel) {
                    JSONObject ch = new JSONObject(info);
                    // Only the presence of uid and token is checked, and nothing is verified with
                    // the channel. Any such pair logs in and maps to one account per channel and
                    // uid, because newUser finds an existing account by its third-party key.
                    if (ch.optString("uid").isEmpty() || ch.optString("token").isEmpty()) throw new Refused(1, "渠道登录校验失败");
                    u = newUser("ch" + ch.optString("uid"), "channel:" + ch.optString("channel") + ":" + ch.optString("uid"));
                    data.put("suserId", u.id).put("stoken", u.token).put("sname", u.name);
                } else if ((u = find(x -> x.token.equals(info))) == null) {
                    throw new Refused(1, "登录校验失败");
                }
                String ftoken = token("f");
                ftokens.put(ftoken, u);
                if (channel) channelFtokens.add(ftoken);
                return data.put("ftoken", ftoken);
            }
            case "/report/role":
                roleReports.add(req);
                System.out.println("[role report] " + req);
                return new JSONObject();
            case "/fusion-order/fusion/order/create": {
                String ftoken = req.optString("ftoken"), orderNo = orderNo(orders.size() + 1);
                User u = ftokens.get(ftoken);
                if (u == null) throw new Refused(1, "登录已失效，请重新登录");
                // A channel login's real-name is the channel's; a center account needs its own.
                if (isOpenedVerify != 0 && u.idCard == null && !channelFtokens.contains(ftoken)) throw new Refused(2, "请先完成实名认证");
                orders.put(orderNo, new JSONObject(req.toString()).put("orderNo", orderNo).put("userId", u.id));
                JSONObject data = new JSONObject().put("orderNo", orderNo);
                if (req.optInt("sdkTypeId") == MOTHER_SDK_ID) data.put("orderUrl", base + "/page/pay?orderNo=" + orderNo);
                return data;
            }
            case "/fusion-order/fusion/order/check":
            case "/fusion-order/fusion/order/notify": {
                JSONObject order = orders.get(req.optString("orderNo"));
                User u = ftokens.get(req.optString("ftoken"));
                if (order == null || u == null || order.optLong("userId") != u.id) throw new Refused(1, "订单不存在");
                if (req.has("channelInfo")) order.put("notifyChannelInfo", req.optString("channelInfo"));
                if (!paid.contains(order.optString("orderNo"))) throw new Refused(1, "订单未支付");
                return new JSONObject().put("orderNo", order.optString("orderNo")).put("amount", order.optInt("amount"));
            }
            default:
                return null;
        }
    }

    private static JSONObject login(User u, String base) throws Exception {
        return new JSONObject().put("userId", u.id).put("token", u.token).put("userName", u.name)
                .put("age", u.idCard == null ? 0 : age(u.idCard)).put("phone", u.phone).put("band", u.phone.isEmpty() ? 1 : 0)
                .put("floatInfo", new JSONObject().put("account", base + "/page/account?token=" + u.token).put("customer", base + "/page/customer"))
                .put("antiAddiction", new JSONObject().put("isOpenedVerify", isOpenedVerify)
                        .put("antiAddicationMode", antiAddicationMode).put("isHoliday", isHoliday));
    }

    /** HTML pages: pay (wallet links), account and customer service. */
    private static String page(String path, final String arg) {
        String body = null;
        if (path.equals("/page/pay")) {
            JSONObject o = orders.get(arg);
            body = o == null ? "订单不存在" : o.optString("productName") + " " + o.optInt("amount") / 100.0 + " 元"
                    + "<p><a href=\"weixin://wxpay/bizpayurl?orderNo=" + arg + "\">微信支付</a></p>"
                    + "<p><a href=\"alipays://platformapi/startapp?orderNo=" + arg + "\">支付宝支付</a></p>";
        } else if (path.equals("/page/account")) {
            User u = find(x -> x.token.equals(arg));
            body = u == null ? "未登录" : u.name + " (" + u.id + ")<p>手机：" + u.phone + "</p><p>实名：" + (u.idCard != null) + "</p>";
        } else if (path.equals("/page/customer")) {
            body = "QQ：" + customerQQ + "<p>电话：" + customerTEL + "</p><p>微信：" + wxOfficeNo + "</p>";
        }
        return body == null ? null : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
    }

    private static void checkCode(JSONObject req, boolean use) throws Refused {
        String key = req.optString("areaCode") + "-" + req.optString("phone");
        if (!req.optString("vcode").equals(codes.get(key))) throw new Refused(1, "验证码错误");
        if (use) codes.remove(key);
    }

    private static User byPhone(JSONObject req) {
        final String area = req.optString("areaCode"), phone = req.optString("phone");
        return phone.isEmpty() ? null : find(x -> area.equals(x.areaCode) && phone.equals(x.phone));
    }

    private static User byToken(JSONObject req) throws Refused {
        final String token = req.optString("token");
        User u = find(x -> x.token.equals(token));
        if (u == null) throw new Refused(1, "登录已失效，请重新登录");
        return u;
    }

    private static User find(Predicate<User> p) {
        for (User u : users) {
            if (p.test(u)) return u;
        }
        return null;
    }

    /** The account for a third-party key if one exists, else a new one with a free name. */
    private static User newUser(final String name, final String third) {
        User u = third == null ? null : find(x -> third.equals(x.third));
        if (u != null) return u;
        u = new User();
        u.id = 10001 + users.size();
        u.name = find(x -> x.name.equals(name)) == null ? name : name + u.id;
        u.token = token("t");
        u.third = third;
        users.add(u);
        return u;
    }

    /** Full years since the birth date in an 18-digit ID number; -1 for a bad or future date. */
    private static int age(String idCard) {
        try {
            LocalDate birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? -1 : Period.between(birth, LocalDate.now()).getYears();
        } catch (Exception e) {
            return -1;
        }
    }

    private static String orderNo(int n) {
        return "SS" + (100000 + n);
    }

    private static String token(String prefix) {
        return prefix + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String decrypt(String content) throws Exception {
        return new String(rsa(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(content), 128), StandardCharsets.UTF_8);
    }

    private static String encrypt(String json) throws Exception {
        return Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, json.getBytes(StandardCharsets.UTF_8), 117));
    }

    private static byte[] rsa(int mode, byte[] in, int block) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < in.length; off += block) out.write(cipher.doFinal(in, off, Math.min(block, in.length - off)));
        return out.toByteArray();
    }
}
