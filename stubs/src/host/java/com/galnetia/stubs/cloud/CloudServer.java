/*
 * Stand-in for the app's cloud server: the user-centre (sign-in) service and its siblings, i.e.
 * accounts and sessions, profile, feedback, messages and push alerts, usage statistics, firmware
 * and app version info, the firmware download and the message icons. One small HTTP server on
 * 127.0.0.1 that answers the JSON the app's JsonForRequest sends with the fields JsonForResponse
 * and the tasks read ("ret" always; ret 0 with msg "success" on success), keeping its data in
 * memory.
 *
 * start() sets the system property galnetia.cloud.url, from which cloud/global/AppGlobal takes
 * its base URLs, so it must run before the app's classes load (e.g. in @BeforeClass).
 *
 * One server per JVM: Robolectric gives each sandbox its own copy of this class, so the state
 * lives in JDK types (maps and lists) shared through a JVM-wide holder, and every copy of
 * CloudServer works on the same data. Records are maps whose keys are the JSON field names.
 *
 * To add a path: write a Route below and list it in routes(); use session(...) for the requests
 * the app sends with its session cookie.
 */
package com.galnetia.stubs.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CloudServer {

    public static final String URL_PROPERTY = "galnetia.cloud.url";

    public static final int SUCCESS = 0;
    public static final int WRONG_USER_OR_PASSWORD = 2;
    public static final int BAD_REQUEST = 10;
    public static final int SESSION_UNKNOWN = 100;
    public static final int SERVER_ERROR = 200;

    /** Entries per page of the feedback and message lists. */
    public static final int PAGE_SIZE = 10;

    /** Where the download URLs of setFirmware point. */
    public static final String DOWNLOAD_PREFIX = "/download/firmware/";

    private static final Logger REGISTRY = Logger.getLogger(CloudServer.class.getName());
    private static CloudServer instance;

    /** The JVM-wide state; only JDK types, keyed as below. */
    private final Map<String, Object> state;

    private CloudServer(Map<String, Object> state) {
        this.state = state;
    }

    // ------------------------------------------------------------------ start and stop

    /** The running server of this JVM; opens it on a free port at the first call. */
    public static synchronized CloudServer start() {
        if (instance == null) {
            instance = new CloudServer(sharedState());
        }
        synchronized (instance.state) {
            if (instance.state.get("server") == null) {
                instance.open();
            }
        }
        System.setProperty(URL_PROPERTY, instance.url());
        return instance;
    }

    /** Closes the server; its data stay, and a later start() opens it again on the same port. */
    public void stop() {
        synchronized (state) {
            HttpServer server = (HttpServer) state.remove("server");
            if (server != null) {
                server.stop(0);
            }
        }
    }

    /** The base that AppGlobal's URLs start with, e.g. http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + state.get("port");
    }

    private static Map<String, Object> sharedState() {
        synchronized (Logger.class) {
            for (Handler h : REGISTRY.getHandlers()) {
                if (h instanceof Supplier) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> shared = ((Supplier<Map<String, Object>>) h).get();
                    return shared;
                }
            }
            Holder holder = new Holder();
            REGISTRY.setUseParentHandlers(false);
            REGISTRY.addHandler(holder);
            return holder.state;
        }
    }

    /** Keeps the state where every class loader of the JVM finds it. */
    private static final class Holder extends Handler implements Supplier<Map<String, Object>> {
        final Map<String, Object> state = new ConcurrentHashMap<>();

        Holder() {
            state.put("users", new ConcurrentHashMap<String, Map<String, Object>>());
            state.put("sessions", new ConcurrentHashMap<String, String>());
            state.put("mails", new CopyOnWriteArrayList<Map<String, Object>>());
            state.put("feedback", new CopyOnWriteArrayList<Map<String, Object>>());
            state.put("messages", new CopyOnWriteArrayList<Map<String, Object>>());
            state.put("actions", new CopyOnWriteArrayList<Map<String, Object>>());
            state.put("firmware", new ConcurrentHashMap<String, Map<String, Object>>());
            state.put("firmwareFiles", new ConcurrentHashMap<String, byte[]>());
            state.put("appVersions", new ConcurrentHashMap<String, String>());
            state.put("clock", new AtomicLong());
            state.put("ids", new AtomicLong());
            // a port the build reserved (galnetia.cloud.url set before the app loads AppGlobal), else any free one
            state.put("port", URI.create(System.getProperty(URL_PROPERTY, "http://127.0.0.1:0")).getPort());
        }

        @Override
        public Map<String, Object> get() {
            return state;
        }

        @Override
        public void publish(LogRecord record) {
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    }

    private void open() {
        HttpServer server;
        try {
            InetAddress local = InetAddress.getByName("127.0.0.1");
            try {
                server = HttpServer.create(new InetSocketAddress(local, (Integer) state.get("port")), 0);
            } catch (IOException portTaken) {
                server = HttpServer.create(new InetSocketAddress(local, 0), 0);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cloud stand-in cannot listen on 127.0.0.1", e);
        }
        final Map<String, Route> routes = routes();
        server.createContext("/", exchange -> serve(exchange, routes));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        state.put("port", server.getAddress().getPort());
        state.put("server", server);
    }

    // ------------------------------------------------------------------ paths

    /** One answer per path of AppGlobal (the part after the base URL). */
    private Map<String, Route> routes() {
        Map<String, Route> r = new HashMap<>();
        // accounts (AppGlobal.BASE_USER and BASE_PULSE)
        r.put("/app/customer/register.json", this::register);
        r.put("/customer/login.json", this::login);
        r.put("/customer/logout.json", session(this::logout));
        r.put("/customer/modifyPassword.json", session(this::modifyPassword));
        r.put("/customer/getUserInfo.json", session(this::getUserInfo));
        r.put("/customer/modifyUserInfo.json", session(this::modifyUserInfo));
        r.put("/app/customer/validateEmail.json", this::validateEmail);
        r.put("/app/customer/customerForgetPwd.json", this::forgetPassword);
        // feedback, messages, push alerts, statistics
        r.put("/app/common/feedback.json", session(this::feedback));
        r.put("/app/common/getFeedbackHis.json", this::feedbackHistory);
        r.put("/app/pushMessage/getUnreadMessage.json", this::unreadCount);
        r.put("/app/pushMessage/getPushMessage.json", this::messageList);
        r.put("/app/pushMessage/changeStatusToRead.json", this::markRead);
        r.put("/app/pushMessage/getpushMsgAlert.json", this::pushAlert);
        r.put("/common/app/action_count.json", this::actionCount);
        // firmware and app version (AppGlobal.UCENTER_URL)
        r.put("/app/firmware/isNewFirmwareExist.json", this::firmwareInfo);
        r.put("/app/appVersion/getAppMarketInfo.json", this::appVersion);
        return r;
    }

    /** The answer to one path. */
    public interface Route {
        JSONObject answer(Request request) throws Exception;
    }

    /** A request: its JSON body, its JSESSIONID cookie and that session's account (null when unknown). */
    public static final class Request {
        public final JSONObject body;
        public final String sessionId;
        public final String sessionUser;

        Request(JSONObject body, String sessionId, String sessionUser) {
            this.body = body;
            this.sessionId = sessionId;
            this.sessionUser = sessionUser;
        }
    }

    /** The app sends these with its session; an unknown session gets ret 100. */
    private static Route session(Route route) {
        return request -> request.sessionUser == null
                ? fail(SESSION_UNKNOWN, "session expired") : route.answer(request);
    }

    private JSONObject register(Request request) throws Exception {
        JSONObject body = request.body;
        String user = body.optString("user", "");
        String pwd = body.optString("pwd", "");
        if (user.isEmpty() || pwd.isEmpty()) {
            return fail(BAD_REQUEST, "user and pwd are required");
        }
        Map<String, Object> account = new ConcurrentHashMap<>();
        account.put("user", user);
        account.put("pwd", pwd);
        account.put("nick_name", body.optString("nick_name", ""));
        account.put("phone", "");
        account.put("other_contact", "");
        account.put("profile_path", "origin.png");
        if (users().putIfAbsent(user, account) != null) {
            return fail(WRONG_USER_OR_PASSWORD, "e-mail already registered");
        }
        mail(user, "validate");
        return ok();
    }

    private JSONObject login(Request request) throws Exception {
        JSONObject body = request.body;
        Map<String, Object> account = users().get(body.optString("user", ""));
        if (account == null || !account.get("pwd").equals(body.optString("pwd"))) {
            return fail(WRONG_USER_OR_PASSWORD, "wrong user name or password");
        }
        String sessionId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions().put(sessionId, (String) account.get("user"));
        return ok().put("jsessionid", sessionId)
                .put("nick_name", account.get("nick_name"))
                .put("profile_path", account.get("profile_path"));
    }

    private JSONObject logout(Request request) throws Exception {
        sessions().remove(request.sessionId);
        return ok();
    }

    private JSONObject modifyPassword(Request request) throws Exception {
        JSONObject body = request.body;
        Map<String, Object> account = users().get(request.sessionUser);
        if (!account.get("pwd").equals(body.optString("oldPwd"))) {
            return fail(WRONG_USER_OR_PASSWORD, "wrong password");
        }
        String newPwd = body.optString("newPwd", "");
        if (newPwd.isEmpty()) {
            return fail(BAD_REQUEST, "newPwd is required");
        }
        account.put("pwd", newPwd);
        return ok();
    }

    private JSONObject getUserInfo(Request request) throws Exception {
        Map<String, Object> account = users().get(request.sessionUser);
        JSONObject answer = ok();
        for (String field : new String[] {"user", "nick_name", "phone", "other_contact", "profile_path"}) {
            answer.put(field, account.get(field));
        }
        return answer;
    }

    private JSONObject modifyUserInfo(Request request) throws Exception {
        JSONObject body = request.body;
        Map<String, Object> account = users().get(request.sessionUser);
        String nickName = body.optString("nick_name", "");
        if (nickName.isEmpty()) {
            return fail(BAD_REQUEST, "nick_name is required");
        }
        account.put("nick_name", nickName);
        account.put("phone", body.optString("phone", ""));
        account.put("other_contact", body.optString("other_contact", ""));
        if (!body.optString("profile_name", "").isEmpty()) {
            account.put("profile_path", body.getString("profile_name"));
        }
        return ok();
    }

    private JSONObject validateEmail(Request request) throws Exception {
        return mailKnownUser(request, "validate");
    }

    private JSONObject forgetPassword(Request request) throws Exception {
        return mailKnownUser(request, "reset");
    }

    /** Records a mail of the given kind to the request's user, who must be registered. */
    private JSONObject mailKnownUser(Request request, String kind) throws Exception {
        String user = request.body.optString("user", "");
        if (!users().containsKey(user)) {
            return fail(WRONG_USER_OR_PASSWORD, "no such user");
        }
        mail(user, kind);
        return ok();
    }

    private JSONObject feedback(Request request) throws Exception {
        JSONObject body = request.body;
        String content = body.optString("content", "");
        if (content.isEmpty()) {
            return fail(BAD_REQUEST, "content is required");
        }
        Map<String, Object> entry = new ConcurrentHashMap<>();
        entry.put("user", request.sessionUser);
        entry.put("title", "");
        entry.put("content", content);
        entry.put("feedback_time", now());
        entry.put("platform_type", 1);
        entry.put("reply_content", "");
        entry.put("operate_time", -1L);
        entry.put("status", 0);
        feedbackList().add(entry);
        return ok();
    }

    /** query_type "0": the newest page; "1": the page older than msg_time. */
    private JSONObject feedbackHistory(Request request) throws Exception {
        JSONObject body = request.body;
        List<Map<String, Object>> page = page(feedbackList(), body.optString("user", ""), "feedback_time",
                body.optString("query_type", "0"), body.optLong("msg_time", 0));
        return list(page, new String[] {"title", "content", "feedback_time", "platform_type", "reply_content",
                "operate_time", "status"});
    }

    private JSONObject unreadCount(Request request) throws Exception {
        JSONObject body = request.body;
        int count = 0;
        for (Map<String, Object> m : messagesList()) {
            if (m.get("user").equals(body.optString("user")) && m.get("status").equals(MESSAGE_UNREAD)) {
                count++;
            }
        }
        return ok().put("count", count);
    }

    /** query_type "0": the newest page; "1": the page older than msg_time (a send_time). */
    private JSONObject messageList(Request request) throws Exception {
        JSONObject body = request.body;
        List<Map<String, Object>> page = page(messagesList(), body.optString("user", ""), "send_time",
                body.optString("query_type", "0"), body.optLong("msg_time", 0));
        return list(page, new String[] {"id", "type", "title", "content", "read_time", "send_time", "platform_type",
                "status", "url", "icon_url"});
    }

    private JSONObject markRead(Request request) throws Exception {
        JSONObject body = request.body;
        Map<String, Object> message = message(body.optLong("msg_id", -1));
        if (message == null) {
            return fail(WRONG_USER_OR_PASSWORD, "no such message");
        }
        message.put("status", MESSAGE_READ);
        message.put("read_time", now());
        return ok();
    }

    /** The user's messages not alerted yet; each is alerted once. */
    private JSONObject pushAlert(Request request) throws Exception {
        JSONObject body = request.body;
        List<Map<String, Object>> fresh = new ArrayList<>();
        for (Map<String, Object> m : messagesList()) {
            if (m.get("user").equals(body.optString("user")) && Boolean.FALSE.equals(m.get("alerted"))) {
                m.put("alerted", true);
                fresh.add(m);
            }
        }
        Collections.reverse(fresh);
        return list(fresh, new String[] {"id", "type", "title", "content", "url"});
    }

    private JSONObject actionCount(Request request) throws Exception {
        JSONObject body = request.body;
        if (uploadRefusals().getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            return fail(SERVER_ERROR, "busy, try again");
        }
        JSONArray list = body.optJSONArray("message_list");
        if (list == null) {
            return fail(BAD_REQUEST, "message_list is required");
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject a = list.getJSONObject(i);
            Map<String, Object> action = new ConcurrentHashMap<>();
            for (String field : new String[] {"user", "action_id", "msg", "action_time", "device_mac"}) {
                action.put(field, a.isNull(field) ? "" : a.get(field).toString());
            }
            action.put("uuid", body.optString("uuid", ""));
            actions().add(action);
        }
        return ok();
    }

    private JSONObject firmwareInfo(Request request) throws Exception {
        JSONObject body = request.body;
        Map<String, Object> info = firmware().get(body.optString("productCode", ""));
        if (info == null) {
            return fail(WRONG_USER_OR_PASSWORD, "no firmware for this product");
        }
        JSONObject answer = ok();
        for (Map.Entry<String, Object> e : info.entrySet()) {
            answer.put(e.getKey(), e.getValue());
        }
        return answer;
    }

    private JSONObject appVersion(Request request) throws Exception {
        JSONObject body = request.body;
        String version = appVersions().get(body.optString("productCode", ""));
        if (version == null) {
            return fail(WRONG_USER_OR_PASSWORD, "no app for this product");
        }
        return ok().put("versionNumber", version);
    }

    // ------------------------------------------------------------------ seeding and looking in

    /** An account as if registered through the app (the password in clear; stored as its MD5). */
    public void addUser(String email, String password, String nickName) {
        Map<String, Object> account = new ConcurrentHashMap<>();
        account.put("user", email);
        account.put("pwd", md5(password));
        account.put("nick_name", nickName);
        account.put("phone", "");
        account.put("other_contact", "");
        account.put("profile_path", "origin.png");
        users().put(email, account);
    }

    /** A copy of the account (user, pwd as MD5, nick_name, phone, other_contact, profile_path), or null. */
    public Map<String, Object> user(String email) {
        Map<String, Object> account = users().get(email);
        return account == null ? null : new HashMap<>(account);
    }

    /** Whether the server holds this session. */
    public boolean hasSession(String sessionId) {
        return sessionId != null && sessions().containsKey(sessionId);
    }

    /** Forgets every session, as a server restart would. */
    public void expireSessions() {
        sessions().clear();
    }

    /** The kinds of the mails sent to this address so far, oldest first: "validate" or "reset". */
    public List<String> mailsTo(String email) {
        List<String> kinds = new ArrayList<>();
        for (Map<String, Object> m : mails()) {
            if (m.get("to").equals(email)) {
                kinds.add((String) m.get("kind"));
            }
        }
        return kinds;
    }

    public static final Integer MESSAGE_UNREAD = 1;
    public static final Integer MESSAGE_READ = 2;

    /** A new unread message for the user; returns its id. */
    public long addMessage(String user, String title, String content, String url, String iconUrl) {
        Map<String, Object> m = new ConcurrentHashMap<>();
        long id = ((AtomicLong) state.get("ids")).incrementAndGet();
        m.put("id", id);
        m.put("user", user);
        m.put("type", 1);
        m.put("title", title);
        m.put("content", content);
        m.put("url", url);
        m.put("icon_url", iconUrl);
        m.put("send_time", now());
        m.put("read_time", -1L);
        m.put("platform_type", 1);
        m.put("status", MESSAGE_UNREAD);
        m.put("alerted", false);
        messagesList().add(m);
        return id;
    }

    /** A copy of the message (id, user, title, content, url, icon_url, send_time, read_time, status, alerted), or null. */
    public Map<String, Object> messageById(long id) {
        Map<String, Object> m = message(id);
        return m == null ? null : new HashMap<>(m);
    }

    /** Copies of the feedback entries the user sent, oldest first. */
    public List<Map<String, Object>> feedbackOf(String user) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : feedbackList()) {
            if (f.get("user").equals(user)) {
                out.add(new HashMap<>(f));
            }
        }
        return out;
    }

    /** Copies of the usage actions uploaded so far, oldest first. */
    public List<Map<String, Object>> actionsReceived() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : actions()) {
            out.add(new HashMap<>(a));
        }
        return out;
    }

    /** The firmware the server offers for a product code, with the file served for download. */
    public void setFirmware(String productCode, String versionNumber, byte[] file, String releaseNote) {
        String fileName = productCode + "_" + versionNumber + ".bin";
        firmwareFiles().put(fileName, file);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("versionNumber", versionNumber);
        info.put("downloadUrl", url() + DOWNLOAD_PREFIX + fileName);
        info.put("fileSize", file.length / 1024.0);
        info.put("releaseNote", releaseNote);
        info.put("mdValue", md5(file));
        firmware().put(productCode, info);
    }

    /** The app version the server names for a product code. */
    public void setAppVersion(String productCode, String versionNumber) {
        appVersions().put(productCode, versionNumber);
    }

    /** Damages the product's firmware file on the server: its download no longer matches its mdValue. */
    public void corruptFirmwareFile(String productCode) {
        String url = (String) firmware().get(productCode).get("downloadUrl");
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        byte[] file = firmwareFiles().get(fileName).clone();
        file[0] ^= 0xFF;
        firmwareFiles().put(fileName, file);
    }

    /** Withdraws every firmware and app version set so far: the server offers no update. */
    public void clearUpdates() {
        firmware().clear();
        firmwareFiles().clear();
        appVersions().clear();
    }

    // ------------------------------------------------------------------ message icons and upload failures

    /** Where the URLs of addIcon point. */
    public static final String ICON_PREFIX = "/icon/";

    /** An image the server serves (GET) as a message icon; returns its URL. */
    public String addIcon(String name, byte[] image) {
        icons().put(name, image);
        return url() + ICON_PREFIX + name;
    }

    /** The next n usage uploads are refused (ret 200), as by a busy server; nothing of them is kept. */
    public void refuseUploads(int n) {
        uploadRefusals().set(n);
    }

    @SuppressWarnings("unchecked")
    private Map<String, byte[]> icons() {
        return (Map<String, byte[]>) state.computeIfAbsent("icons", k -> new ConcurrentHashMap<String, byte[]>());
    }

    private java.util.concurrent.atomic.AtomicInteger uploadRefusals() {
        return (java.util.concurrent.atomic.AtomicInteger) state.computeIfAbsent("uploadRefusals",
                k -> new java.util.concurrent.atomic.AtomicInteger());
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange exchange, Map<String, Route> routes) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith(DOWNLOAD_PREFIX)) {
                byte[] file = firmwareFiles().get(path.substring(DOWNLOAD_PREFIX.length()));
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
                return;
            }
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith(ICON_PREFIX)) {
                byte[] icon = icons().get(path.substring(ICON_PREFIX.length()));
                send(exchange, icon == null ? 404 : 200, icon == null ? new byte[0] : icon, "image/png");
                return;
            }
            Route route = routes.get(path);
            if (route == null || !"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 404, new byte[0], "text/plain");
                return;
            }
            String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
            JSONObject answer;
            try {
                JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                String sessionId = sessionId(exchange);
                answer = route.answer(new Request(body, sessionId, sessionId == null ? null : sessions().get(sessionId)));
            } catch (org.json.JSONException e) {
                answer = fail(BAD_REQUEST, "bad json: " + e.getMessage());
            }
            send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, new byte[0], "text/plain");
        } finally {
            exchange.close();
        }
    }

    /** The request's JSESSIONID cookie, or null. */
    private static String sessionId(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String[] kv = cookie.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equalsIgnoreCase("JSESSIONID")) {
                        return kv[1];
                    }
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject ok() throws org.json.JSONException {
        return new JSONObject().put("ret", SUCCESS).put("msg", "success");
    }

    private static JSONObject fail(int ret, String msg) throws org.json.JSONException {
        return new JSONObject().put("ret", ret).put("msg", msg);
    }

    /** The user's entries newest first, PAGE_SIZE of them, older than msgTime when queryType is "1". */
    private static List<Map<String, Object>> page(List<Map<String, Object>> all, String user, String timeField,
            String queryType, long msgTime) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> e : all) {
            if (e.get("user").equals(user)
                    && (!"1".equals(queryType) || ((Number) e.get(timeField)).longValue() < msgTime)) {
                mine.add(e);
            }
        }
        mine.sort((a, b) -> Long.compare(((Number) b.get(timeField)).longValue(),
                ((Number) a.get(timeField)).longValue()));
        return mine.subList(0, Math.min(PAGE_SIZE, mine.size()));
    }

    /** ret 0 with count and message_list holding the given fields of each entry. */
    private static JSONObject list(List<Map<String, Object>> entries, String[] fields) throws Exception {
        JSONArray array = new JSONArray();
        for (Map<String, Object> e : entries) {
            JSONObject item = new JSONObject();
            for (String field : fields) {
                item.put(field, e.get(field));
            }
            array.put(item);
        }
        return ok().put("count", entries.size()).put("message_list", array);
    }

    /** Strictly increasing milliseconds, so that paging by time never mixes two entries. */
    private long now() {
        AtomicLong clock = (AtomicLong) state.get("clock");
        return clock.accumulateAndGet(System.currentTimeMillis(), (last, wall) -> Math.max(last + 1, wall));
    }

    private void mail(String to, String kind) {
        Map<String, Object> m = new HashMap<>();
        m.put("to", to);
        m.put("kind", kind);
        mails().add(m);
    }

    private Map<String, Object> message(long id) {
        for (Map<String, Object> m : messagesList()) {
            if (((Number) m.get("id")).longValue() == id) {
                return m;
            }
        }
        return null;
    }

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> users() {
        return (Map<String, Map<String, Object>>) state.get("users");
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> sessions() {
        return (Map<String, String>) state.get("sessions");
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> mails() {
        return (List<Map<String, Object>>) state.get("mails");
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> feedbackList() {
        return (List<Map<String, Object>>) state.get("feedback");
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> messagesList() {
        return (List<Map<String, Object>>) state.get("messages");
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> actions() {
        return (List<Map<String, Object>>) state.get("actions");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> firmware() {
        return (Map<String, Map<String, Object>>) state.get("firmware");
    }

    @SuppressWarnings("unchecked")
    private Map<String, byte[]> firmwareFiles() {
        return (Map<String, byte[]>) state.get("firmwareFiles");
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> appVersions() {
        return (Map<String, String>) state.get("appVersions");
    }
}
