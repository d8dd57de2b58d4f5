/*
 * Stand-in for the passport native library and its passport server (outside code that can't
 * be had here). It keeps the server's data in app-private storage and answers each request
 * the way the library does: asynchronously, by the broadcast "com.norlavex.support.RECEIVER"
 * with the int extra "state" (1: the server answered; 2: no server known yet, because the SDK
 * profile was never requested), after which the getters hold that answer. Answers go out one
 * at a time, in request order: the next is sent once the previous one's broadcast has been
 * handled on the main looper.
 *
 * - Accounts, tokens, verify codes and pay orders: getFilesDir()/passport_server.json.
 * - Verify codes, and the new password a reset makes, are "sent" to the address by writing
 *   them to getFilesDir()/passport_outbox.prop (java.util.Properties: key = the mail, mobile
 *   or account as typed, value = the last code or password sent to it). Codes are random,
 *   six digits, one use each.
 * - The passport host is a loopback HTTP server this class starts on an ephemeral port; it
 *   serves /agreement.txt, /policy.txt, /portal and /pay?order=ID.
 * - Billing answers unpaid: orders are made and stay unpaid; a card is never accepted.
 */
package com.norlavex.platform.natives;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.norlavex.platform.components.AGPLogger;
import com.norlavex.socialization.ChannelIdentity;
import com.norlavex.support.base.Action;
import com.norlavex.support.components.EglsBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Properties;

public class AGPNativeHelper {

    private static final String RECEIVER = "com.norlavex.support.RECEIVER";
    private static final SecureRandom random = new SecureRandom();

    /** One answer of the passport: what the getters return while it is being handled. */
    private static class Answer {
        int state = 1;
        int request = -1;
        int response = -1;
        String message = "";
        String payResult = "";
        String accountExt = "";
        String token = "";
        String accountId = "";
        String account = "";
        String mobile = "";
        String mail = "";
    }

    private static final LinkedList<Answer> queue = new LinkedList<>();
    private static Answer current = new Answer();
    private static boolean inFlight = false;
    private static int sentCount = 0;
    private static Context appContext = null;
    private static boolean profileLoaded = false;
    private static String subgame = "", roleId = "", level = "", vipLevel = "";

    private static ServerSocket httpServer = null;
    private static String httpHost = "";

    // ---------------------------------------------------------------- delivery

    private static Context context() {
        if (EglsBase.gameActivity == null) {
            return null;
        }
        Context c = EglsBase.gameActivity.getApplicationContext();
        if (c != appContext) {
            // A new application (process) starts from nothing but the stored data.
            appContext = c;
            queue.clear();
            current = new Answer();
            inFlight = false;
            profileLoaded = false;
            subgame = roleId = level = vipLevel = "";
        }
        return c;
    }

    private static Answer answer(Action.Request request) {
        return answer(request.ordinal());
    }

    private static Answer answer(int request) {
        Answer a = new Answer();
        a.request = request;
        if (!profileLoaded) {
            a.state = 2;
            a.message = "No passport server known yet";
        }
        return a;
    }

    /**
     * The answer a request will get, or null when it is not carried out: with no game activity
     * there is nobody to answer; while no passport server is known it is answered at once,
     * unexecuted.
     */
    private static Answer accept(Action.Request request) {
        return accept(request.ordinal());
    }

    private static Answer accept(int request) {
        if (context() == null) {
            return null;
        }
        Answer a = answer(request);
        if (a.state == 2) {
            send(a, null, null);
            return null;
        }
        return a;
    }

