/*
 * Part of the working replacement of the app's cloud account server (for the tests and the README's
 * start; see CloudServer). Every path the app calls, answered from the server's data (CloudData): what
 * one call stores, the next reads. Replies are {"code": 0 | other, "msg", "data"}, with "data" in the
 * form each caller in the app reads it. Paths are matched without the host: one server answers all the
 * placeholder host names.
 */
package stub.server;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stub.server.CloudData.Alarm;
import stub.server.CloudData.Binding;
import stub.server.CloudData.Camera;
import stub.server.CloudData.Group;
import stub.server.CloudData.Order;
import stub.server.CloudData.PlanPrice;
import stub.server.CloudData.Recording;
import stub.server.CloudData.ResetCode;
import stub.server.CloudData.Session;
import stub.server.CloudData.Storage;
import stub.server.CloudData.StoredFile;
import stub.server.CloudData.User;

/**
 * Answers each request path from the shared CloudData: register fills the route table at
 * construction, and handle runs the matching route while holding the data's lock, else serves a
 * stored or generated file, else gives a 404 JSON reply. Most routes are wrapped by user, device
 * or ownDevice, which turn the PHPSESSID cookie into a logged-in user and, for the latter two, the
 * device_id into that user's binding, replying with a refusal code before the route runs. State
 * carries across calls: getCookie opens a session, login ties it to a user, and binding a device
 * seeds the alarms and recordings that the list routes page through.
 */
final class CloudApi {

    // Reply codes (0 = success).
    static final int OK = 0;
    static final int FAILED = 1;
    static final int NOT_LOGGED_IN = 2;
    static final int NOT_FOUND = 3;
    static final int DENIED = 4;
    static final int NOT_PAID = 5;

    /** Entries per page of the alarm-message and cloud-recording lists. */
    static final int PAGE = 10;
    /** How long a mailed password-reset code is valid, in seconds. */
    static final int RESET_CODE_SECONDS = 30 * 60;

    /** An HTTP reply. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();
        /** Bytes sent per tenth of a second (a file at a network link's pace); 0: all at once. */
        int bytesPerTenth;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private interface Route {
        Reply handle(Request request) throws Exception;
    }

    private interface UserRoute {
        Reply handle(Request request, User user) throws Exception;
    }

    private interface DeviceRoute {
        Reply handle(Request request, User user, Binding binding) throws Exception;
    }

    private final CloudData data;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** Credentials the data-statistics stand-in gave, by udid. */
    private final Map<String, String> statisticsCredentials = new LinkedHashMap<>();

    CloudApi(CloudData data) {
        this.data = data;
        register();
    }

    /** All paths answered, for the log and the report. */
    Iterable<String> paths() {
        return routes.keySet();
    }

    Reply handle(Request request) throws Exception {
        Route route = routes.get(request.path);
        synchronized (data) {
            if (route != null) {
                return route.handle(request);
            }
            Reply file = file(request);
            if (file != null) {
                return file;
            }
        }
        return new Reply(404, "application/json; charset=utf-8",
                reply(NOT_FOUND, "No such path: " + request.path, "").toString().getBytes(StandardCharsets.UTF_8));
    }

    private void register() {
        // Session and accounts.
        routes.put("/as/account/getCookie", this::getCookie);
        routes.put("/common/account/getUserServerIP", this::getUserServerIp);
        routes.put("/as/account/getCaptcha", this::getCaptcha);
        routes.put("/as/account/checkUsername", this::checkUsername);
        routes.put("/as/account/signupAdd", this::signupAdd);
        routes.put("/as/account/login", this::login);
        routes.put("/as/account/reAuthority", this::reAuthority);
        routes.put("/as/account/sendForgetPwdMail", this::sendForgetPwdMail);
        routes.put("/as/account/resetPwd", this::resetPwd);
        routes.put("/as/account/WxLogin", r -> thirdPartyLogin(r, "wechat", r.param("refresh_token")));
        routes.put("/as/account/FbLogin", r -> thirdPartyLogin(r, "facebook", r.param("token")));
        routes.put("/as/account/Twitter", r -> thirdPartyLogin(r, "twitter", r.param("access_token")));
        routes.put("/as/account/google", r -> thirdPartyLogin(r, "google", r.param("client_id")));
        routes.put("/as/account/setPic", this::setPic);
        routes.put("/common/account/feedbackMessage", this::feedbackMessage);
        routes.put("/as/version/client", this::versionClient);
        // Profile.
        user("/as/user/getUserInfo", (r, u) -> ok("OK", userJson(r, u)));
        user("/as/user/setNickName", (r, u) -> saveText(r, "nickname", "Please enter a nickname", "Nickname saved", v -> u.nickname = v));
        user("/as/user/setRealName", (r, u) -> saveText(r, "real_name", "Please enter a name", "Name saved", v -> u.realName = v));
        user("/as/user/setPassword", this::setPassword);
        user("/as/user/SetUserImg", this::setUserImg);
        // Devices.
        routes.put("/common/account/checkDevice", this::checkDevice);
        user("/as/device/getAllDevices", (r, u) -> deviceList(r, u, null));
        user("/as/device/getVrDevices", (r, u) -> deviceList(r, u, Boolean.TRUE));
        user("/as/device/getLocaleDevices", (r, u) -> deviceList(r, u, Boolean.FALSE));
        user("/as/device/bindDevice", this::bindDevice);
        user("/as/device/BindSharedDevice", this::bindSharedDevice);
        device("/as/device/setDeviceName",
                (r, u, b) -> saveText(r, "device_name", "Please enter a device name", "Device name saved", v -> b.name = v));
        device("/as/device/setDeviceNameAndType", this::setDeviceNameAndType);
        device("/as/device/setDeviceChannelName", this::setDeviceChannelName);
        device("/as/device/breakDevice", this::breakDevice);
        device("/as/device/checkDeviceLocalUserPwd", this::checkDeviceLocalUserPwd);
        device("/as/device/getBindDeviceUserList", this::getBindDeviceUserList);
        device("/as/device/cancleBindDeviceByUserIds", this::cancelBindDeviceByUserIds);
        device("/as/device/changeDeviceOrderNumInCate", this::changeDeviceOrderNumInCate);
        device("/as/device/changeChannelOrder", this::changeChannelOrder);
        routes.put("/as/snDevice/getDeviceInfoByDid", this::getDeviceInfoByDid);
        routes.put("/as/device/natReport", this::natReport);
        // Groups.
        user("/as/deviceCate/getFenZuList", this::getFenZuList);
        user("/as/deviceCate/saveFenzu", this::saveFenzu);
        user("/as/deviceCate/updateFenZu", this::updateFenZu);
        user("/as/deviceCate/deleteFenZu", this::deleteFenZu);
        device("/as/deviceCate/changDeviceCate", this::changDeviceCate);
        user("/as/deviceCate/changeCateOrder", this::changeCateOrder);
        // Alarm messages.
        user("/as/device/checkDeviceAlarmMessage", (r, u) -> alarmPage(r, u, null, r.param("am_id")));
        device("/as/device/CheckDeviceAlarmMessageByDeviceId", this::alarmsOfDevice);
        user("/as/device/checkDeviceAlarmMessageByAmId", this::alarmById);
        user("/as/device/getAlarmMessageDeviceList", this::alarmDeviceList);
        user("/as/device/deleteAlarmMessage", this::deleteAlarmMessage);
        // Cloud storage.
        user("/as/device/getAllDevicesHadTurnOnCloudStorage", this::cloudDevices);
        device("/as/device/getDeviceCloudStorageVideoList", this::cloudVideoList);
        device("/as/device/getDeviceCloudStorageVideoListByTime", this::cloudVideoListByTime);
        ownDevice("/as/order/getOrderType", this::getOrderType);
        ownDevice("/as/order/payCloudStorageOrderByWeChat", this::payByWeChat);
        user("/as/order/checkWeChatOrder", this::checkWeChatOrder);
        ownDevice("/as/order/checkOrder", this::checkPayPalOrder);
        ownDevice("/as/order/usingTheGiftForDeviceFromUs", this::useGift);
        // Demo devices.
        routes.put("/as/testDevice/getDeviceList", this::demoList);
        routes.put("/as/testDevice/getDeviceVideo", this::demoVideo);
        routes.put("/as/testDevice/ScanDeviceByName", this::demoScan);
        // The data-statistics platform's device registration (base/ExGetWebUrlModel), stood in for here.
        routes.put("/api/v1/account/3rd/register/udid", this::registerStatisticsUdid);
    }

