// Stand-in for the app's own server (backup/restore, transfer, partner share, notices, consultation,
// the directory-service members' keep-alive,
// period data for the partner app, images, the account API under woman/, holidays, the quit dialog,
// popups, the full-screen popups, the version check, the icon store and the menu pages). A small HTTP server on the JDK's
// com.sun.net.httpserver that does the work in memory; its fixed content comes from the files in
// stubs/stubs/server/data (or -Drhythm.server.data=DIR).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AppServer {

    /** the port of the app's server address (BaseActivity.SERVER_URL: -Drhythm.server.url), else 18080 */
    public static final int DEFAULT_PORT = portOf(System.getProperty("rhythm.server.url", "http://localhost:18080/"));

    private static int portOf(String url) {
        try {
            int port = new java.net.URL(url).getPort();
            return port > 0 ? port : 18080;
        } catch (IOException e) {
            return 18080;
        }
    }

    /** the directory service whose tokens dir-service/alive renews (where R.string.dir_service_keycloak_base_url points) */
    private static final String DIR_SERVICE_URL = "http://localhost:18081/";

    /** days a passcode backup is kept */
    private static final int BACKUP_LIMIT_DAYS = 30;
    /** lengths of the passcodes (the app tells them apart by length: < 12 is a short-term one) */
    private static final int PASSCODE_LENGTH = 8;
    private static final int INDEFINITE_PASSCODE_LENGTH = 16;
    /** days a login token stays valid */
    private static final int TOKEN_DAYS = 30;

    private static AppServer sInstance;

    private final HttpServer mServer;
    private final File mDataDir;
    private final SecureRandom mRandom = new SecureRandom();

    /** a stored backup: the XML the app sent, and when it expires (null = never) */
    static class Backup {
        String xml;
        Date expires;
    }

    static class User {
        String mail;
        String token;
        Date tokenLimit;
        String setting;
        String backupXml;
        String sugotokuId;
        /** what the account pages registered: birthday (yyyy-MM-dd), city (prefecture code), marriage, children, notification */
        JSONObject profile = new JSONObject();
    }

    private final Map<String, Backup> mBackups = new HashMap<>();
    private final Map<String, User> mUsers = new HashMap<>();
    /** partner-share users: login id -> registered items */
    private final Map<String, JSONObject> mPartnerShare = new HashMap<>();
    /** period data saved for the partner app: user id -> data */
    private final Map<String, JSONObject> mPeriods = new HashMap<>();
    /** images: image id -> data (bytes, user id, child id) */
    private final Map<String, Image> mImages = new LinkedHashMap<>();
    /** directory-service members: sub -> the app's login token and when the link started */
    private final Map<String, JSONObject> mDirServiceLinks = new HashMap<>();
    /** consultation messages received */
    private final List<JSONObject> mConsulMessages = new ArrayList<>();

    static class Image {
        byte[] data;
        String userId;
        String childId;
    }

    private AppServer(int port, File dataDir) throws IOException {
        mDataDir = dataDir;
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "AppServer");
            t.setDaemon(true);
            return t;
        }));
        mServer.start();
    }

    /**
     * Starts the server on localhost:port (or returns the one already running). The app's
     * BaseActivity.SERVER_URL (-Drhythm.server.url) must name the same port.
     */
    public static synchronized AppServer start(int port) {
        if (sInstance == null) {
            try {
                sInstance = new AppServer(port, findDataDir());
            } catch (IOException e) {
                throw new IllegalStateException("AppServer can't listen on port " + port, e);
            }
        }
        return sInstance;
    }

    public static AppServer start() {
        return start(DEFAULT_PORT);
    }

    public static synchronized void stop() {
        if (sInstance != null) {
            sInstance.mServer.stop(0);
            sInstance = null;
        }
    }

    private static File findDataDir() {
        String dir = System.getProperty("rhythm.server.data");
        if (dir != null) {
            return new File(dir);
        }
        return new File("stubs/stubs/server/data");
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            Request req = new Request(ex);
            String path = req.path;
            if (path.equals("backup")) {
                backup(ex, req, false);
            } else if (path.equals("indefinitely_backup")) {
                backup(ex, req, true);
            } else if (path.equals("backupload")) {
                backupLoad(ex, req);
            } else if (path.startsWith("woman/api/")) {
                woman(ex, req, path.substring("woman/api/".length()));
            } else if (path.startsWith("api/")) {
                api(ex, req, path.substring("api/".length()));
            } else if (path.startsWith("page/holiday/")) {
                sendFile(ex, new File(mDataDir, "holiday/" + path.substring("page/holiday/".length())), "application/json");
            } else if (path.startsWith("page/enddialog/")) {
                // the banner as plain bytes: the app reads it with URL.getContent() as a stream
                sendFile(ex, new File(mDataDir, "enddialog/" + path.substring("page/enddialog/".length())),
                        path.endsWith(".json") ? "application/json" : "application/octet-stream");
            } else if (path.startsWith("page/appli/")) {
                page(ex, req, path.substring("page/appli/".length()));
            } else if (path.equals("popup")) {
                sendFile(ex, new File(mDataDir, "popup.json"), "application/json");
            } else if (path.equals("full_screen_popupinfo")) {
                fullScreenPopupInfo(ex, req);
            } else if (path.startsWith("full_screen_popup/")) {
                sendFile(ex, new File(mDataDir, path), null);
            } else if (path.equals("version")) {
                sendFile(ex, new File(mDataDir, "version.txt"), "text/plain");
            } else if (path.startsWith("iconstore")) {
                iconStore(ex, "iconstore", path.substring("iconstore".length()));
            } else if (path.startsWith("skinstore")) {
                iconStore(ex, "skinstore", path.substring("skinstore".length()));
            } else if (path.startsWith("kirei/")) {
                // the global menu's column and Q&A: data/kirei/PATH/index.html
                sendFile(ex, new File(mDataDir, path + "/index.html"), "text/html; charset=UTF-8");
            } else if (path.startsWith("advertisement/")) {
                sendFile(ex, new File(mDataDir, "pages/advertisement.html"), "text/html; charset=UTF-8");
            } else {
                send(ex, 404, "text/plain", "not found".getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ------------------------------------------------------------------ backup / restore

    /** backup and indefinitely_backup: stores the posted XML under the given passcode or a new one (mode=idrestore: a new one, and the given one goes) */
    private void backup(HttpExchange ex, Request req, boolean indefinite) throws Exception {
        String xml = new String(req.body, StandardCharsets.UTF_8);
        if (!isBackupXml(xml)) {
            sendJson(ex, error("reason", "バックアップデータが正しくありません"));
            return;
        }
        int length = indefinite ? INDEFINITE_PASSCODE_LENGTH : PASSCODE_LENGTH;
        String passcode = req.param("passcode");
        Backup backup;
        synchronized (mBackups) {
            if ("idrestore".equals(req.param("mode")) && passcode != null && passcode.length() == length) {
                mBackups.remove(passcode);
            }
            if (passcode == null || passcode.length() != length || !mBackups.containsKey(passcode)) {
                do {
                    passcode = randomCode(length);
                } while (mBackups.containsKey(passcode));
            }
            backup = new Backup();
            backup.xml = xml;
            if (!indefinite) {
                Calendar limit = Calendar.getInstance();
                limit.add(Calendar.DAY_OF_MONTH, BACKUP_LIMIT_DAYS);
                backup.expires = limit.getTime();
            }
            mBackups.put(passcode, backup);
        }
        JSONObject json = success();
        json.put("date", backup.expires != null ? new SimpleDateFormat("yyyy/MM/dd HH:mm").format(backup.expires) : "");
        json.put("pass", passcode);
        sendJson(ex, json);
    }

    /** backupload: the stored XML for passcode, when code is the MD5 of its halves swapped */
    private void backupLoad(HttpExchange ex, Request req) throws Exception {
        String passcode = req.param("passcode");
        String code = req.param("code");
        Backup backup = null;
        if (passcode != null && code != null) {
            int center = passcode.length() / 2;
            String expected = md5(passcode.substring(center) + passcode.substring(0, center));
            if (expected.equals(code)) {
                synchronized (mBackups) {
                    backup = mBackups.get(passcode);
                    if (backup != null && backup.expires != null && backup.expires.before(new Date())) {
                        mBackups.remove(passcode);
                        backup = null;
                    }
                }
            }
        }
        if (backup == null) {
            send(ex, 404, "application/json; charset=UTF-8",
                    error("reason", "パスコードが正しくないか、期限が切れています").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "text/xml; charset=UTF-8", backup.xml.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean isBackupXml(String xml) {
        return xml.contains("<rhythm>") && Pattern.compile("<datatype>[^<]+</datatype>").matcher(xml).find()
                && Pattern.compile("<data>[A-Za-z0-9+/=]+</data>").matcher(xml).find();
    }

    // ------------------------------------------------------------------ account API (woman/api/...)

    private void woman(HttpExchange ex, Request req, String api) throws Exception {
        JSONObject body = req.jsonBody();
        User user = userByToken(req.header("x-rhythm-token"));
        switch (api) {
            case "login": {
                User u = null;
                synchronized (mUsers) {
                    for (User candidate : mUsers.values()) {
                        if (candidate.mail.equals(body.optString("mail")) && candidate.token.equals(body.optString("token"))) {
                            u = candidate;
                        }
                    }
                    if (u != null) {
                        mUsers.remove(u.token);
                        issueToken(u);
                        mUsers.put(u.token, u);
                    }
                }
                if (u == null) {
                    sendJson(ex, loginError());
                    return;
                }
                JSONObject json = success();
                json.put("token", u.token);
                json.put("expired", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(u.tokenLimit));
                sendJson(ex, json);
                return;
            }
            case "user/regist": {
                // what the account pages do when a Rhythm ID is registered: a user with a login token
                User u = new User();
                u.mail = body.optString("mail", "");
                for (String key : PROFILE_KEYS) {
                    u.profile.put(key, body.optString(key, ""));
                }
                if (u.mail.isEmpty()) {
                    sendJson(ex, error("message", "IDを入力してください"));
                    return;
                }
                synchronized (mUsers) {
                    for (User other : mUsers.values()) {
                        if (other.mail.equals(u.mail)) {
                            sendJson(ex, error("message", "このIDは登録済みです"));
                            return;
                        }
                    }
                    issueToken(u);
                    mUsers.put(u.token, u);
                }
                JSONObject json = success();
                json.put("token", u.token);
                json.put("expired", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(u.tokenLimit));
                sendJson(ex, json);
                return;
            }
            case "logout":
                if (user != null) {
                    synchronized (mUsers) {
                        mUsers.remove(user.token);
                        issueToken(user);
                        mUsers.put(user.token, user);
                    }
                }
                sendJson(ex, success());
                return;
            case "user/delete":
                // the app's period data and partner-share items go; a logged-in user's backup too
                synchronized (mPeriods) {
                    mPeriods.remove(body.optString("userid"));
                }
                synchronized (mPartnerShare) {
                    mPartnerShare.remove(body.optString("uuid"));
                }
                if (user != null) {
                    user.backupXml = null;
                    user.setting = null;
                }
                sendJson(ex, success());
                return;
            default:
                break;
        }
        // the rest needs a valid token
        if (user == null) {
            sendJson(ex, loginError());
            return;
        }
        switch (api) {
            case "user/data/backup": {
                String xml = new String(req.body, StandardCharsets.UTF_8);
                if (!isBackupXml(xml)) {
                    sendJson(ex, error("reason", "バックアップデータが正しくありません"));
                    return;
                }
                user.backupXml = xml;
                JSONObject json = success();
                json.put("date", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
                json.put("pass", "");
                sendJson(ex, json);
                return;
            }
            case "user/data/load":
                if (user.backupXml == null) {
                    send(ex, 404, "application/json; charset=UTF-8", error("message", "バックアップがありません").toString().getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "text/xml; charset=UTF-8", user.backupXml.getBytes(StandardCharsets.UTF_8));
                }
                return;
            case "user/profile/load": {
                JSONObject json = success();
                for (String key : PROFILE_KEYS) {
                    json.put(key, user.profile.optString(key, ""));
                }
                sendJson(ex, json);
                return;
            }
            case "user/setting/save":
                user.setting = body.toString();
                sendJson(ex, success());
                return;
            case "user/data/sugotokuid": {
                if (user.sugotokuId == null) {
                    user.sugotokuId = randomCode(10);
                }
                JSONObject json = success();
                json.put("id", user.sugotokuId);
                sendJson(ex, json);
                return;
            }
            default:
                send(ex, 404, "text/plain", "not found".getBytes());
        }
    }

    private static final String[] PROFILE_KEYS = {"birthday", "city", "marriage", "children", "notification"};

    private User userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        synchronized (mUsers) {
            User user = mUsers.get(token);
            if (user != null && user.tokenLimit.before(new Date())) {
                return null;
            }
            return user;
        }
    }

    private void issueToken(User user) {
        user.token = randomCode(32);
        Calendar limit = Calendar.getInstance();
        limit.add(Calendar.DAY_OF_MONTH, TOKEN_DAYS);
        user.tokenLimit = limit.getTime();
    }

    private static JSONObject loginError() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("result", "error");
        json.put("error", -999);
        json.put("message", "ログインの有効期限が切れました");
        return json;
    }

    // ------------------------------------------------------------------ app API (api/...)

    private void api(HttpExchange ex, Request req, String api) throws Exception {
        Map<String, byte[]> form = req.form();
        switch (api) {
            case "dir-service/alive":
                dirServiceAlive(ex, req.jsonBody());
                return;
            case "notice/list":
                sendJson(ex, noticeList(text(form, "lang")));
                return;
            case "consul/send": {
                String message = text(form, "message");
                if (message == null || message.trim().isEmpty()) {
                    sendJson(ex, error("error", "ご相談内容を入力してください"));
                    return;
                }
                JSONObject item = new JSONObject();
                item.put("message", message);
                item.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                synchronized (mConsulMessages) {
                    mConsulMessages.add(item);
                }
                JSONObject json = success();
                json.put("message", "ご相談を受け付けました。");
                sendJson(ex, json);
                return;
            }
            case "partner/user/regist": {
                String loginId;
                synchronized (mPartnerShare) {
                    do {
                        loginId = randomCode(20);
                    } while (mPartnerShare.containsKey(loginId));
                    mPartnerShare.put(loginId, new JSONObject());
                }
                JSONObject json = success();
                json.put("login_id", loginId);
                sendJson(ex, json);
                return;
            }
            case "partner/user/login":
            case "partner/get":
            case "partner/regist":
            case "partner/delete":
                partner(ex, api, form);
                return;
            case "period/save": {
                String userId = text(form, "user_id");
                JSONObject data = new JSONObject();
                for (String key : new String[]{"cycle", "last_date", "next_date", "ovulation_date", "mode"}) {
                    if (text(form, key) != null) {
                        data.put(key, text(form, key));
                    }
                }
                synchronized (mPeriods) {
                    if (userId == null || userId.isEmpty()) {
                        do {
                            userId = randomCode(16);
                        } while (mPeriods.containsKey(userId));
                    }
                    mPeriods.put(userId, data);
                }
                JSONObject json = success();
                json.put("user_id", userId);
                sendJson(ex, json);
                return;
            }
            case "period/get": {
                // what the partner app reads with the user_id the app handed over
                JSONObject data;
                synchronized (mPeriods) {
                    data = mPeriods.get(req.param("user_id"));
                }
                if (data == null) {
                    sendJson(ex, error("error", "ユーザーが見つかりません"));
                    return;
                }
                JSONObject json = new JSONObject(data.toString());
                json.put("result", "success");
                sendJson(ex, json);
                return;
            }
            case "image/upload": {
                byte[] data = form.get("image");
                if (data == null || data.length == 0) {
                    sendJson(ex, error("error", "画像がありません"));
                    return;
                }
                String userId = text(form, "user_id");
                if (userId == null || userId.isEmpty()) {
                    userId = randomCode(16);
                }
                String imageId;
                synchronized (mImages) {
                    String old = text(form, "old_image_id");
                    if (old != null) {
                        mImages.remove(old);
                    }
                    do {
                        imageId = randomCode(12);
                    } while (mImages.containsKey(imageId));
                    Image image = new Image();
                    image.data = data;
                    image.userId = userId;
                    image.childId = text(form, "child_id");
                    mImages.put(imageId, image);
                }
                JSONObject json = success();
                json.put("image_id", imageId);
                json.put("user_id", userId);
                sendJson(ex, json);
                return;
            }
            case "image/download": {
                Image image;
                synchronized (mImages) {
                    image = mImages.get(text(form, "image_id"));
                }
                if (image == null || !image.userId.equals(text(form, "user_id"))) {
                    send(ex, 404, "text/plain", "not found".getBytes());
                    return;
                }
                send(ex, 200, "image/jpeg", image.data);
                return;
            }
            case "image/delete": {
                String imageId = text(form, "image_id");
                synchronized (mImages) {
                    Image image = mImages.get(imageId);
                    if (image != null && image.userId.equals(text(form, "user_id"))) {
                        mImages.remove(imageId);
                    }
                }
                sendJson(ex, success());
                return;
            }
            case "image/delete_child": {
                String userId = text(form, "user_id");
                String childId = text(form, "child_id");
                synchronized (mImages) {
                    Iterator<Image> it = mImages.values().iterator();
                    while (it.hasNext()) {
                        Image image = it.next();
                        if (image.userId.equals(userId) && (childId == null || childId.equals(image.childId))) {
                            it.remove();
                        }
                    }
                }
                sendJson(ex, success());
                return;
            }
            default:
                send(ex, 404, "text/plain", "not found".getBytes());
        }
    }

    /**
     * dir-service/alive: renews a directory-service member's tokens with her refresh token at the directory
     * service of her realm, keeps the link (her sub, the app's login token, when the link started) and answers
     * the new tokens as the service gave them; 401 when the service refuses or the tokens are another user's.
     */
    private void dirServiceAlive(HttpExchange ex, JSONObject body) throws Exception {
        String sub = body.optString("sub");
        HttpURLConnection con = (HttpURLConnection) new URL(DIR_SERVICE_URL + "realms/"
                + URLEncoder.encode(body.optString("realm_id"), "UTF-8") + "/protocol/openid-connect/token").openConnection();
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            out.write(("grant_type=refresh_token&refresh_token=" + URLEncoder.encode(body.optString("refresh_token"), "UTF-8"))
                    .getBytes(StandardCharsets.UTF_8));
        }
        if (con.getResponseCode() != 200) {
            send(ex, 401, "application/json; charset=UTF-8", error("error", "invalid_grant").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] tokens;
        try (InputStream in = con.getInputStream()) {
            tokens = in.readAllBytes();
        }
        String idToken = new JSONObject(new String(tokens, StandardCharsets.UTF_8)).getString("id_token");
        JSONObject claims = new JSONObject(new String(java.util.Base64.getUrlDecoder().decode(idToken.split("\\.")[1]),
                StandardCharsets.UTF_8));
        if (sub.isEmpty() || !sub.equals(claims.optString("sub"))) {
            send(ex, 401, "application/json; charset=UTF-8", error("error", "sub mismatch").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject link = new JSONObject();
        link.put("token", body.opt("token"));
        link.put("service_link_started_at", body.optString("service_link_started_at"));
        synchronized (mDirServiceLinks) {
            mDirServiceLinks.put(sub, link);
        }
        send(ex, 200, "application/json; charset=UTF-8", tokens);
    }

    private JSONObject noticeList(String lang) throws Exception {
        JSONArray all = new JSONArray(readData("notices.json"));
        JSONArray notices = new JSONArray();
        String today = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (item.getString("start_date").compareTo(today) > 0) {
                continue; // not published yet
            }
            JSONObject text = item.optJSONObject(lang);
            if (text == null) {
                text = item.getJSONObject("ja");
            }
            JSONObject notice = new JSONObject();
            notice.put("id", item.getString("id"));
            notice.put("start_date", item.getString("start_date"));
            notice.put("title", text.getString("title"));
            notice.put("message", text.getString("message"));
            notices.put(notice);
        }
        JSONObject json = success();
        json.put("notice", notices);
        return json;
    }

    private void partner(HttpExchange ex, String api, Map<String, byte[]> form) throws Exception {
        String loginId = text(form, "login_id");
        synchronized (mPartnerShare) {
            JSONObject items = loginId != null ? mPartnerShare.get(loginId) : null;
            if (items == null) {
                sendJson(ex, error("error", "パートナーシェアのユーザーが登録されていません"));
                return;
            }
            switch (api) {
                case "partner/user/login":
                    sendJson(ex, success());
                    return;
                case "partner/get": {
                    JSONObject json = new JSONObject(items.toString());
                    json.put("result", "success");
                    sendJson(ex, json);
                    return;
                }
                case "partner/regist": {
                    String email = text(form, "email");
                    if (email != null) {
                        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                            sendJson(ex, error("error", "メールアドレスが正しくありません"));
                            return;
                        }
                        items.put("email", email);
                    }
                    for (String key : new String[]{"ovulation", "menstruation", "menstruation_fix"}) {
                        String value = text(form, key);
                        if (value != null) {
                            JSONObject item = new JSONObject(value);
                            if (!item.optString("notify_date").matches("\\d{8}")) {
                                sendJson(ex, error("error", "日付が正しくありません"));
                                return;
                            }
                            items.put(key, item);
                        }
                    }
                    sendJson(ex, success());
                    return;
                }
                default: { // partner/delete
                    if (text(form, "email") != null) {
                        items.remove("email");
                    }
                    String notify = text(form, "notify");
                    if (notify != null) {
                        JSONArray codes = new JSONArray(notify);
                        String[] keys = {null, "ovulation", "menstruation", "menstruation_fix"};
                        for (int i = 0; i < codes.length(); i++) {
                            int code = codes.getInt(i);
                            if (code >= 1 && code <= 3) {
                                items.remove(keys[code]);
                            }
                        }
                    }
                    sendJson(ex, success());
                }
            }
        }
    }

    // ------------------------------------------------------------------ full-screen popups

    /**
     * full_screen_popupinfo: the popups of data/full_screen_popup/popups.json (each with its dates, targets,
     * images and link); the app picks the ones for its user. Image names become addresses on this server.
     */
    private void fullScreenPopupInfo(HttpExchange ex, Request req) throws Exception {
        JSONArray popups = new JSONArray(readData("full_screen_popup/popups.json"));
        String base = "http://" + req.header("Host") + "/full_screen_popup/";
        for (int i = 0; i < popups.length(); i++) {
            JSONArray images = popups.getJSONObject(i).getJSONArray("images");
            for (int j = 0; j < images.length(); j++) {
                images.put(j, base + images.getString(j));
            }
        }
        JSONObject json = success();
        json.put("error", JSONObject.NULL);
        json.put("data", popups);
        sendJson(ex, json);
    }

    // ------------------------------------------------------------------ pages, icon store

    /** page/appli/NAME[.LANG]: data/pages/NAME.LANG.html, else data/pages/NAME.html */
    private void page(HttpExchange ex, Request req, String name) throws IOException {
        String lang = req.param("lang");
        Matcher m = Pattern.compile("(.*)\\.([a-z]{2})").matcher(name);
        if (m.matches()) {
            name = m.group(1);
            lang = m.group(2);
        }
        File file = new File(mDataDir, "pages/" + name + "." + lang + ".html");
        if (!file.isFile()) {
            file = new File(mDataDir, "pages/" + name + ".html");
        }
        sendFile(ex, file, "text/html; charset=UTF-8");
    }

    /** STORE/ (the set list), STORE/category/, STORE/SERIAL.zip (zipped from data/STORE/sets/SERIAL); STORE is iconstore or skinstore */
    private void iconStore(HttpExchange ex, String store, String rest) throws IOException {
        if (rest.isEmpty()) {
            sendFile(ex, new File(mDataDir, store + "/list.json"), "application/json");
        } else if (rest.equals("/category")) {
            sendFile(ex, new File(mDataDir, store + "/category.json"), "application/json");
        } else if (rest.endsWith(".zip")) {
            File dir = new File(mDataDir, store + "/sets/" + rest.substring(1, rest.length() - 4));
            File[] files = dir.listFiles();
            if (!inside(new File(mDataDir, store + "/sets"), dir) || files == null) {
                send(ex, 404, "text/plain", "not found".getBytes());
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (File file : files) {
                    zip.putNextEntry(new ZipEntry(file.getName()));
                    zip.write(Files.readAllBytes(file.toPath()));
                    zip.closeEntry();
                }
            }
            send(ex, 200, "application/zip", bytes.toByteArray());
        } else {
            sendFile(ex, new File(mDataDir, store + rest), null);
        }
    }

    // ------------------------------------------------------------------ helpers

    private String readData(String name) throws IOException {
        return new String(Files.readAllBytes(new File(mDataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private void sendFile(HttpExchange ex, File file, String type) throws IOException {
        if (!inside(mDataDir, file) || !file.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes());
            return;
        }
        if (type == null) {
            String name = file.getName();
            type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
                    : name.endsWith(".json") ? "application/json" : "application/octet-stream";
        }
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static boolean inside(File dir, File file) {
        try {
            return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject success() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("result", "success");
        return json;
    }

    private static JSONObject error(String key, String message) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("result", "error");
        json.put(key, message);
        return json;
    }

    private static String text(Map<String, byte[]> form, String key) {
        byte[] value = form.get(key);
        return value != null ? new String(value, StandardCharsets.UTF_8) : null;
    }

    private String randomCode(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(mRandom.nextInt(chars.length())));
        }
        return sb.toString();
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** one request: the path without the leading and doubled slashes, the query, the headers and the body */
    private static class Request {
        final String path;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        final HttpExchange ex;

        Request(HttpExchange ex) throws IOException {
            this.ex = ex;
            java.net.URI uri = ex.getRequestURI();
            // a path starting with "//" parses as an authority: take it back into the path
            String p = (uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getAuthority() : "")
                    + uri.getPath();
            p = p.replaceAll("/+", "/");
            p = p.startsWith("/") ? p.substring(1) : p;
            path = p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) {
                        query.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                    }
                }
            }
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
        }

        String param(String key) {
            return query.get(key);
        }

        String header(String key) {
            return ex.getRequestHeaders().getFirst(key);
        }

        JSONObject jsonBody() {
            try {
                return new JSONObject(new String(body, StandardCharsets.UTF_8));
            } catch (JSONException e) {
                return new JSONObject();
            }
        }

        /** the multipart/form-data fields (or the urlencoded ones, or the query) */
        Map<String, byte[]> form() {
            Map<String, byte[]> form = new HashMap<>();
            for (Map.Entry<String, String> e : query.entrySet()) {
                form.put(e.getKey(), e.getValue().getBytes(StandardCharsets.UTF_8));
            }
            String type = header("Content-Type");
            Matcher m = type != null ? Pattern.compile("boundary=([^;\\s]+)").matcher(type) : null;
            if (m == null || !m.find()) {
                return form;
            }
            // byte-safe split: ISO-8859-1 maps each byte to one char
            String all = new String(body, StandardCharsets.ISO_8859_1);
            String delimiter = "--" + m.group(1);
            for (String part : all.split(Pattern.quote(delimiter))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, headerEnd));
                if (!name.find()) {
                    continue;
                }
                String content = part.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                form.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            }
            return form;
        }
    }

    /** for running the stand-in alone: java stubs.server.AppServer [port] */
    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("AppServer listening on http://localhost:" + (args.length > 0 ? args[0] : DEFAULT_PORT) + "/");
        Thread.currentThread().join();
    }
}