    private static synchronized void send(Answer a, Action.Response response, String message) {
        if (a.state == 1) {
            a.response = response.ordinal();
            a.message = message;
        }
        Context c = context();
        if (c == null) {
            AGPLogger.log("AGPNativeHelper -> no game activity, answer dropped: " + a.request);
            return;
        }
        queue.add(a);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliverNext();
            }
        });
    }

    /**
     * Sends the next answer. Its broadcast is delivered on the main looper, and the answer after
     * it goes from a task posted behind that delivery, so the getters hold each answer until its
     * handler has returned.
     */
    private static synchronized void deliverNext() {
        if (inFlight || queue.isEmpty() || appContext == null) {
            return;
        }
        current = queue.poll();
        inFlight = true;
        final int sent = ++sentCount;
        AGPLogger.log("AGPNativeHelper -> answer(" + current.state + "," + current.request + "," + current.response + ")");
        Intent intent = new Intent(RECEIVER);
        intent.setPackage(appContext.getPackageName());
        intent.putExtra("state", current.state);
        appContext.sendBroadcast(intent);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (AGPNativeHelper.class) {
                    if (sent == sentCount && inFlight) {
                        inFlight = false;
                        deliverNext();
                    }
                }
            }
        });
    }

    // ---------------------------------------------------------------- server data

    private static File file(String name) {
        return new File(appContext.getFilesDir(), name);
    }

    private static JSONObject load() {
        File f = file("passport_server.json");
        try {
            if (f.exists()) {
                byte[] bytes = new byte[(int) f.length()];
                FileInputStream in = new FileInputStream(f);
                try {
                    int n = 0;
                    while (n < bytes.length) {
                        int r = in.read(bytes, n, bytes.length - n);
                        if (r < 0) {
                            break;
                        }
                        n += r;
                    }
                } finally {
                    in.close();
                }
                return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            }
            JSONObject db = new JSONObject();
            db.put("nextUid", 10000001);
            db.put("nextOrder", 1);
            db.put("session", "");
            db.put("accounts", new JSONArray());
            db.put("codes", new JSONObject());
            db.put("orders", new JSONArray());
            return db;
        } catch (Exception e) {
            throw new IllegalStateException("passport data unreadable: " + f, e);
        }
    }

    private static void save(JSONObject db) {
        write(file("passport_server.json"), db.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void write(File f, byte[] bytes) {
        try {
            FileOutputStream out = new FileOutputStream(f);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("passport data unwritable: " + f, e);
        }
    }

    /** Sends a code or a new password to an address: the outbox file a test reads. */
    private static void deliverToAddress(String address, String text) {
        Properties outbox = new Properties();
        File f = file("passport_outbox.prop");
        try {
            if (f.exists()) {
                FileInputStream in = new FileInputStream(f);
                try {
                    outbox.load(in);
                } finally {
                    in.close();
                }
            }
            outbox.setProperty(address, text);
            FileOutputStream out = new FileOutputStream(f);
            try {
                outbox.store(out, "what the passport sent to each address");
            } finally {
                out.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("passport outbox unwritable", e);
        }
    }

    private static String str(JSONObject o, String key) {
        return o == null ? "" : o.optString(key, "");
    }

    private static JSONObject findBy(JSONObject db, String field, String value) throws JSONException {
        if (value == null || value.length() == 0) {
            return null;
        }
        JSONArray accounts = db.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if (value.equalsIgnoreCase(a.optString(field, ""))) {
                return a;
            }
        }
        return null;
    }

    /** An account signs in by its account name, its mail or its mobile. */
    private static JSONObject findLogin(JSONObject db, String name) throws JSONException {
        JSONObject a = findBy(db, "account", name);
        if (a == null) {
            a = findBy(db, "mail", name);
        }
        if (a == null) {
            a = findBy(db, "mobile", name);
        }
        return a;
    }

    private static JSONObject session(JSONObject db) throws JSONException {
        return findBy(db, "uid", db.optString("session", ""));
    }

    private static JSONObject newAccount(JSONObject db, String accountPrefix) throws JSONException {
        int uid = db.getInt("nextUid");
        db.put("nextUid", uid + 1);
        JSONObject a = new JSONObject();
        a.put("uid", "" + uid);
        a.put("account", accountPrefix == null ? "" : accountPrefix + uid);
        db.getJSONArray("accounts").put(a);
        return a;
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static String passwordHash(String account, String password) {
        return ChannelIdentity.hash("password|" + account + "|" + password);
    }

    private static boolean passwordMatches(JSONObject a, String password) {
        String stored = a.optString("password", "");
        return stored.length() > 0 && stored.equals(passwordHash(a.optString("uid"), password));
    }

    private static void setPassword(JSONObject a, String password) throws JSONException {
        a.put("password", passwordHash(a.optString("uid"), password));
    }

    /** Signs the account in: a new token, the session, and the answer's login getters. */
    private static void signIn(JSONObject db, JSONObject a, Answer answer) throws JSONException {
        a.put("token", randomHex(16));
        db.put("session", a.getString("uid"));
        fill(a, answer);
    }

    private static void fill(JSONObject a, Answer answer) {
        answer.token = str(a, "token");
        answer.accountId = str(a, "uid");
        answer.account = str(a, "account");
        answer.mobile = str(a, "mobile");
        answer.mail = str(a, "mail");
    }

    private static String newCode(JSONObject db, String purpose, String address) throws JSONException {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        db.getJSONObject("codes").put(purpose + ":" + address.toLowerCase(Locale.US), code);
        deliverToAddress(address, code);
        return code;
    }

    /** True, and the code used up, when it is the one last sent to the address for the purpose. */
    private static boolean useCode(JSONObject db, String purpose, String address, String code) {
        JSONObject codes = db.optJSONObject("codes");
        String key = purpose + ":" + (address == null ? "" : address.toLowerCase(Locale.US));
        if (codes == null || code == null || code.length() == 0 || !code.equals(codes.optString(key, null))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    private static String channelOf(int request) {
        if (request == Action.Request.LOGIN_THIRD_GOOGLE.ordinal() || request == Action.Request.BIND_THIRD_GOOGLE.ordinal()) {
            return "Google";
        } else if (request == Action.Request.LOGIN_THIRD_FACEBOOK.ordinal() || request == Action.Request.BIND_THIRD_FACEBOOK.ordinal()) {
            return "Facebook";
        } else if (request == Action.Request.LOGIN_THIRD_WE_CHAT.ordinal() || request == Action.Request.BIND_THIRD_WE_CHAT.ordinal()) {
            return "WeChat";
        } else if (request == Action.Request.LOGIN_THIRD_QQ.ordinal() || request == Action.Request.BIND_THIRD_QQ.ordinal()) {
            return "QQ";
        }
        return null;
    }

    private static int parseRequest(String action) {
        try {
            return Integer.parseInt(action);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---------------------------------------------------------------- HTTP (passport host)

    private static synchronized String startHttpServer() {
        if (httpServer == null) {
            try {
                httpServer = new ServerSocket(0, 16, InetAddress.getLoopbackAddress());
                httpHost = httpServer.getInetAddress().getHostAddress() + ":" + httpServer.getLocalPort();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(httpServer);
                    }
                }, "passport-http");
                t.setDaemon(true);
                t.start();
            } catch (Exception e) {
                AGPLogger.log("AGPNativeHelper -> passport host failed: " + e);
                httpServer = null;
                httpHost = "";
            }
        }
        return httpHost;
    }

    private static void serve(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    String line = in.readLine();
                    String path = line == null ? "" : line.split(" ").length > 1 ? line.split(" ")[1] : "";
                    while ((line = in.readLine()) != null && line.length() > 0) {
                        // request headers are not needed
                    }
                    String body = page(path);
                    byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
                    String head = "HTTP/1.1 " + (body == null ? "404 Not Found" : "200 OK") + "\r\n"
                            + "Content-Type: " + (path.endsWith(".txt") ? "text/plain" : "text/html") + "; charset=utf-8\r\n"
                            + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n";
                    OutputStream out = socket.getOutputStream();
                    out.write(head.getBytes(StandardCharsets.UTF_8));
                    out.write(bytes);
                    out.flush();
                } finally {
                    socket.close();
                }
            } catch (Exception e) {
                AGPLogger.log("AGPNativeHelper -> passport host: " + e);
            }
        }
    }

    private static String page(String path) {
        if (path.equals("/agreement.txt")) {
            return "Terms of service\n\n1. The account is yours; keep its password to yourself.\n"
                    + "2. Purchases are made through the store of your device.\n"
                    + "3. Breaking these terms may close the account.";
        } else if (path.equals("/policy.txt")) {
            return "Privacy policy\n\nWe keep your account name, mail or mobile, and the ids of the "
                    + "sign-in channels you bind, only to sign you in.";
        } else if (path.equals("/portal")) {
            return "<html><body><h1>Game center</h1><p>News and events of the game.</p></body></html>";
        } else if (path.startsWith("/pay?order=")) {
            return "<html><body><h1>Payment</h1><p>Order " + path.substring("/pay?order=".length())
                    + " is unpaid: no billing service is reachable.</p></body></html>";
        }
        return null;
    }

    // ---------------------------------------------------------------- requests

    public static void requestEglsSdkProfile(String platformServer) {
        Context c = context();
        if (c == null) {
            return;
        }
        AGPLogger.log("AGPNativeHelper -> requestEglsSdkProfile(" + platformServer + ")");
        String host = startHttpServer();
        profileLoaded = host.length() > 0;
        Answer a = answer(Action.Request.REQUEST_POLICY);
        if (profileLoaded) {
            send(a, Action.Response.SUCCESS, "");
        } else {
            a.state = 1;
            send(a, Action.Response.FAIL, "The passport server can't be reached");
        }
    }

    public static void requestEglsSdkActivity(String activity) {
        if (context() == null) {
            return;
        }
        send(answer(Action.Request.SDK_ACTIVITY), Action.Response.SUCCESS, "No events running");
    }

    public static void requestEglsGuestLogin(String guestId) {
        Answer a = accept(Action.Request.LOGIN_QUICK);
        if (a == null) {
            return;
        }
        try {
            JSONObject db = load();
            JSONObject account = findBy(db, "guestId", guestId);
            if (guestId == null || guestId.length() == 0) {
                send(a, Action.Response.LOGIN_FAIL, "No guest id");
                return;
            }
            if (account != null && account.optBoolean("guestBound", false)) {
                send(a, Action.Response.LOGIN_FAIL, "This guest account is bound: sign in with the bound account");
                return;
            }
            if (account == null) {
                account = newAccount(db, "guest_");
                account.put("guestId", guestId);
            }
            signIn(db, account, a);
            save(db);
            send(a, Action.Response.SUCCESS, "Signed in as guest");
        } catch (JSONException e) {
            send(a, Action.Response.FAIL, e.toString());
        }
    }

    public static void requestEglsAccountLogin(String account, String password) {
        Answer a = accept(Action.Request.LOGIN);
        if (a == null) {
            return;
        }
        try {
            JSONObject db = load();
            JSONObject found = findLogin(db, account);
            if (found == null) {
                send(a, Action.Response.FAIL, "No account " + account);
            } else if (!passwordMatches(found, password)) {
                send(a, Action.Response.AUTHENTICATION_FAIL, "The password is wrong");
            } else {
                signIn(db, found, a);
                save(db);
                send(a, Action.Response.SUCCESS, "Signed in");
            }
        } catch (JSONException e) {
            send(a, Action.Response.FAIL, e.toString());
        }
    }

    public static void requestEglsAccountQuery(String token) {
        Answer a = accept(Action.Request.QUERY_ACCOUNT);
        if (a == null) {
            return;
        }
        try {
            JSONObject db = load();
            JSONObject found = findBy(db, "token", token);
            if (found == null) {
                send(a, Action.Response.TOKEN_FAIL, "The sign-in has expired: sign in again");
            } else {
                fill(found, a);
                send(a, Action.Response.SUCCESS, "Account found");
            }
        } catch (JSONException e) {
            send(a, Action.Response.FAIL, e.toString());
        }
    }

    /** WeChat hands over one code, "openId:token"; the other channels a uid and a token. */
    public static void requestChannelAuth(String action, String uid, String token) {
        int request = parseRequest(action);
        Answer a = accept(request);
        if (a == null) {
            return;
        }
        String channel = channelOf(request);
        if (channel == null) {
            send(a, Action.Response.FAIL, "Unknown sign-in channel " + action);
            return;
        }
        if (channel.equals("WeChat") && token != null && token.indexOf(':') > 0) {
            uid = token.substring(0, token.indexOf(':'));
            token = token.substring(token.indexOf(':') + 1);
        }
        if (!ChannelIdentity.verify(channel, uid, token)) {
            send(a, Action.Response.LOGIN_FAIL, channel + " could not confirm the sign-in");
            return;
        }
        try {
            JSONObject db = load();
            JSONObject found = findBy(db, channel, uid);
            if (found == null) {
                found = newAccount(db, channel.toLowerCase(Locale.US) + "_");
                found.put(channel, uid);
            }
            signIn(db, found, a);
            if (channel.equals("WeChat")) {
                a.accountExt = wechatExt(uid);
            }
            save(db);
            send(a, Action.Response.SUCCESS, "Signed in with " + channel);
        } catch (JSONException e) {
            send(a, Action.Response.FAIL, e.toString());
        }
    }

    public static void requestChannelBind(String action, String token, String uid) {
        int request = parseRequest(action);
        Answer a = accept(request);
        if (a == null) {
            return;
        }
        String channel = channelOf(request);
        if (channel == null) {
            send(a, Action.Response.FAIL, "Unknown sign-in channel " + action);
            return;
        }
        if (channel.equals("WeChat") && token != null && token.indexOf(':') > 0) {
            uid = token.substring(0, token.indexOf(':'));
            token = token.substring(token.indexOf(':') + 1);
        }
        if (!ChannelIdentity.verify(channel, uid, token)) {
            send(a, Action.Response.LOGIN_FAIL, channel + " could not confirm the sign-in");
            return;
        }
        try {
            JSONObject db = load();
            JSONObject me = session(db);
            JSONObject other = findBy(db, channel, uid);
            if (me == null) {
                send(a, Action.Response.FAIL, "Sign in first");
            } else if (other != null && other != me) {
                send(a, Action.Response.ACCOUNT_REPEAT, "This " + channel + " account is bound to another account");
            } else {
                me.put(channel, uid);
                if (me.has("guestId")) {
                    me.put("guestBound", true);
                }
                fill(me, a);
                if (channel.equals("WeChat")) {
                    a.accountExt = wechatExt(uid);
                }
                save(db);
                send(a, Action.Response.SUCCESS, channel + " account bound");
            }
        } catch (JSONException e) {
            send(a, Action.Response.FAIL, e.toString());
        }
    }

    private static String wechatExt(String openId) {
        try {
            JSONObject ext = new JSONObject();
            ext.put("accessToken", ChannelIdentity.token("WeChat-access", openId));
            ext.put("openId", openId);
            return ext.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    private static void sendRegisterCode(Action.Request request, String address) {
        Answer a = accept(request);
        if (a == null) {
            return;
        }
        try {
            JSONObject db = load();
            if (address == null || address.length() == 0) {
                send(a, Action.Response.FAIL, "No address to send the code to");
            } else if (findLogin(db, address) != null) {
                send(a, Action.Response.ACCOUNT_REPEAT, address + " is already registered");
            } else {
                newCode(db, "register", address);
                save(db);
                send(a, Action.Response.SUCCESS, "A verify code was sent to " + address);
            }
        } catch (JSONException e) {
            send(a, Action.Response.FAIL, e.toString());
        }
    }

    public static void requestEglsMobileVerifyForRegister(String mobile) {
        sendRegisterCode(Action.Request.SEND_MOBILE_REGISTER_AUTH_CODE, mobile);
    }

    public static void requestEglsMailVerifyForRegister(String mail) {
        sendRegisterCode(Action.Request.SEND_MAIL_REGISTER_AUTH_CODE, mail);
    }

    private static void register(Action.Request request, String field, String account, String password, String code) {
        Answer a = accept(request);
        if (a == null) {
            return;
        }
        try {
            JSONObject db = load();
            if (!useCode(db, "register", account, code)) {
                send(a, Action.Response.AUTH_CODE_WRONG, "The verify code is wrong");
            } else if (findLogin(db, account) != null) {
                save(db);
                send(a, Action.Response.ACCOUNT_REPEAT, account + " is already registered");
            } else if (password == null || password.length() == 0) {
                save(db);
                send(a, Action.Response.FAIL, "No password");
            } else {
                JSONObject created = newAccount(db, null);
                created.put("account", account);
                created.put(field, account);
                setPassword(created, password);
                save(db);
                send(a, Action.Response.SUCCESS, account + " is registered");
            }
        } catch (JSONException e) {
            send(a, Action.Response.FAIL, e.toString());
        }
    }

    public static void requestEglsMobileRegister(String mobile, String password, String code) {
        register(Action.Request.REGISTER_MOBILE, "mobile", mobile, password, code);
    }

    public static void requestEglsMailRegister(String mail, String password, String code) {
        register(Action.Request.REGISTER_MAIL, "mail", mail, password, code);
    }

    private static void sendBindCode(Action.Request request, String address) {
        Answer a = accept(request);
        if (a == null) {
            return;
        }
        try {
            JSONObject db = load();
            if (session(db) == null) {
                send(a, Action.Response.FAIL, "Sign in first");
            } else if (address == null || address.length() == 0) {
                send(a, Action.Response.FAIL, "No address to send the code to");
            } else if (findLogin(db, address) != null) {
                send(a, Action.Response.ACCOUNT_REPEAT, address + " is already used by an account");
            } else {
                newCode(db, "bind", address);
                save(db);
                send(a, Action.Response.SUCCESS, "A verify code was sent to " + address);
            }
        } catch (JSONException e) {
            send(a, Action.Response.FAIL, e.toString());
        }
    }

    public static void requestEglsMobileVerifyForBind(String mobile) {
        sendBindCode(Action.Request.SEND_MOBILE_AUTH_CODE, mobile);
    }

    public static void requestEglsMailVerifyForBind(String mail) {
        sendBindCode(Action.Request.SEND_MAIL_AUTH_CODE, mail);
    }

    private static void bind(Action.Request request, String field, String address, String password, String code) {
        Answer a = accept(request);
        if (a == null) {
            return;
        }
        try {
            JSONObject db = load();
            JSONObject me = session(db);
            JSONObject other = findLogin(db, address);
            if (me == null) {
                send(a, Action.Response.FAIL, "Sign in first");
            } else if (!useCode(db, "bind", address, code)) {
                send(a, Action.Response.AUTH_CODE_WRONG, "The verify code is wrong");
            } else if (other != null && other != me) {
                save(db);
                send(a, Action.Response.ACCOUNT_REPEAT, address + " is already used by an account");
            } else if (password == null || password.length() == 0) {
                save(db);
                send(a, Action.Response.FAIL, "No password");
            } else {
                me.put(field, address);
                setPassword(me, password);
                if (me.has("guestId")) {
                    me.put("guestBound", true);
                }
                fill(me, a);
                save(db);
                send(a, Action.Response.SUCCESS, address + " is bound to the account");
            }
        } catch (JSONException e) {
            send(a, Action.Response.FAIL, e.toString());
        }
    }

    public static void requestEglsMobileBind(String mobile, String password, String code, String extra) {
        bind(Action.Request.BIND_MOBILE, "mobile", mobile, password, code);
    }

    public static void requestEglsMailBind(String mail, String password, String code, String extra) {
        bind(Action.Request.BIND_MAIL, "mail", mail, password, code);
    }

    /** type is "MAIL" or "MOBILE"; action is the request ordinal the answer carries. */
    public static void requestEglsCaptchaSend(String account, String type, String action) {
        Answer a = accept(parseRequest(action));
        if (a == null) {
            return;
        }
        try {
            JSONObject db = load();
            JSONObject found = findBy(db, "MOBILE".equals(type) ? "mobile" : "mail", account);
            if (found == null) {
                send(a, Action.Response.FAIL, "No account uses " + account);
            } else {
                newCode(db, "reset", account);
                save(db);
                send(a, Action.Response.SUCCESS, "A verify code was sent to " + account);
            }
        } catch (JSONException e) {
            send(a, Action.Response.FAIL, e.toString());
        }
    }

    /** A right code gives the account a new random password, sent to the address. */
    public static void requestEglsPasswordReset(String account, String captcha) {
        Answer a = accept(Action.Request.RESET_PASSWORD_MAIL);
        if (a == null) {
            return;
        }
        try {
            JSONObject db = load();
            JSONObject found = findLogin(db, account);
            if (!useCode(db, "reset", account, captcha)) {
                send(a, Action.Response.AUTH_CODE_WRONG, "The verify code is wrong");
            } else if (found == null) {
                save(db);
                send(a, Action.Response.FAIL, "No account uses " + account);
            } else {
                String password = randomHex(4);
                setPassword(found, password);
                found.put("token", "");
                deliverToAddress(account, password);
                save(db);
                send(a, Action.Response.SUCCESS, "A new password was sent to " + account);
            }
        } catch (JSONException e) {
            send(a, Action.Response.FAIL, e.toString());
        }
    }

    /** The number is checked as a resident identity card number: 17 digits and a check character. */
    public static void requestEglsIdentityCardVerify(String realName, String idNumber) {
        Answer a = accept(Action.Request.REAL_NAME_AUTHENTICATION);
        if (a == null) {
            return;
        }
        try {
            JSONObject db = load();
            JSONObject me = session(db);
            if (me == null) {
                send(a, Action.Response.FAIL, "Sign in first");
            } else if (realName == null || realName.trim().length() == 0) {
                send(a, Action.Response.FAIL, "No name");
            } else if (!isIdentityNumber(idNumber)) {
                send(a, Action.Response.FAIL, "The identity card number is not valid");
            } else {
                me.put("realName", realName.trim());
                me.put("idNumber", idNumber.toUpperCase(Locale.US));
                save(db);
                send(a, Action.Response.SUCCESS, "The identity is verified");
            }
        } catch (JSONException e) {
            send(a, Action.Response.FAIL, e.toString());
        }
    }

    private static boolean isIdentityNumber(String id) {
        if (id == null || !id.matches("[0-9]{17}[0-9Xx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    // ---------------------------------------------------------------- pay orders

    /** Makes an unpaid order for the signed-in account; null (and a FAIL answer) when it can't. */
    private static JSONObject newOrder(Answer a, String channel, String product, String price, String extra) throws JSONException {
        JSONObject db = load();
        JSONObject me = session(db);
        if (me == null) {
            send(a, Action.Response.FAIL, "Sign in first");
            return null;
        }
        int n = db.getInt("nextOrder");
        db.put("nextOrder", n + 1);
        JSONObject order = new JSONObject();
        order.put("orderId", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + String.format(Locale.US, "%06d", n));
        order.put("uid", me.getString("uid"));
        order.put("channel", channel);
        order.put("product", product);
        order.put("price", price);
        order.put("extra", extra);
        order.put("subgame", subgame);
        order.put("roleId", roleId);
        order.put("level", level);
        order.put("vipLevel", vipLevel);
        order.put("status", "unpaid");
        db.getJSONArray("orders").put(order);
        save(db);
        return order;
    }

    private static void pay(Action.Request request, String channel, String product, String price, String extra, String form) {
        Answer a = accept(request);
        if (a == null) {
            return;
        }
        try {
            JSONObject order = newOrder(a, channel, product, price, extra);
            if (order == null) {
                return;
            }
            String id = order.getString("orderId");
            if (form.equals("ali")) {
                a.payResult = "out_trade_no=" + id + "&total_amount=" + price + "&subject=" + product;
            } else if (form.equals("wx")) {
                JSONObject wx = new JSONObject();
                String nonce = randomHex(8);
                String timestamp = "" + System.currentTimeMillis() / 1000;
                wx.put("partnerid", "standin");
                wx.put("prepayid", id);
                wx.put("noncestr", nonce);
                wx.put("timestamp", timestamp);
                wx.put("sign", ChannelIdentity.hash("standin|" + id + "|" + nonce + "|" + timestamp));
                a.payResult = wx.toString();
            } else if (form.equals("web")) {
                a.payResult = "http://" + httpHost + "/pay?order=" + id;
            } else if (form.equals("gash")) {
                a.payResult = ChannelIdentity.hash("gash|" + id).substring(0, 16) + "|" + id;
            } else {
                a.payResult = id;
            }
            send(a, Action.Response.SUCCESS, "Order " + id + " made");
        } catch (JSONException e) {
            send(a, Action.Response.FAIL, e.toString());
        }
    }

    public static void aliPay(String orderNo, String price, String extra) {
        pay(Action.Request.ALI, "ali", orderNo, price, extra, "ali");
    }

    public static void wxPay(String orderNo, String price, String extra) {
        pay(Action.Request.WX, "wechat", orderNo, price, extra, "wx");
    }

    public static void googlePay(String orderNo, String price, String extra) {
        pay(Action.Request.GOOGLE, "google", orderNo, price, extra, "id");
    }

    public static void oneStorePay(String orderNo, String price, String extra) {
        pay(Action.Request.ONE_STORE, "onestore", orderNo, price, extra, "id");
    }

    /** type "2" is MyCard's web payment (a page URL), "1" its app (the order id). */
    public static void myCardPay(String orderNo, String price, String extra, String productName, String type, String sandbox) {
        pay(Action.Request.MYCARD, "mycard", orderNo, price, extra, "2".equals(type) ? "web" : "id");
    }

    public static void gashPay(String orderNo, String price, String extra, String currency, String payerId) {
        pay(Action.Request.GASH, "gash", orderNo, price, extra, "gash");
    }

    /** A card payment: the card is checked for form, then declined, since no billing is here. */
    public static void cardPay(String orderNo, String productName, String extra, String cardType, String cardPwd, String cardSN) {
        Answer a = accept(Action.Request.CARD);
        if (a == null) {
            return;
        }
        try {
            JSONObject order = newOrder(a, "card-" + cardType, orderNo, productName, extra);
            if (order == null) {
                return;
            }
            if (!"mutj".contains(cardType == null || cardType.length() != 1 ? "?" : cardType)
                    || cardPwd == null || !cardPwd.matches("[0-9]{6,20}")
                    || cardSN == null || !cardSN.matches("[0-9]{6,20}")) {
                send(a, Action.Response.FAIL, "The card number or password is not valid");
            } else {
                send(a, Action.Response.FAIL, "The card was not accepted: order " + order.getString("orderId") + " is unpaid");
            }
        } catch (JSONException e) {
            send(a, Action.Response.FAIL, e.toString());
        }
    }

    public static void setSubgame(String value) {
        subgame = value == null ? "" : value;
    }

    public static void setRoleId(String value) {
        roleId = value == null ? "" : value;
    }

    public static void setLevel(String value) {
        level = value == null ? "" : value;
    }

    public static void setVipLevel(String value) {
        vipLevel = value == null ? "" : value;
    }

    // ---------------------------------------------------------------- getters

    public static synchronized int getPassportRequestAction() {
        return current.request;
    }

    public static synchronized int getPassportResponse() {
        return current.response;
    }

    public static synchronized String getPassportMessage() {
        return current.message;
    }

    public static synchronized String getLoginToken() {
        return current.token;
    }

    public static synchronized String getLoginPassportAccountId() {
        return current.accountId;
    }

    public static synchronized String getLoginPassportAccount() {
        return current.account;
    }

    public static synchronized String getAccountMobile() {
        return current.mobile;
    }

    public static synchronized String getAccountMail() {
        return current.mail;
    }

    /** JSON {"accessToken","openId"} after a WeChat sign-in or bind; "" otherwise. */
    public static synchronized String getAccountExt() {
        return current.accountExt;
    }

    public static synchronized String getPayResult() {
        return current.payResult;
    }

    public static String getPassportHost() {
        return context() != null && profileLoaded ? httpHost : "";
    }

    /** 0: this client version is current. */
    public static int getClientVersionStatus() {
        return 0;
    }

    public static String getAgreementURI() {
        return "/agreement.txt";
    }

    public static String getPolicyURI() {
        return "/policy.txt";
    }

    public static String getPortalURL() {
        return getPassportHost().length() == 0 ? "" : "http://" + httpHost + "/portal";
    }

    /** True while an account is signed in on this device. */
    public static boolean isLogin() {
        if (context() == null) {
            return false;
        }
        try {
            return session(load()) != null;
        } catch (JSONException e) {
            return false;
        }
    }
}