    private void user(String path, UserRoute route) {
        routes.put(path, request -> {
            User user = user(request);
            if (user == null) {
                return json(reply(NOT_LOGGED_IN, "Please log in first", ""));
            }
            return route.handle(request, user);
        });
    }

    /** A path about a device on the user's list (field device_id): the route gets its binding. */
    private void device(String path, DeviceRoute route) {
        user(path, (request, user) -> {
            Binding binding = myBinding(request, user);
            return binding == null ? fail(NOT_FOUND, NOT_ON_LIST) : route.handle(request, user, binding);
        });
    }

    /** A path about one of the user's own devices (not one shared with them): plans and orders. */
    private void ownDevice(String path, DeviceRoute route) {
        user(path, (request, user) -> {
            Binding binding = myBinding(request, user);
            return binding == null || !binding.owner ? fail(NOT_FOUND, "Plans are offered for your own devices only")
                    : route.handle(request, user, binding);
        });
    }

    // ------------------------------------------------------------------ replies

    static JSONObject reply(int code, String msg, Object data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
            json.put("data", data == null ? "" : data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static Reply json(JSONObject json) {
        return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok(String msg, Object data) {
        return json(reply(OK, msg, data));
    }

    private static Reply fail(int code, String msg) {
        return json(reply(code, msg, ""));
    }

    private static JSONObject object(Object... pairs) throws JSONException {
        JSONObject json = new JSONObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        return json;
    }

    /** Address of this server as the client named it, for URLs in replies (files are served over http). */
    private static String base(Request request) {
        int port = CloudServer.httpPort();
        return "http://" + request.host + (port == 80 ? "" : ":" + port);
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }

    // ------------------------------------------------------------------ sessions

    private static boolean validSessionId(String id) {
        return id != null && id.matches("[A-Za-z0-9,-]{8,128}");
    }

    private String newSessionId() {
        String chars = "0123456789abcdefghijklmnopqrstuv";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 26; i++) {
            id.append(chars.charAt(random.nextInt(chars.length())));
        }
        return id.toString();
    }

    /**
     * The session named by the PHPSESSID cookie. As a PHP server does, a well-formed id the server does
     * not know yet starts a new (anonymous) session under that id; a missing or malformed id gives null.
     */
    private Session session(Request request) {
        String id = request.cookie("PHPSESSID");
        if (!validSessionId(id)) {
            return null;
        }
        Session session = data.sessions.get(id);
        if (session == null) {
            session = new Session(id);
            data.sessions.put(id, session);
        }
        return session;
    }

    private User user(Request request) {
        Session session = session(request);
        return session == null || session.userId == null ? null : data.users.get(session.userId);
    }

    private Reply getCookie(Request request) {
        Session session = new Session(newSessionId());
        data.sessions.put(session.id, session);
        Reply reply = ok("OK", session.id);
        reply.headers.put("Set-Cookie", "PHPSESSID=" + session.id + "; path=/");
        return reply;
    }

    private Reply getUserServerIp(Request request) throws JSONException {
        return ok("OK", object(
                "user_server_ip", System.getProperty("cloudserver.platformIp", "127.0.0.1"),
                "videoRecordUrl", base(request) + "/as/device/natReport"));
    }

    private Reply natReport(Request request) {
        CloudServer.log("NAT report: " + request.body);
        return ok("OK", "");
    }

    // ------------------------------------------------------------------ accounts

    private Reply getCaptcha(Request request) {
        Session session = session(request);
        if (session == null) {
            // showCodeImg sends the session id as a form field named "Cookie".
            String id = request.param("Cookie");
            if (validSessionId(id)) {
                session = data.sessions.get(id);
                if (session == null) {
                    session = new Session(id);
                    data.sessions.put(id, session);
                }
            }
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            digits.append(random.nextInt(10));
        }
        if (session != null) {
            session.captcha = digits.toString();
        }
        CloudServer.log("captcha for session " + (session == null ? "(none)" : session.id) + ": " + digits);
        return new Reply(200, "image/png", Media.captchaPng(digits.toString()));
    }

    private static String accountNameProblem(String name) {
        if (empty(name)) {
            return "Please enter an account name";
        }
        if (!name.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return "The account name must be an e-mail address";
        }
        return null;
    }

    private User accountUser(String name) {
        String id = name == null ? null : data.logins.get(name.trim().toLowerCase(Locale.ROOT));
        return id == null ? null : data.users.get(id);
    }

    private Reply checkUsername(Request request) {
        String name = request.param("user_name");
        String problem = accountNameProblem(name);
        if (problem != null) {
            return fail(FAILED, problem);
        }
        if (accountUser(name) != null) {
            return fail(FAILED, "This account is already registered");
        }
        return ok("This account name can be registered", "");
    }

    private User newUser(String provider) {
        User user = new User();
        user.userId = String.valueOf(data.nextUserId++);
        user.provider = provider;
        data.users.put(user.userId, user);
        // Every user has the default group "0" and the group "1" of devices shared with them.
        addGroup(user.userId, "0", "My devices", 0);
        addGroup(user.userId, "1", "Shared devices", 1);
        return user;
    }

    private Group addGroup(String userId, String cateId, String name, int order) {
        Group group = new Group();
        group.userId = userId;
        group.cateId = cateId;
        group.name = name;
        group.order = order;
        data.groups.add(group);
        return group;
    }

    private Reply signupAdd(Request request) throws JSONException {
        String name = request.param("user_name");
        String password = request.param("password");
        String captcha = request.param("captcha");
        Session session = session(request);
        if (session == null || session.captcha == null) {
            return fail(FAILED, "Please load a verification code first");
        }
        if (empty(captcha) || !captcha.trim().equalsIgnoreCase(session.captcha)) {
            return fail(FAILED, "Wrong verification code");
        }
        String problem = accountNameProblem(name);
        if (problem != null) {
            return fail(FAILED, problem);
        }
        if (accountUser(name) != null) {
            return fail(FAILED, "This account is already registered");
        }
        if (empty(password)) {
            return fail(FAILED, "Please enter a password");
        }
        User user = newUser("account");
        user.userName = name.trim();
        user.email = user.userName;
        user.password = password.trim();
        data.logins.put(user.userName.toLowerCase(Locale.ROOT), user.userId);
        session.captcha = null;
        CloudServer.log("registered " + user.userName + " as user " + user.userId);
        return ok("Registration succeeded", object("user_id", user.userId, "user_name", user.userName));
    }

    private User checkPassword(String name, String password) {
        User user = accountUser(name);
        if (user == null || user.password == null || password == null || !user.password.equalsIgnoreCase(password.trim())) {
            return null;
        }
        return user;
    }

    private Reply login(Request request) throws JSONException {
        User user = checkPassword(request.param("user_name"), request.param("password"));
        if (user == null) {
            return fail(FAILED, "Wrong account name or password");
        }
        Session session = session(request);
        if (session == null) {
            return fail(FAILED, "No session: get a session id (getCookie) first");
        }
        session.userId = user.userId;
        CloudServer.log("login " + user.userName + " (session " + session.id + ")");
        return ok("Login succeeded", userJson(request, user));
    }

    private Reply reAuthority(Request request) {
        User user = checkPassword(request.param("user_name"), request.param("password"));
        if (user == null) {
            return fail(FAILED, "Wrong account name or password");
        }
        Session session = session(request);
        if (session == null) {
            session = new Session(newSessionId());
            data.sessions.put(session.id, session);
        }
        session.userId = user.userId;
        CloudServer.log("re-login " + user.userName + " (session " + session.id + ")");
        return ok("Login succeeded", session.id);
    }

    private Reply thirdPartyLogin(Request request, String provider, String token) throws JSONException {
        if (empty(token)) {
            return fail(FAILED, "Missing " + provider + " token");
        }
        Session session = session(request);
        if (session == null) {
            return fail(FAILED, "No session: get a session id (getCookie) first");
        }
        String key = provider + ":" + token.trim();
        User user = data.users.get(data.logins.get(key) == null ? "" : data.logins.get(key));
        if (user == null) {
            user = newUser(provider);
            user.nickname = platformName(provider, token.trim());
            data.logins.put(key, user.userId);
            CloudServer.log("new " + provider + " user " + user.userId);
        }
        session.userId = user.userId;
        CloudServer.log(provider + " login of user " + user.userId + " (session " + session.id + ")");
        return ok("Login succeeded", userJson(request, user));
    }

    /**
     * The platform's name of the account a token stands for. The sign-in stand-ins' tokens end in the
     * account's id ("google-id-token-<id>"), and the platform names the account after the id's end: "Google user 1a2b3c".
     */
    private static String platformName(String provider, String token) {
        String id = token.substring(token.lastIndexOf('-') + 1);
        return provider.substring(0, 1).toUpperCase(Locale.ROOT) + provider.substring(1) + " user "
                + id.substring(0, Math.min(6, id.length()));
    }

    private Reply sendForgetPwdMail(Request request) throws JSONException {
        User user = accountUser(request.param("user_name"));
        if (user == null) {
            return fail(NOT_FOUND, "This account is not registered");
        }
        ResetCode code = new ResetCode();
        code.code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        code.time = now();
        Session session = session(request);
        code.sessionId = session != null ? session.id : newSessionId();
        data.resetCodes.put(user.userName.toLowerCase(Locale.ROOT), code);
        // No mail here: the mail that would be sent goes to the server's log.
        CloudServer.log("mail to " + user.email + ": your password reset code is " + code.code);
        return ok("A reset code was mailed", object("email_addr", user.email, "session_id", code.sessionId));
    }

    private Reply resetPwd(Request request) {
        String name = request.param("user_name");
        User user = accountUser(name);
        String password = request.param("password");
        String given = request.param("code");
        ResetCode code = user == null ? null : data.resetCodes.get(user.userName.toLowerCase(Locale.ROOT));
        if (code == null || given == null || !code.code.equals(given.trim()) || now() - code.time > RESET_CODE_SECONDS
                || !code.sessionId.equals(request.param("session_id"))) {
            return fail(FAILED, "Wrong or expired reset code");
        }
        if (empty(password)) {
            return fail(FAILED, "Please enter a password");
        }
        user.password = password.trim();
        data.resetCodes.remove(user.userName.toLowerCase(Locale.ROOT));
        CloudServer.log("password reset for " + user.userName);
        return ok("Your password has been reset", "");
    }

    private JSONObject userJson(Request request, User user) throws JSONException {
        return object(
                "user_id", user.userId,
                "user_name", user.userName == null ? "" : user.userName,
                "email_addr", user.email,
                "email_check", user.emailCheck,
                "phone_number", user.phone,
                "real_name", user.realName,
                "nickname", user.nickname,
                "user_img", user.imagePath.isEmpty() ? "" : base(request) + user.imagePath);
    }

    /** Hands the request's text field to store, refusing an empty one with missing; replies saved. */
    private static Reply saveText(Request request, String field, String missing, String saved, Consumer<String> store) {
        String value = request.param(field);
        if (empty(value)) {
            return fail(FAILED, missing);
        }
        store.accept(value);
        return ok(saved, "");
    }

    private Reply setPassword(Request request, User user) {
        String oldPwd = request.param("old_pwd");
        String newPwd = request.param("new_pwd");
        if (user.password == null) {
            return fail(DENIED, "This account signs in through " + user.provider + " and has no password");
        }
        if (oldPwd == null || !user.password.equalsIgnoreCase(oldPwd)) {
            return fail(FAILED, "Wrong old password");
        }
        if (empty(newPwd)) {
            return fail(FAILED, "Please enter a new password");
        }
        user.password = newPwd;
        return ok("Password changed", "");
    }

    private String store(String folder, Request.Part part) {
        String name = part.fileName == null ? "" : part.fileName;
        String extension = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).toLowerCase(Locale.ROOT) : ".jpeg";
        if (!extension.matches("\\.[a-z0-9]{1,5}")) {
            extension = ".jpeg";
        }
        String path = folder + (data.nextFileId++) + extension;
        String type = part.contentType;
        if (type == null || type.startsWith("application/octet-stream")) {
            type = extension.equals(".png") ? "image/png" : "image/jpeg";
        }
        data.files.put(path, new StoredFile(type, part.data));
        return path;
    }

    private static Request.Part firstFile(Request request, String preferred) {
        Request.Part part = request.files.get(preferred);
        if (part == null && !request.files.isEmpty()) {
            part = request.files.values().iterator().next();
        }
        return part == null || part.data.length == 0 ? null : part;
    }

    private Reply setUserImg(Request request, User user) throws JSONException {
        Request.Part part = firstFile(request, "Filedata");
        if (part == null) {
            return fail(FAILED, "No picture received");
        }
        user.imagePath = store("/as/user/img/" + user.userId + "-", part);
        CloudServer.log("picture of user " + user.userId + ": " + user.imagePath + " (" + part.data.length + " bytes)");
        return ok("Picture saved", object("head_img", base(request) + user.imagePath));
    }

    private Reply setPic(Request request) {
        Request.Part part = firstFile(request, "imageFile");
        if (part == null) {
            return fail(FAILED, "No picture received");
        }
        String path = store("/as/feedback/pic/", part);
        CloudServer.log("feedback picture " + path + " (" + part.data.length + " bytes)");
        return ok("Picture saved", base(request) + path);
    }

    private Reply feedbackMessage(Request request) throws JSONException {
        String message = request.param("message");
        if (empty(message)) {
            return fail(FAILED, "Please enter your feedback");
        }
        User user = user(request);
        JSONObject entry = object(
                "user_id", user == null ? "" : user.userId,
                "message", message,
                "pic", request.param("pic"),
                "email", request.param("email"),
                "phone", request.param("phone"),
                "time", String.valueOf(now()));
        data.feedback.add(entry);
        CloudServer.log("feedback: " + entry);
        return ok("Thank you for your feedback", "");
    }

    private Reply versionClient(Request request) throws JSONException {
        String version = System.getProperty("cloudserver.clientVersion", "1.0");
        return ok("OK", object(
                "version_name", version,
                "version_code", version.replace(".", ""),
                "description", "Latest release of the client"));
    }

    // ------------------------------------------------------------------ devices

    private Camera camera(String deviceId) {
        return deviceId == null ? null : data.cameras.get(deviceId.trim());
    }

    private static boolean credentialsMatch(Camera camera, String user, String password) {
        return user != null && password != null && camera.user.equals(user.trim()) && camera.password.equals(password.trim());
    }

    private static String modelName(String model) {
        try {
            int value = Integer.parseInt(model);
            if (value >= 2000 && value < 3000) {
                return "DVR";
            }
            if (value >= 4000 && value < 5000) {
                return "NVR";
            }
        } catch (NumberFormatException e) {
            // not numeric: an IPC
        }
        return "IPC";
    }

    /** The device JSON that EqupInfo.parse reads (keys fixed in /work/contracts.md). */
    private JSONObject deviceJson(Camera camera, Binding binding) throws JSONException {
        Group group = binding == null ? null : data.group(binding.userId, binding.cateId);
        JSONObject json = object(
                "device_id", camera.id,
                "device_name", binding == null ? camera.name : binding.name,
                "cate_id", binding == null ? "" : binding.cateId,
                "cate_name", group == null ? "" : group.name,
                "order_num", binding == null ? "0" : String.valueOf(binding.order),
                "device_online", "1",
                "device_model", camera.model,
                "device_detail_type", camera.detailType,
                "local_user", binding == null ? "" : binding.localUser,
                "local_pwd", binding == null ? "" : binding.localPwd,
                "use_cloud_storage", data.cloudInUse(camera.id, now()) ? "1" : "0",
                "can_use_cloud_storage", "1",
                "channel_sum", String.valueOf(camera.channels),
                "device_connect_server", "",
                "sys_version", "");
        JSONArray channels = new JSONArray();
        for (int channel = 1; channel <= camera.channels; channel++) {
            JSONObject item = object(
                    "device_id", camera.id,
                    "channel", channel,
                    "channel_name", channelName(binding, channel),
                    "order_num", String.valueOf(channelOrder(binding, channel)),
                    "alarm_open", "1");
            channels.put(item);
        }
        json.put("channels", channels);
        return json;
    }

    private static String channelName(Binding binding, int channel) {
        String name = binding == null ? null : binding.channelNames.get(channel);
        return name == null ? "CH" + channel : name;
    }

    private static int channelOrder(Binding binding, int channel) {
        Integer order = binding == null ? null : binding.channelOrder.get(channel);
        return order == null ? channel : order;
    }

    /** vr: null = all devices, TRUE = panoramic (IPC_5) only, FALSE = the others. */
    private Reply deviceList(Request request, User user, Boolean vr) throws JSONException {
        JSONArray list = new JSONArray();
        for (Binding binding : data.bindingsOf(user.userId)) {
            Camera camera = camera(binding.deviceId);
            if (camera == null) {
                continue;
            }
            boolean panoramic = "IPC_5".equals(camera.detailType);
            if (vr == null || vr == panoramic) {
                list.put(deviceJson(camera, binding));
            }
        }
        return ok("OK", list);
    }

    private Reply checkDevice(Request request) {
        Camera camera = camera(request.param("device_id"));
        if (camera == null) {
            return fail(NOT_FOUND, NO_SUCH_SERIAL);
        }
        // data: whether the device is already bound to an account.
        return ok("OK", data.ownerBinding(camera.id) != null);
    }

    private Reply getDeviceInfoByDid(Request request) throws JSONException {
        Camera camera = camera(request.param("device_id"));
        if (camera == null) {
            return fail(NOT_FOUND, NO_SUCH_SERIAL);
        }
        return ok("OK", deviceJson(camera, null));
    }

    private int nextOrderInGroup(String userId, String cateId) {
        int max = 0;
        for (Binding binding : data.bindings) {
            if (binding.userId.equals(userId) && binding.cateId.equals(cateId)) {
                max = Math.max(max, binding.order);
            }
        }
        return max + 1;
    }

    private Binding newBinding(User user, Camera camera, boolean owner, String name, String localUser, String localPwd) {
        Binding binding = new Binding();
        binding.userId = user.userId;
        binding.deviceId = camera.id;
        binding.owner = owner;
        binding.cateId = owner ? "0" : "1";
        binding.order = nextOrderInGroup(user.userId, binding.cateId);
        binding.name = name;
        binding.localUser = localUser.trim();
        binding.localPwd = localPwd.trim();
        data.bindings.add(binding);
        seedDevice(camera);
        for (Long time : data.deviceEvents.get(camera.id)) {
            Alarm alarm = new Alarm();
            alarm.amId = data.nextAmId++;
            alarm.userId = user.userId;
            alarm.deviceId = camera.id;
            alarm.time = time;
            data.alarms.add(alarm);
        }
        return binding;
    }

    /**
     * The device's history the server holds from its first binding on: motion events (every two
     * hours over the day before) and cloud recordings (one clip an hour over the day before).
     */
    private void seedDevice(Camera camera) {
        if (data.deviceEvents.containsKey(camera.id)) {
            return;
        }
        long now = now();
        List<Long> events = new ArrayList<>();
        for (int k = 12; k >= 1; k--) {
            events.add(now - k * 7200L - Math.floorMod((camera.id + k).hashCode(), 1800));
        }
        data.deviceEvents.put(camera.id, events);
        for (int k = 24; k >= 1; k--) {
            Recording recording = new Recording();
            recording.vlId = data.nextVlId++;
            recording.deviceId = camera.id;
            recording.time = now - k * 3600L - Math.floorMod((camera.id + "r" + k).hashCode(), 600);
            recording.seconds = 30;
            data.recordings.add(recording);
        }
    }

    private Reply bindDevice(Request request, User user) {
        Camera camera = camera(request.param("device_id"));
        if (camera == null) {
            return fail(NOT_FOUND, NO_SUCH_SERIAL);
        }
        if (!credentialsMatch(camera, request.param("local_user"), request.param("local_pwd"))) {
            return fail(DENIED, "Wrong device user name or password");
        }
        if (data.binding(user.userId, camera.id) != null) {
            return fail(FAILED, "This device is already on your list");
        }
        Binding owner = data.ownerBinding(camera.id);
        if (owner != null) {
            String verify = request.param("verify");
            if (empty(verify)) {
                return fail(DENIED, "This device is already bound to another account");
            }
            if (!verify.trim().equals(camera.authCode)) {
                return fail(DENIED, "Wrong auth code");
            }
            // The right auth code (printed on the device) moves the device to this account.
            data.bindings.remove(owner);
        }
        newBinding(user, camera, true, camera.name, request.param("local_user"), request.param("local_pwd"));
        CloudServer.log("user " + user.userId + " bound " + camera.id);
        return ok("Device bound", "");
    }

    private Reply bindSharedDevice(Request request, User user) {
        Camera camera = camera(request.param("device_id"));
        if (camera == null) {
            return fail(NOT_FOUND, NO_SUCH_SERIAL);
        }
        Binding owner = data.ownerBinding(camera.id);
        if (owner == null) {
            return fail(FAILED, "This device is not bound to an account: add it as your own device");
        }
        if (data.binding(user.userId, camera.id) != null) {
            return fail(FAILED, "This device is already on your list");
        }
        if (!credentialsMatch(camera, request.param("local_user"), request.param("local_pwd"))) {
            return fail(DENIED, "Wrong device user name or password");
        }
        newBinding(user, camera, false, owner.name, request.param("local_user"), request.param("local_pwd"));
        CloudServer.log("user " + user.userId + " added " + camera.id + " shared by user " + owner.userId);
        return ok("Shared device added", "");
    }

    private Binding myBinding(Request request, User user) {
        String deviceId = request.param("device_id");
        return deviceId == null ? null : data.binding(user.userId, deviceId);
    }

    private static final String NOT_ON_LIST = "This device is not on your list";
    private static final String NO_SUCH_SERIAL = "No device with this serial number";

    /** Puts a device into a group of its user (appended at the end): null on success, else the refusal. */
    private Reply moveToGroup(Binding binding, String cateId) {
        if (empty(cateId)) {
            return fail(FAILED, "Please choose a group");
        }
        if (data.group(binding.userId, cateId) == null) {
            return fail(NOT_FOUND, "No such group");
        }
        if (binding.owner && cateId.equals("1")) {
            return fail(DENIED, "Only devices shared with you belong to this group");
        }
        if (!binding.owner && !cateId.equals("1")) {
            return fail(DENIED, "A device shared with you stays in the shared devices group");
        }
        if (!binding.cateId.equals(cateId)) {
            binding.order = nextOrderInGroup(binding.userId, cateId);
            binding.cateId = cateId;
        }
        return null;
    }

    private Reply setDeviceNameAndType(Request request, User user, Binding binding) {
        String name = request.param("device_name");
        if (empty(name)) {
            return fail(FAILED, "Please enter a device name");
        }
        Reply problem = moveToGroup(binding, request.param("cate_id"));
        if (problem != null) {
            return problem;
        }
        binding.name = name;
        return ok("Device saved", "");
    }

    private Reply changDeviceCate(Request request, User user, Binding binding) {
        Reply problem = moveToGroup(binding, request.param("cate_id"));
        return problem != null ? problem : ok("Device moved", "");
    }

    private Integer channelNumber(Request request, Binding binding) {
        try {
            int channel = Integer.parseInt(request.param("channel"));
            Camera camera = camera(binding.deviceId);
            return camera != null && channel >= 1 && channel <= camera.channels ? channel : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Reply setDeviceChannelName(Request request, User user, Binding binding) {
        Integer channel = channelNumber(request, binding);
        if (channel == null) {
            return fail(FAILED, "No such channel");
        }
        String name = request.param("channel_name");
        if (empty(name)) {
            return fail(FAILED, "Please enter a channel name");
        }
        binding.channelNames.put(channel, name);
        return ok("Channel name saved", "");
    }

    private void removeBinding(Binding binding) {
        data.bindings.remove(binding);
        for (Iterator<Alarm> it = data.alarms.iterator(); it.hasNext(); ) {
            Alarm alarm = it.next();
            if (alarm.userId.equals(binding.userId) && alarm.deviceId.equals(binding.deviceId)) {
                it.remove();
            }
        }
    }

    private Reply breakDevice(Request request, User user, Binding binding) {
        removeBinding(binding);
        if (binding.owner) {
            // The owner's unbinding ends the shares too.
            for (Binding share : new ArrayList<>(data.bindings)) {
                if (share.deviceId.equals(binding.deviceId)) {
                    removeBinding(share);
                }
            }
        }
        CloudServer.log("user " + user.userId + " removed " + binding.deviceId);
        return ok("Device removed", "");
    }

    private Reply checkDeviceLocalUserPwd(Request request, User user, Binding binding) {
        Camera camera = camera(binding.deviceId);
        String localUser = request.param("local_user");
        String localPwd = request.param("local_pwd");
        if (camera == null || !credentialsMatch(camera, localUser, localPwd)) {
            return fail(DENIED, "Wrong device user name or password");
        }
        binding.localUser = localUser;
        binding.localPwd = localPwd;
        return ok("Device login saved", "");
    }

    private JSONObject memberJson(Request request, User member) throws JSONException {
        return object(
                "user_id", member.userId,
                "user_name", member.userName == null ? "" : member.userName,
                "nickname", member.nickname,
                "user_img", member.imagePath.isEmpty() ? "" : base(request) + member.imagePath);
    }

    private Reply getBindDeviceUserList(Request request, User user, Binding binding) throws JSONException {
        JSONArray members = new JSONArray();
        for (Binding share : data.bindings) {
            if (share.deviceId.equals(binding.deviceId) && !share.owner && !share.userId.equals(user.userId)) {
                User member = data.users.get(share.userId);
                if (member != null) {
                    members.put(memberJson(request, member));
                }
            }
        }
        return ok("OK", members);
    }

    private Reply cancelBindDeviceByUserIds(Request request, User user, Binding binding) {
        if (!binding.owner) {
            return fail(DENIED, "Only the device's owner can remove its users");
        }
        String ids = request.param("user_ids");
        if (empty(ids)) {
            return fail(FAILED, "No users chosen");
        }
        int removed = 0;
        for (String id : ids.split("#")) {
            Binding share = data.binding(id.trim(), binding.deviceId);
            if (share != null && !share.owner) {
                removeBinding(share);
                removed++;
            }
        }
        return ok(removed + " user(s) removed", "");
    }

    /** Moves item to the place of target in a list sorted by order; the list is then in the new order. */
    private static <T> void move(List<T> list, T item, T target) {
        int to = list.indexOf(target);
        list.remove(item);
        list.add(to, item);
    }

    private static Integer number(String text) {
        try {
            return Integer.valueOf(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Reply changeDeviceOrderNumInCate(Request request, User user, Binding binding) {
        String cateId = request.param("cate_id");
        if (cateId == null || !cateId.equals(binding.cateId)) {
            return fail(FAILED, "The device is not in this group");
        }
        Integer order = number(request.param("order_num"));
        List<Binding> list = new ArrayList<>();
        Binding target = null;
        for (Binding other : data.bindingsOf(user.userId)) {
            if (other.cateId.equals(cateId)) {
                list.add(other);
                if (order != null && other.order == order) {
                    target = other;
                }
            }
        }
        if (target == null) {
            return fail(FAILED, "No device at this place");
        }
        move(list, binding, target);
        for (int i = 0; i < list.size(); i++) {
            list.get(i).order = i + 1;
        }
        return ok("Order saved", "");
    }

    private Reply changeChannelOrder(Request request, User user, Binding binding) {
        Integer channel = channelNumber(request, binding);
        Integer order = number(request.param("order_num"));
        Camera camera = camera(binding.deviceId);
        if (channel == null || camera == null) {
            return fail(FAILED, "No such channel");
        }
        List<Integer> list = new ArrayList<>();
        Integer target = null;
        for (int c = 1; c <= camera.channels; c++) {
            list.add(c);
            if (order != null && channelOrder(binding, c) == order) {
                target = c;
            }
        }
        if (target == null) {
            return fail(FAILED, "No channel at this place");
        }
        list.sort((a, b) -> Integer.compare(channelOrder(binding, a), channelOrder(binding, b)));
        move(list, channel, target);
        for (int i = 0; i < list.size(); i++) {
            binding.channelOrder.put(list.get(i), i + 1);
        }
        return ok("Order saved", "");
    }

    // ------------------------------------------------------------------ groups

    private static JSONObject groupJson(Group group) throws JSONException {
        return object("cate_id", group.cateId, "cate_name", group.name, "order_num", String.valueOf(group.order));
    }

    private Reply getFenZuList(Request request, User user) throws JSONException {
        JSONArray list = new JSONArray();
        for (Group group : data.groupsOf(user.userId)) {
            list.put(groupJson(group));
        }
        return ok("OK", list);
    }

    private boolean groupNameTaken(String userId, String name, Group except) {
        for (Group group : data.groups) {
            if (group.userId.equals(userId) && group != except && group.name.equalsIgnoreCase(name.trim())) {
                return true;
            }
        }
        return false;
    }

    private Reply saveFenzu(Request request, User user) throws JSONException {
        String name = request.param("cat_name");
        if (empty(name)) {
            return fail(FAILED, "Please enter a group name");
        }
        if (groupNameTaken(user.userId, name, null)) {
            return fail(FAILED, "A group with this name already exists");
        }
        int order = 0;
        for (Group group : data.groups) {
            if (group.userId.equals(user.userId)) {
                order = Math.max(order, group.order + 1);
            }
        }
        Group group = addGroup(user.userId, String.valueOf(data.nextCateId++), name.trim(), order);
        return ok("Group created", groupJson(group));
    }

    private Group userGroup(Request request, User user) {
        String cateId = request.param("cate_id");
        return cateId == null ? null : data.group(user.userId, cateId);
    }

    private static boolean systemGroup(Group group) {
        return group.cateId.equals("0") || group.cateId.equals("1");
    }

    private Reply updateFenZu(Request request, User user) {
        Group group = userGroup(request, user);
        if (group == null) {
            return fail(NOT_FOUND, "No such group");
        }
        if (systemGroup(group)) {
            return fail(DENIED, "This group cannot be renamed");
        }
        String name = request.param("cate_name");
        if (empty(name)) {
            return fail(FAILED, "Please enter a group name");
        }
        if (groupNameTaken(user.userId, name, group)) {
            return fail(FAILED, "A group with this name already exists");
        }
        group.name = name.trim();
        return ok("Group renamed", "");
    }

    private Reply deleteFenZu(Request request, User user) {
        Group group = userGroup(request, user);
        if (group == null) {
            return fail(NOT_FOUND, "No such group");
        }
        if (systemGroup(group)) {
            return fail(DENIED, "This group cannot be deleted");
        }
        // Its devices go back to the default group.
        for (Binding binding : data.bindingsOf(user.userId)) {
            if (binding.cateId.equals(group.cateId)) {
                binding.order = nextOrderInGroup(user.userId, "0");
                binding.cateId = "0";
            }
        }
        data.groups.remove(group);
        return ok("Group deleted", "");
    }

    private Reply changeCateOrder(Request request, User user) {
        Group group = userGroup(request, user);
        if (group == null) {
            return fail(NOT_FOUND, "No such group");
        }
        Integer order = number(request.param("new_order"));
        List<Group> list = new ArrayList<>();
        Group target = null;
        for (Group other : data.groups) {
            if (other.userId.equals(user.userId)) {
                list.add(other);
                if (order != null && other.order == order) {
                    target = other;
                }
            }
        }
        if (target == null) {
            return fail(FAILED, "No group at this place");
        }
        list.sort((a, b) -> Integer.compare(a.order, b.order));
        move(list, group, target);
        for (int i = 0; i < list.size(); i++) {
            list.get(i).order = i;
        }
        return ok("Order saved", "");
    }

    // ------------------------------------------------------------------ alarm messages

    private String deviceName(String userId, String deviceId) {
        Binding binding = data.binding(userId, deviceId);
        if (binding != null) {
            return binding.name;
        }
        Camera camera = camera(deviceId);
        return camera == null ? deviceId : camera.name;
    }

    private String alarmPicture(Request request, String deviceId, long time) {
        return base(request) + "/as/alarm/pic/" + encode(deviceId) + "/" + time + ".png";
    }

    private JSONObject alarmJson(Request request, Alarm alarm) throws JSONException {
        return object(
                "am_id", String.valueOf(alarm.amId),
                "device_id", alarm.deviceId,
                "device_name", deviceName(alarm.userId, alarm.deviceId),
                "pic", alarmPicture(request, alarm.deviceId, alarm.time),
                "create_time", String.valueOf(alarm.time));
    }

    /** One page of the user's messages (of one device or all), newest first, after the message cursor. */
    private Reply alarmPage(Request request, User user, String deviceId, String cursor) throws JSONException {
        List<Alarm> list = new ArrayList<>();
        for (Alarm alarm : data.alarms) {
            if (alarm.userId.equals(user.userId) && (deviceId == null || alarm.deviceId.equals(deviceId))) {
                list.add(alarm);
            }
        }
        list.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Integer.compare(b.amId, a.amId));
        Integer after = number(cursor == null ? "0" : cursor);
        if (after == null) {
            return fail(FAILED, "Bad message id");
        }
        int start = 0;
        if (after != 0) {
            start = list.size();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).amId == after) {
                    start = i + 1;
                    break;
                }
            }
            if (start == list.size()) {
                // The cursor message is gone: continue with the older ids.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).amId < after) {
                        start = i;
                        break;
                    }
                }
            }
        }
        JSONArray page = new JSONArray();
        for (int i = start; i < list.size() && page.length() < PAGE; i++) {
            page.put(alarmJson(request, list.get(i)));
        }
        return ok("OK", page);
    }

