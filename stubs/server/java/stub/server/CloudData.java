/*
 * Part of the working replacement of the app's cloud account server (for the tests and the README's
 * start; see CloudServer). The server's data, kept in memory: the cameras it knows (the stubs/ data
 * file /cameras.json, shared with the camera SDK stand-in), and what the calls store: sessions, users,
 * groups, device bindings and shares, alarm messages, cloud recordings, cloud-storage plans, orders,
 * feedback and uploaded files. It starts empty of users. Callers lock the instance.
 */
package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class CloudData {

    /** A camera of the data file. */
    static final class Camera {
        String id;
        String name;
        String model;
        String detailType;
        int channels;
        String user;
        String password;
        /** The auth code printed on the device, which lets another account take it over. */
        String authCode;
    }

    static final class Session {
        final String id;
        String userId;
        String captcha;

        Session(String id) {
            this.id = id;
        }
    }

    static final class User {
        String userId;
        /** Account name (an e-mail address) of a password account; null for a third-party user. */
        String userName;
        /** The MD5 of the password, as the client sends it. */
        String password;
        String provider;
        String email = "";
        String emailCheck = "0";
        String phone = "";
        String realName = "";
        String nickname = "";
        /** Path of the uploaded picture on this server, or "". */
        String imagePath = "";
    }

    static final class Group {
        String cateId;
        String userId;
        String name;
        int order;
    }

    /** A device on a user's list: bound as owner, or added as a share (group "1"). */
    static final class Binding {
        String userId;
        String deviceId;
        boolean owner;
        String cateId;
        int order;
        String name;
        String localUser;
        String localPwd;
        final Map<Integer, String> channelNames = new TreeMap<>();
        final Map<Integer, Integer> channelOrder = new TreeMap<>();
    }

    /** One alarm message of a user (each user bound to the device gets the device's events). */
    static final class Alarm {
        int amId;
        String userId;
        String deviceId;
        long time;
    }

    static final class Recording {
        int vlId;
        String deviceId;
        long time;
        int seconds;
    }

    /** Cloud-storage state of a device. */
    static final class Storage {
        /** Set once any plan was started on the device (then no gift plan any more). */
        boolean activated;
        long endTime;
    }

    static final class Order {
        String orderId;
        String userId;
        String deviceId;
        String pfeId;
        long created;
        boolean paid;
    }

    static final class ResetCode {
        String code;
        long time;
        /** Session id handed out with the mailed code; resetPwd must send it back. */
        String sessionId;
    }

    static final class StoredFile {
        final String contentType;
        final byte[] data;

        StoredFile(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** An entry of the plan catalogue: pfc_id is the plan, pfe_id the plan in one currency. */
    static final class PlanPrice {
        final String packageTitle;
        final String pfcId;
        final String pfeId;
        final String currency;
        final String price;
        final int days;
        final boolean gift;
        final String title;

        PlanPrice(String packageTitle, String pfcId, String currency, String price, int days, boolean gift, String title) {
            this.packageTitle = packageTitle;
            this.pfcId = pfcId;
            this.pfeId = pfcId + "-" + currency;
            this.currency = currency;
            this.price = price;
            this.days = days;
            this.gift = gift;
            this.title = title;
        }
    }

    /** The plan catalogue, by package: the first entry of the first package is the free gift plan. */
    static final List<PlanPrice> PLANS = new ArrayList<>();

    static {
        String seven = "7-day cycle recording";
        String thirty = "30-day cycle recording";
        for (String currency : new String[]{"CNY", "USD"}) {
            boolean cny = currency.equals("CNY");
            PLANS.add(new PlanPrice(seven, "p7-gift", currency, "0.00", 30, true, "Free trial, 1 month"));
            PLANS.add(new PlanPrice(seven, "p7-month", currency, cny ? "20.00" : "3.00", 30, false, "1 month"));
            PLANS.add(new PlanPrice(seven, "p7-year", currency, cny ? "200.00" : "30.00", 365, false, "1 year"));
            PLANS.add(new PlanPrice(thirty, "p30-month", currency, cny ? "50.00" : "8.00", 30, false, "1 month"));
            PLANS.add(new PlanPrice(thirty, "p30-year", currency, cny ? "500.00" : "80.00", 365, false, "1 year"));
        }
    }

    final Map<String, Camera> cameras = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    /** Account name (lower case) or "provider:token" to user id. */
    final Map<String, String> logins = new LinkedHashMap<>();
    final List<Group> groups = new ArrayList<>();
    final List<Binding> bindings = new ArrayList<>();
    /** Event times of each device, seeded when the device is first bound. */
    final Map<String, List<Long>> deviceEvents = new LinkedHashMap<>();
    final List<Alarm> alarms = new ArrayList<>();
    final List<Recording> recordings = new ArrayList<>();
    final Map<String, Storage> storage = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<JSONObject> feedback = new ArrayList<>();
    final Map<String, ResetCode> resetCodes = new LinkedHashMap<>();
    final Map<String, StoredFile> files = new LinkedHashMap<>();
    /** Views of each demo device (by name). */
    final Map<String, Integer> demoViews = new LinkedHashMap<>();
    int nextUserId = 10001;
    int nextCateId = 100;
    int nextAmId = 1;
    int nextVlId = 1;
    int nextOrderId = 1;
    int nextFileId = 1;

    CloudData() {
        loadCameras();
    }

    /** Drops everything the calls stored (the cameras stay). */
    void clear() {
        sessions.clear();
        users.clear();
        logins.clear();
        groups.clear();
        bindings.clear();
        deviceEvents.clear();
        alarms.clear();
        recordings.clear();
        storage.clear();
        orders.clear();
        feedback.clear();
        resetCodes.clear();
        files.clear();
        demoViews.clear();
    }

    private void loadCameras() {
        try {
            InputStream in = CloudData.class.getResourceAsStream("/cameras.json");
            String file = System.getProperty("cloudserver.cameras");
            if (in == null && file != null) {
                in = new FileInputStream(file);
            }
            if (in == null) {
                CloudServer.log("no /cameras.json on the class path (nor -Dcloudserver.cameras=<file>): no devices known");
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            JSONArray list = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)).getJSONArray("cameras");
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                Camera camera = new Camera();
                camera.id = item.getString("id");
                camera.name = item.optString("name", camera.id);
                camera.model = item.optString("model", "1000");
                camera.detailType = item.optString("detailType", "IPC_1");
                camera.channels = item.optInt("channels", 1);
                camera.user = item.optString("user", "admin");
                camera.password = item.optString("password", "");
                camera.authCode = item.optString("authCode", "");
                cameras.put(camera.id, camera);
            }
        } catch (IOException | org.json.JSONException e) {
            CloudServer.log("cannot read /cameras.json: " + e);
        }
    }

    // ---------------------------------------------------------------- queries

    Binding binding(String userId, String deviceId) {
        for (Binding binding : bindings) {
            if (binding.userId.equals(userId) && binding.deviceId.equals(deviceId)) {
                return binding;
            }
        }
        return null;
    }

    Binding ownerBinding(String deviceId) {
        for (Binding binding : bindings) {
            if (binding.owner && binding.deviceId.equals(deviceId)) {
                return binding;
            }
        }
        return null;
    }

    List<Binding> bindingsOf(String userId) {
        List<Binding> list = new ArrayList<>();
        for (Binding binding : bindings) {
            if (binding.userId.equals(userId)) {
                list.add(binding);
            }
        }
        list.sort((a, b) -> a.cateId.equals(b.cateId) ? Integer.compare(a.order, b.order) : a.cateId.compareTo(b.cateId));
        return list;
    }

    Group group(String userId, String cateId) {
        for (Group group : groups) {
            if (group.userId.equals(userId) && group.cateId.equals(cateId)) {
                return group;
            }
        }
        return null;
    }

    /** The user's groups by order; the shared-devices group "1" only while the user has a share. */
    List<Group> groupsOf(String userId) {
        boolean hasShares = false;
        for (Binding binding : bindings) {
            if (binding.userId.equals(userId) && !binding.owner) {
                hasShares = true;
            }
        }
        List<Group> list = new ArrayList<>();
        for (Group group : groups) {
            if (group.userId.equals(userId) && (hasShares || !group.cateId.equals("1"))) {
                list.add(group);
            }
        }
        list.sort((a, b) -> Integer.compare(a.order, b.order));
        return list;
    }

    Storage storageOf(String deviceId) {
        Storage state = storage.get(deviceId);
        if (state == null) {
            state = new Storage();
            storage.put(deviceId, state);
        }
        return state;
    }

    boolean cloudInUse(String deviceId, long now) {
        Storage state = storage.get(deviceId);
        return state != null && state.endTime > now;
    }

    static PlanPrice plan(String pfeId) {
        for (PlanPrice plan : PLANS) {
            if (plan.pfeId.equals(pfeId)) {
                return plan;
            }
        }
        return null;
    }
}