    private Reply alarmsOfDevice(Request request, User user, Binding binding) throws JSONException {
        return alarmPage(request, user, binding.deviceId, request.param("am_id"));
    }

    private Reply alarmById(Request request, User user) throws JSONException {
        Integer id = number(request.param("am_id") == null ? "" : request.param("am_id"));
        for (Alarm alarm : data.alarms) {
            if (id != null && alarm.amId == id && alarm.userId.equals(user.userId)) {
                return ok("OK", alarmJson(request, alarm));
            }
        }
        return fail(NOT_FOUND, "No such message");
    }

    private Reply alarmDeviceList(Request request, User user) throws JSONException {
        Map<String, Alarm> latest = new LinkedHashMap<>();
        for (Alarm alarm : data.alarms) {
            if (alarm.userId.equals(user.userId)) {
                Alarm known = latest.get(alarm.deviceId);
                if (known == null || alarm.time > known.time) {
                    latest.put(alarm.deviceId, alarm);
                }
            }
        }
        List<Alarm> list = new ArrayList<>(latest.values());
        list.sort((a, b) -> Long.compare(b.time, a.time));
        JSONArray devices = new JSONArray();
        for (Alarm alarm : list) {
            devices.put(object(
                    "device_id", alarm.deviceId,
                    "device_name", deviceName(user.userId, alarm.deviceId),
                    "pic", alarmPicture(request, alarm.deviceId, alarm.time),
                    "last_time", String.valueOf(alarm.time)));
        }
        return ok("OK", devices);
    }

    private Reply deleteAlarmMessage(Request request, User user) throws JSONException {
        JSONArray ids = request.array("am_ids");
        if (ids == null || ids.length() == 0) {
            return fail(FAILED, "No messages chosen");
        }
        List<Integer> wanted = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            Integer id = number(String.valueOf(ids.get(i)));
            if (id != null) {
                wanted.add(id);
            }
        }
        int removed = 0;
        for (Iterator<Alarm> it = data.alarms.iterator(); it.hasNext(); ) {
            Alarm alarm = it.next();
            if (alarm.userId.equals(user.userId) && wanted.contains(alarm.amId)) {
                it.remove();
                removed++;
            }
        }
        if (removed == 0) {
            return fail(NOT_FOUND, "No such message");
        }
        return ok(removed + " message(s) deleted", "");
    }

    // ------------------------------------------------------------------ cloud storage and orders

    private Reply cloudDevices(Request request, User user) throws JSONException {
        long now = now();
        JSONArray list = new JSONArray();
        for (Binding binding : data.bindingsOf(user.userId)) {
            Camera camera = camera(binding.deviceId);
            if (camera != null && data.cloudInUse(camera.id, now)) {
                list.put(object(
                        "device_id", camera.id,
                        "end_time", String.valueOf(data.storageOf(camera.id).endTime),
                        "device_name", binding.name,
                        // The cloud device list reads the model as the detail type ("IPC_5" ...).
                        "device_model", camera.detailType));
            }
        }
        return ok("OK", list);
    }

    private JSONObject recordingJson(Request request, User user, Recording recording) throws JSONException {
        return object(
                "vl_id", String.valueOf(recording.vlId),
                "device_id", recording.deviceId,
                "device_name", deviceName(user.userId, recording.deviceId),
                "create_time", String.valueOf(recording.time),
                "duration", String.valueOf(recording.seconds),
                "video_url", base(request) + "/as/cloud/video/" + recording.vlId + ".mp4");
    }

    /** The device's recordings newest first, or a refusal reply when the user cannot see them. */
    private Object recordingsOf(Binding binding) {
        long now = now();
        if (!data.cloudInUse(binding.deviceId, now)) {
            return fail(DENIED, "Cloud storage is not in use on this device");
        }
        List<Recording> list = new ArrayList<>();
        for (Recording recording : data.recordings) {
            if (recording.deviceId.equals(binding.deviceId) && recording.time <= now) {
                list.add(recording);
            }
        }
        list.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Integer.compare(b.vlId, a.vlId));
        return list;
    }

    @SuppressWarnings("unchecked")
    private Reply cloudVideoList(Request request, User user, Binding binding) throws JSONException {
        Object found = recordingsOf(binding);
        if (found instanceof Reply) {
            return (Reply) found;
        }
        List<Recording> list = (List<Recording>) found;
        Integer after = number(request.param("vl_id") == null ? "0" : request.param("vl_id"));
        if (after == null) {
            return fail(FAILED, "Bad video id");
        }
        int start = 0;
        if (after != 0) {
            start = list.size();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).vlId == after) {
                    start = i + 1;
                    break;
                }
            }
        }
        JSONArray page = new JSONArray();
        for (int i = start; i < list.size() && page.length() < PAGE; i++) {
            page.put(recordingJson(request, user, list.get(i)));
        }
        return ok("OK", page);
    }

    @SuppressWarnings("unchecked")
    private Reply cloudVideoListByTime(Request request, User user, Binding binding) throws JSONException {
        Object found = recordingsOf(binding);
        if (found instanceof Reply) {
            return (Reply) found;
        }
        long time;
        try {
            time = Long.parseLong(request.param("time"));
        } catch (RuntimeException e) {
            return fail(FAILED, "Bad time");
        }
        JSONArray page = new JSONArray();
        // The recordings made up to the end of the chosen minute, newest first.
        for (Recording recording : (List<Recording>) found) {
            if (recording.time <= time + 59 && page.length() < PAGE) {
                page.put(recordingJson(request, user, recording));
            }
        }
        return ok("OK", page);
    }

    private Reply getOrderType(Request request, User user, Binding binding) throws JSONException {
        Storage storage = data.storageOf(binding.deviceId);
        JSONArray packages = new JSONArray();
        Map<String, JSONObject> byTitle = new LinkedHashMap<>();
        for (PlanPrice plan : CloudData.PLANS) {
            if (plan.gift && storage.activated) {
                continue; // the gift plan only for a device that never had a plan
            }
            JSONObject item = byTitle.get(plan.packageTitle);
            if (item == null) {
                item = object("salesPackageTitle", plan.packageTitle,
                        "couldTypeCNYList", new JSONArray(), "couldTypeUSDList", new JSONArray());
                byTitle.put(plan.packageTitle, item);
                packages.put(item);
            }
            item.getJSONArray(plan.currency.equals("CNY") ? "couldTypeCNYList" : "couldTypeUSDList").put(object(
                    "pfc_id", plan.pfcId,
                    "pfe_id", plan.pfeId,
                    "title", plan.title,
                    "price", plan.price,
                    "currency", plan.currency,
                    "duration", String.valueOf(plan.days),
                    "can_be_gift", plan.gift ? "1" : "0"));
        }
        return ok("OK", object(
                "endTime", storage.endTime > 0 ? String.valueOf(storage.endTime) : "0",
                "isActive", storage.activated ? "1" : "0",
                "orderTypeList", packages));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.ROOT, "%02X", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private Reply payByWeChat(Request request, User user, Binding binding) throws JSONException {
        PlanPrice plan = CloudData.plan(request.param("pfe_id") == null ? "" : request.param("pfe_id"));
        if (plan == null || plan.gift) {
            return fail(FAILED, "No such plan for sale");
        }
        Order order = new Order();
        order.orderId = String.format(Locale.ROOT, "CS%d%05d", now(), data.nextOrderId++);
        order.userId = user.userId;
        order.deviceId = binding.deviceId;
        order.pfeId = plan.pfeId;
        order.created = now();
        data.orders.put(order.orderId, order);
        CloudServer.log("order " + order.orderId + ": " + plan.pfeId + " " + plan.price + " " + plan.currency
                + " for " + order.deviceId + " (unpaid)");
        String nonce = newSessionId();
        String timestamp = String.valueOf(order.created);
        String prepay = "prepay-" + order.orderId;
        JSONObject pay = object(
                "order_id", order.orderId,
                "appid", "cloudserver",
                "partnerid", "cloudserver",
                "prepayid", prepay,
                "package", "Sign=WXPay",
                "noncestr", nonce,
                "timestamp", timestamp,
                "sign", md5("appid=cloudserver&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=cloudserver&prepayid="
                        + prepay + "&timestamp=" + timestamp));
        return ok("OK", pay);
    }

    private Reply checkWeChatOrder(Request request, User user) {
        String orderId = request.param("order_id");
        Order order = orderId == null ? null : data.orders.get(orderId);
        if (order == null || !order.userId.equals(user.userId)) {
            return fail(NOT_FOUND, "No such order");
        }
        // No payment service is reachable here: the order stays unpaid.
        return fail(NOT_PAID, "The order has not been paid");
    }

    private Reply checkPayPalOrder(Request request, User user, Binding binding) {
        // No payment is ever received here: the transaction is unknown, nothing is unlocked.
        CloudServer.log("PayPal check of transaction " + request.param("txn_id") + ": no payment received");
        return fail(NOT_PAID, "No payment was received for this transaction");
    }

    private Reply useGift(Request request, User user, Binding binding) throws JSONException {
        PlanPrice plan = CloudData.plan(request.param("pfe_id") == null ? "" : request.param("pfe_id"));
        if (plan == null || !plan.gift) {
            return fail(FAILED, "This plan is not a gift");
        }
        Storage storage = data.storageOf(binding.deviceId);
        if (storage.activated) {
            return fail(DENIED, "The gift plan can only be used on a device that never had a plan");
        }
        storage.activated = true;
        storage.endTime = now() + plan.days * 86400L;
        CloudServer.log("gift plan " + plan.pfeId + " started on " + binding.deviceId + " until " + storage.endTime);
        return ok("The gift plan is in use", object("check_result", "1", "end_time", String.valueOf(storage.endTime)));
    }

    // ------------------------------------------------------------------ data-statistics platform

    /**
     * Stand-in for the outside data-statistics platform's registration of a phone (form fields appkey,
     * dv_names, gid, org_serials, sign, signts, udid): the sign must be md5(appkey_secret_signts)'s first 8
     * hex digits, the appkey and its last 8 (the secret is the app's, unknown here, so only the form is
     * checked). One credential per udid, made at its first registration and given again later.
     */
    private Reply registerStatisticsUdid(Request request) throws JSONException {
        String appKey = request.param("appkey");
        String udid = request.param("udid");
        String sign = request.param("sign");
        if (appKey == null || appKey.isEmpty() || udid == null || udid.isEmpty() || request.param("signts") == null
                || sign == null || !sign.matches("[0-9a-f]{8}" + java.util.regex.Pattern.quote(appKey) + "[0-9a-f]{8}")) {
            return fail(DENIED, "Invalid registration");
        }
        String credential = statisticsCredentials.get(udid);
        if (credential == null) {
            credential = newSessionId();
            statisticsCredentials.put(udid, credential);
        }
        CloudServer.log("statistics udid " + udid + " (serials " + request.param("org_serials") + ") credential: "
                + credential);
        return ok("OK", object("credential", credential));
    }

    // ------------------------------------------------------------------ demo devices

    private Camera cameraByName(String name) {
        for (Camera camera : data.cameras.values()) {
            if (name != null && camera.name.equals(name.trim())) {
                return camera;
            }
        }
        return null;
    }

    private Reply demoList(Request request) throws JSONException {
        JSONArray list = new JSONArray();
        for (Camera camera : data.cameras.values()) {
            Integer views = data.demoViews.get(camera.name);
            list.put(object(
                    "device_name", camera.name,
                    "device_type", modelName(camera.model),
                    "is_vr", "IPC_5".equals(camera.detailType) ? "1" : "0",
                    "num", String.valueOf(views == null ? 0 : views)));
        }
        return ok("OK", list);
    }

    private Reply demoVideo(Request request) throws JSONException {
        Camera camera = cameraByName(request.param("device_name"));
        if (camera == null) {
            return fail(NOT_FOUND, "No such demo device");
        }
        String type = request.param("type");
        if (!"main".equals(type) && !"sub".equals(type)) {
            return fail(FAILED, "Stream type must be main or sub");
        }
        Integer hour = number(request.param("time") == null ? "" : request.param("time"));
        if (hour == null || hour < 0 || hour > 23) {
            return fail(FAILED, "Bad hour");
        }
        return ok("OK", object("url", base(request) + "/as/testDevice/video/" + encode(camera.id) + "-" + type + "-" + hour + ".mp4"));
    }

    private Reply demoScan(Request request) throws JSONException {
        Camera camera = cameraByName(request.param("device_name"));
        if (camera == null) {
            return fail(NOT_FOUND, "No such demo device");
        }
        Integer views = data.demoViews.get(camera.name);
        data.demoViews.put(camera.name, views == null ? 1 : views + 1);
        return ok("OK", object("num", String.valueOf(data.demoViews.get(camera.name))));
    }

    // ------------------------------------------------------------------ files

    private Reply file(Request request) {
        String path = request.path;
        StoredFile stored = data.files.get(path);
        if (stored != null) {
            return new Reply(200, stored.contentType, stored.data);
        }
        if (path.startsWith("/as/alarm/pic/") && path.endsWith(".png")) {
            String rest = path.substring("/as/alarm/pic/".length(), path.length() - ".png".length());
            int slash = rest.lastIndexOf('/');
            if (slash > 0) {
                String deviceId = rest.substring(0, slash);
                Long time = null;
                try {
                    time = Long.valueOf(rest.substring(slash + 1));
                } catch (NumberFormatException e) {
                    // not a picture of ours
                }
                List<Long> events = data.deviceEvents.get(deviceId);
                if (time != null && events != null && events.contains(time)) {
                    return new Reply(200, "image/png", Media.alarmPng(deviceId, time));
                }
            }
        }
        if (path.startsWith("/as/cloud/video/") && path.endsWith(".mp4")) {
            Integer id = number(path.substring("/as/cloud/video/".length(), path.length() - ".mp4".length()));
            for (Recording recording : data.recordings) {
                if (id != null && recording.vlId == id) {
                    // A cloud clip comes at the pace of a slow phone link to the cloud, about 20 KB/s.
                    Reply clip = new Reply(200, "video/mp4", Media.mp4(recording.seconds, recording.vlId, 48 * 1024));
                    clip.bytesPerTenth = 2 * 1024;
                    return clip;
                }
            }
        }
        if (path.startsWith("/as/testDevice/video/") && path.endsWith(".mp4")) {
            // <camera id>-<main|sub>-<hour>.mp4
            String name = path.substring("/as/testDevice/video/".length(), path.length() - ".mp4".length());
            java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("(.+)-(main|sub)-(\\d{1,2})").matcher(name);
            if (matcher.matches() && camera(matcher.group(1)) != null) {
                return new Reply(200, "video/mp4", Media.mp4(3600, name.hashCode(), 64 * 1024));
            }
        }
        return null;
    }
}
