/*
 * Stand-in for the camera SDK (com.xc.p2pVideo.NativeMediaPlayer, the JNI face of the P2P / LAN
 * video library); no device is rebuilt and nothing is contacted. It knows the cameras listed in
 * the class-path resource /cameras.json and answers the app's calls in-process, on its own
 * "device" thread after a short real-time delay, through the Handler bound last
 * (new NativeMediaPlayer(handler)):
 * - 7827 with a JniResponseBean built from the JSON reply (keys: type, responseCode, device_id,
 *   channel_id, percent, connType, HD, BD, Fluent, record_times, and the settings keys);
 * - 7650 (Integer player id) when a stream decodes, 7651 when it cannot connect, 4616 when its
 *   address cannot be opened, 7826 FrameSize for a fisheye surface (just before its 7650), 1922 ChangeStreamBean after a
 *   stream switch, 4615 PostCurrTime each second of record playback.
 * A query (stream info, record search, get / set param) to a device without a session opens the
 * session and answers only session_status 0; the caller then asks again. A URL stream plays the
 * camera at its host when asked with its login (in the URL, or the private name and password) for one
 * of its channels, or (a recording on a web server, as the demo videos "<id>-<main|sub>-<hour>.mp4")
 * the camera whose id begins the file name. Wrong device
 * credentials answer session_status 6, an unknown device (or, on the LAN calls, a wrong address)
 * session_status 200. The pictures are a plain generated one per device channel, given to the
 * GLPlayView / GLFrameSurface once a second. Recording writes a stand-in H.264 elementary stream
 * (one SEI NAL unit per picture) and JniToMp4File wraps it in a minimal MP4 (ftyp, moov/mvhd, mdat).
 * Device settings (motion detection "motDetOn", Wi-Fi "staWifiInfo") are kept in memory; live
 * audio, talk and PTZ requests change nothing, each camera only keeps them (requestsTo).
 * linkLost(id) breaks the link to a camera: its players stop with live_playing_percent 405.
 * JniAppClassExist stops everything and resets this state.
 */
package com.xc.p2pVideo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;

import com.android.opengles.GLFrameSurface;
import com.xc.hdscreen.bean.ChangeStreamBean;
import com.xc.hdscreen.bean.FrameSize;
import com.xc.hdscreen.bean.JniResponseBean;
import com.xc.hdscreen.bean.PostCurrTime;
import com.xc.hdscreen.view.GLPlayView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeMediaPlayer {

    private static final long REPLY_DELAY = 100;
    private static final long DECODE_DELAY = 300;
    private static final long FRAME_PERIOD = 1000;
    private static final long HOUR = 3600000L;
    private static final long SEGMENT = 30 * 60000L;
    private static final int MAX_PLAYERS = 16;
    private static final Charset ASCII = Charset.forName("US-ASCII");
    private static final Pattern URL_HOST = Pattern.compile("^[A-Za-z][A-Za-z0-9+.-]*://(?:([^@/]*)@)?([^:/?#]+)");

    private static volatile Handler handler;
    private static ScheduledExecutorService device;
    private static List<Camera> cameras;
    private static final Set<String> sessions = new HashSet<String>();
    private static final Map<String, JSONObject> settings = new HashMap<String, JSONObject>();
    private static final Map<String, List<JSONObject>> requests = new HashMap<String, List<JSONObject>>();
    private static final Player[] players = new Player[MAX_PLAYERS + 1];

    /** A camera of /cameras.json. */
    private static class Camera {
        String id, name, detailType, user, password, lan;
        int channels, port;
    }

    /** One of the 16 native players. */
    private static class Player {
        int id;
        SurfaceView surface;
        String url;
        String privateServer;
        String user, password;
        Camera camera;
        int channel;
        int stream;
        boolean local;
        boolean decoding;
        Bitmap frame;
        boolean record;
        long position;
        long end;
        boolean ended;
        OutputStream recording;
    }

    /** Binds handler as the receiver of every native message; the player built last wins. */
    public NativeMediaPlayer(Handler handler) {
        NativeMediaPlayer.handler = handler;
    }

    // ---------------------------------------------------------------- app and platform

    public static void JniInitClassToJni() {
        cameras();
    }

    /** Platform login of userName: 7827 "login" with percent 50, then 100. -1 without address or user. */
    public static int JniAppInit(String ip, String userName) {
        if (ip == null || ip.length() == 0 || userName == null || userName.length() == 0) {
            return -1;
        }
        loginLater(REPLY_DELAY, 50);
        loginLater(3 * REPLY_DELAY, 100);
        return 0;
    }

    private static void loginLater(long delayMs, final int percent) {
        later(delayMs, new Runnable() {
            @Override
            public void run() {
                response(with(reply("login", 0, null, 0), "percent", percent));
            }
        });
    }

    /** Platform logout: the platform sessions end. */
    public static synchronized void JniAppExit() {
        Iterator<String> it = sessions.iterator();
        while (it.hasNext()) {
            if (it.next().startsWith("P:")) {
                it.remove();
            }
        }
    }

    /** The app exits: every player stops, sessions and settings are dropped, the device thread ends. */
    public static void JniAppClassExist() {
        synchronized (NativeMediaPlayer.class) {
            for (int i = 1; i <= MAX_PLAYERS; i++) {
                stop(i);
            }
            sessions.clear();
            settings.clear();
            requests.clear();
            if (device != null) {
                device.shutdownNow();
                device = null;
            }
            handler = null;
        }
    }

    /** A request through the platform; the replies come as 7827. */
    public static int JniSendJsonReqToPlatformV2(String deviceId, String json) {
        return query(deviceId, json, false);
    }

    /** A request over the LAN (dev_local_ip / dev_local_port in the JSON); the replies come as 7827. */
    public static int JniSendLocalJsonReqToPlatformV2(String deviceId, String json) {
        return query(deviceId, json, true);
    }

    // ---------------------------------------------------------------- LAN search and Wi-Fi link

    /** Every listed camera answers each search round, so the list is full again at the next read. */
    public static void JniDeleteAllLocalDevices() {
    }

    /**
     * The cameras found on the LAN: {"devices":[{device_id, device_name, device_type, device_user,
     * device_pwd (always "": a search does not tell it), device_ip, device_port, dev_local_ip,
     * dev_local_port, and the network it was given, staWifiInfo, if any}]}.
     */
    public static synchronized String JniGetLocalDevices() {
        JSONArray devices = new JSONArray();
        try {
            for (Camera c : cameras()) {
                JSONObject d = new JSONObject();
                d.put("device_id", c.id);
                d.put("device_name", c.name);
                d.put("device_type", c.detailType);
                d.put("device_user", c.user);
                d.put("device_pwd", "");
                d.put("device_ip", c.lan);
                d.put("device_port", c.port);
                d.put("dev_local_ip", c.lan);
                d.put("dev_local_port", c.port);
                d.putOpt("staWifiInfo", settings(c).opt("staWifiInfo"));
                devices.put(d);
            }
            return new JSONObject().put("devices", devices).toString();
        } catch (JSONException e) {
            return "{\"devices\":[]}";
        }
    }

    public static synchronized void JniDeleteDevLocalSession(String deviceId) {
        sessions.remove("L:" + deviceId);
    }

    /*
     * Smart link (broadcasting the home Wi-Fi to the cameras in range): each listed camera keeps the
     * network name and password as its staWifiInfo, as cmd_set_param keeps it; an empty name hands nothing.
     */
    public static synchronized void JniWifiLinkSendOpen(String ssid, String pwd, String wifiType) {
        if (ssid == null || ssid.length() == 0) {
            return;
        }
        try {
            String info = new JSONObject().put("ssid", ssid).put("password", pwd == null ? "" : pwd)
                    .put("encodeType", wifiType == null ? "" : wifiType).toString();
            for (Camera c : cameras()) {
                settings(c).put("staWifiInfo", info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void JniWifiLinkSendStart() {
    }

    public static void JniWifiLinkSendStop() {
    }

    public static void JniWifiLinkSendClose() {
    }

    // ---------------------------------------------------------------- queries

    public static int JniGetDeviceStreamStates(String deviceId, String json) {
        return query(deviceId, json, false);
    }

    public static int JniGetLocalDeviceStreamStates(String deviceId, String json) {
        return query(deviceId, json, true);
    }

    public static void JniGetRecordSearchReq(String deviceId, String json) {
        query(deviceId, json, false);
    }

    public static void JniGetLocalRecordSearchReq(String deviceId, String json) {
        query(deviceId, json, true);
    }

    /**
     * Answers a query after REPLY_DELAY: session_status first when there is no session, else
     * the reply of its cmd. -1 for a text that is not JSON.
     */
    private static int query(String deviceId, String json, boolean local) {
        final JSONObject req = parse(json);
        if (req == null) {
            return -1;
        }
        final String id = req.optString("device_id", deviceId);
        final boolean isLocal = local;
        later(REPLY_DELAY, new Runnable() {
            @Override
            public void run() {
                try {
                    response(answer(id, req, isLocal));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return 0;
    }

    private static synchronized JSONObject answer(String id, JSONObject req, boolean local) throws JSONException {
        int channel = req.optInt("channel_id");
        Camera cam = camera(id);
        if (cam == null || (local && !atAddress(cam, req))) {
            return reply("session_status", 200, id, channel);
        }
        String session = (local ? "L:" : "P:") + id;
        if (!credentialsOk(cam, req)) {
            sessions.remove(session);
            return reply("session_status", 6, id, channel);
        }
        if (sessions.add(session)) {
            return reply("session_status", 0, id, channel);
        }
        String cmd = req.optString("cmd");
        if ("cmd_get_stream_info".equals(cmd)) {
            if (channel < 0 || channel >= cam.channels) {
                return reply("stream_info", 404, id, channel);
            }
            return reply("stream_info", 0, id, channel).put("HD", 1).put("BD", 1).put("Fluent", 1);
        }
        if ("cmd_start_record_search".equals(cmd)) {
            if (channel < 0 || channel >= cam.channels) {
                return reply("record_search", 404, id, channel);
            }
            return reply("record_search", 0, id, channel)
                    .put("record_times", records(req.optLong("start_time"), req.optLong("end_time")));
        }
        if ("cmd_get_param".equals(cmd)) {
            return withSettings(reply("get_param", 0, id, channel), cam);
        }
        if ("cmd_set_param".equals(cmd)) {
            JSONObject kept = settings(cam);
            Iterator<String> keys = req.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!isRequestKey(key)) {
                    kept.put(key, req.get(key));
                }
            }
            return withSettings(reply("set_param", 0, id, channel), cam);
        }
        return reply(cmd.startsWith("cmd_") ? cmd.substring(4) : cmd, -1, id, channel);
    }

    /**
     * The recordings inside [start, end]: the first half hour of every hour, cut to the asked
     * times and to now (nothing is recorded in the future). file_type 1.
     */
    private static JSONArray records(long start, long end) throws JSONException {
        JSONArray times = new JSONArray();
        long now = System.currentTimeMillis();
        long t = start / HOUR * HOUR;
        for (int i = 0; t < end && t < now && i < 24 * 62; t += HOUR, i++) {
            long segmentStart = Math.max(t, start);
            long segmentEnd = Math.min(Math.min(t + SEGMENT, end), now);
            if (segmentStart < segmentEnd) {
                times.put(new JSONObject().put("start_time", segmentStart).put("end_time", segmentEnd).put("file_type", 1));
            }
        }
        return times;
    }

    /** The kept settings of a camera; at first motion detection is off (per channel on a recorder). */
    private static JSONObject settings(Camera cam) throws JSONException {
        JSONObject kept = settings.get(cam.id);
        if (kept == null) {
            kept = new JSONObject();
            if (cam.channels > 1) {
                JSONArray motion = new JSONArray();
                for (int i = 0; i < cam.channels; i++) {
                    motion.put(false);
                }
                kept.put("motDetOn", motion);
            } else {
                kept.put("motDetOn", false);
            }
            settings.put(cam.id, kept);
        }
        return kept;
    }

    private static JSONObject withSettings(JSONObject reply, Camera cam) throws JSONException {
        JSONObject kept = settings(cam);
        Iterator<String> keys = kept.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            reply.put(key, kept.get(key));
        }
        return reply;
    }

    private static boolean isRequestKey(String key) {
        return "cmd".equals(key) || "device_id".equals(key) || "dev_username".equals(key)
                || "dev_passwd".equals(key) || "channel_id".equals(key) || "channel".equals(key)
                || "dev_local_ip".equals(key) || "dev_local_port".equals(key);
    }

    // ---------------------------------------------------------------- players

    /**
     * Prepares native player playerId (1..16) to draw on surface (a GLPlayView, or with vrFlag 1
     * a GLFrameSurface). dataMode 1 plays url, 3 the private server, 2 a device asked for later.
     */
    public void NativeCreateMediaPlayer(SurfaceView surface, int dataMode, String url, String deviceId, int channel, int maxChannel, int playerId, int streamId, String userName, String privateName, String privatePwd, String privateServer, int privatePort, int vrFlag) {
        synchronized (NativeMediaPlayer.class) {
            if (playerId < 1 || playerId > MAX_PLAYERS) {
                return;
            }
            stop(playerId);
            Player p = new Player();
            p.id = playerId;
            p.surface = surface;
            p.url = dataMode == 1 ? url : null;
            p.privateServer = dataMode == 3 ? privateServer : null;
            p.user = privateName;
            p.password = privatePwd;
            p.channel = channel;
            p.stream = streamId;
            players[playerId] = p;
        }
    }

    public static void JniVideoPlay(int playerId, String json) {
        play(playerId, json, false);
    }

    public static void JniLocalVideoPlay(int playerId, String json) {
        play(playerId, json, true);
    }

    public static void JniPlayRecordStream(int playerId, String json) {
        play(playerId, json, false);
    }

    public static void JniLocalPlayRecordStream(int playerId, String json) {
        play(playerId, json, true);
    }

    /** Plays the url given to NativeCreateMediaPlayer (dataMode 1); a login in the url ("user:password@") comes first. */
    public static void JniStartDirectVideo(int playerId) {
        Player p = player(playerId);
        if (p != null) {
            String host = null;
            Matcher m = URL_HOST.matcher(p.url == null ? "" : p.url);
            if (m.find()) {
                host = m.group(2);
                if (m.group(1) != null) {
                    int colon = m.group(1).indexOf(':');
                    p.user = colon < 0 ? m.group(1) : m.group(1).substring(0, colon);
                    p.password = colon < 0 ? "" : m.group(1).substring(colon + 1);
                }
            }
            playAt(p, host);
        }
    }

    /** Plays through the private server given to NativeCreateMediaPlayer (dataMode 3). */
    public static void JniGetPrivateData(int playerId) {
        Player p = player(playerId);
        if (p != null) {
            playAt(p, p.privateServer);
        }
    }

    /** A cmd_play_live_video or cmd_play_record_stream on a created player; 7651 when refused. */
    private static void play(int playerId, String json, boolean local) {
        JSONObject req = parse(json);
        synchronized (NativeMediaPlayer.class) {
            Player p = player(playerId);
            if (p == null || req == null) {
                return;
            }
            Camera cam = camera(req.optString("device_id"));
            int channel = req.optInt("channel_id");
            if (cam == null || (local && !atAddress(cam, req)) || !credentialsOk(cam, req)
                    || channel < 0 || channel >= cam.channels) {
                failLater(7651, playerId);
                return;
            }
            p.camera = cam;
            p.channel = channel;
            p.local = local;
            p.record = "cmd_play_record_stream".equals(req.optString("cmd"));
            if (p.record) {
                seek(p, req);
            } else {
                p.stream = req.optInt("stream_id", p.stream);
            }
            decodeLater(p);
        }
    }

    /**
     * A stream at host, which must be a listed camera's LAN address, asked with its login and for one of
     * its channels (4616 without a host, else 7651); a recording on a web server needs no login.
     */
    private static void playAt(Player p, String host) {
        synchronized (NativeMediaPlayer.class) {
            if (host == null || host.length() == 0) {
                failLater(4616, p.id);
                return;
            }
            Camera cam = null;
            for (Camera c : cameras()) {
                if (host.equals(c.lan) && c.user.equals(p.user) && c.password.equals(p.password) && p.channel < c.channels) {
                    cam = c;
                }
            }
            for (Camera c : cameras()) {
                if (cam == null && p.url != null && p.url.contains("/" + c.id + "-")) {
                    cam = c;
                }
            }
            if (cam == null) {
                failLater(7651, p.id);
                return;
            }
            p.camera = cam;
            p.channel = Math.max(0, p.channel);
            p.stream = Math.max(0, Math.min(p.stream, 2));
            p.local = true;
            p.record = false;
            decodeLater(p);
        }
    }

    /** After DECODE_DELAY: 7650, 7826 for a fisheye surface, the *_playing_percent event, the first picture. */
    private static void decodeLater(final Player p) {
        later(DECODE_DELAY, new Runnable() {
            @Override
            public void run() {
                boolean started;
                synchronized (NativeMediaPlayer.class) {
                    if (players[p.id] != p) {
                        return;
                    }
                    started = !p.decoding;
                    p.decoding = true;
                    p.frame = picture(p);
                }
                if (started) {
                    if (p.surface instanceof GLFrameSurface) {
                        send(7826, new FrameSize(p.frame.getWidth(), p.frame.getHeight()));
                    }
                    send(7650, Integer.valueOf(p.id));
                }
                JSONObject event = reply(p.record ? "record_playing_percent" : "live_playing_percent", 0, p.camera.id, p.channel);
                response(with(with(event, "percent", 100), "connType", p.local ? 1 : 4));
                show(p);
            }
        });
    }

    public static void JniSkipRecordStream(int playerId, String json) {
        skip(playerId, json);
    }

    public static void JniSkipLocalRecordStream(int playerId, String json) {
        skip(playerId, json);
    }

    private static synchronized void skip(int playerId, String json) {
        Player p = player(playerId);
        JSONObject req = parse(json);
        if (p != null && req != null && p.record) {
            seek(p, req);
        }
    }

    private static void seek(Player p, JSONObject req) {
        p.position = req.optLong("start_time");
        p.end = req.optLong("end_time");
        p.ended = false;
    }

    /**
     * Stops the stream of stopJson and starts playJson on the same player: another live stream
     * (then 1922, and 7826 for a fisheye surface) or a record stream. -1 when the player does not
     * play or the request is refused.
     */
    public static int JniVideoStreamExchange(int playerId, String stopJson, String playJson) {
        return exchange(playerId, playJson);
    }

    public static int JniLocalVideoStreamExchange(int playerId, String stopJson, String playJson) {
        return exchange(playerId, playJson);
    }

    private static int exchange(int playerId, String playJson) {
        final Player p;
        final boolean changed;
        synchronized (NativeMediaPlayer.class) {
            p = player(playerId);
            JSONObject req = parse(playJson);
            if (p == null || !p.decoding || req == null) {
                return -1;
            }
            Camera cam = camera(req.optString("device_id"));
            if (cam == null || !credentialsOk(cam, req)) {
                return -1;
            }
            String cmd = req.optString("cmd");
            if ("cmd_play_record_stream".equals(cmd)) {
                p.record = true;
                seek(p, req);
                return 0;
            }
            if (!"cmd_play_live_video".equals(cmd)) {
                return -1;
            }
            int stream = req.optInt("stream_id", p.stream);
            changed = stream != p.stream;
            p.record = false;
            p.stream = stream;
            if (changed) {
                p.frame = picture(p);
            }
        }
        if (changed) {
            later(REPLY_DELAY, new Runnable() {
                @Override
                public void run() {
                    send(1922, new ChangeStreamBean(p.id, p.stream));
                    if (p.surface instanceof GLFrameSurface) {
                        send(7826, new FrameSize(p.frame.getWidth(), p.frame.getHeight()));
                    }
                    show(p);
                }
            });
        }
        return 0;
    }

    public static void JniCloseVideoPlay(int playerId, String json) {
        close(playerId);
    }

    public static void JniCloseLocalVideoPlayer(int playerId, String json) {
        close(playerId);
    }

    private static synchronized void close(int playerId) {
        if (playerId >= 1 && playerId <= MAX_PLAYERS) {
            stop(playerId);
        }
    }

    /** Ends player id, closing its recording. Called with the class lock held. */
    private static void stop(int id) {
        Player p = players[id];
        players[id] = null;
        if (p != null) {
            closeRecording(p);
        }
    }

    /** Redraws the last picture of the view (after GLRenderer.renderVideo, or to take a capture). */
    public static void drawFrame(GLPlayView view) {
        if (view != null) {
            view.render();
        }
    }

    // ---------------------------------------------------------------- audio, talk, PTZ

    /*
     * Live audio, talk and PTZ change nothing in a generated stream (it has no sound, the
     * phone's voice goes nowhere, the picture does not move); each camera only keeps the
     * requests it got, which requestsTo tells.
     */
    public static void JniOpenAudio(int playerId, String json) {
        received(null, json);
    }

    public static void JniLocalOpenAudio(int playerId, String json) {
        received(null, json);
    }

    public static void JniCloseAudio(int playerId, String json) {
        received(null, json);
    }

    /* Talk: 0 while the player plays, else -1. */
    public static int JniOpenVoiceTalk(int playerId, String json) {
        return talk(playerId, json);
    }

    public static int JniOpenLocalVoiceTalk(int playerId, String json) {
        return talk(playerId, json);
    }

    public static int JniCloseVoiceTalk(int playerId, String json) {
        return talk(playerId, json);
    }

    public static int JniCloseLocalVoiceTalk(int playerId, String json) {
        return talk(playerId, json);
    }

    private static synchronized int talk(int playerId, String json) {
        received(null, json);
        Player p = player(playerId);
        return p != null && p.decoding ? 0 : -1;
    }

    public static void JniPTZCmdControl(String deviceId, String json) {
        received(deviceId, json);
    }

    /** Keeps a request for the camera it names (deviceId, else its device_id). */
    private static synchronized void received(String deviceId, String json) {
        JSONObject req = parse(json);
        String id = deviceId != null ? deviceId : req == null ? null : req.optString("device_id", null);
        if (req != null && camera(id) != null) {
            List<JSONObject> list = requests.get(id);
            if (list == null) {
                list = new ArrayList<JSONObject>();
                requests.put(id, list);
            }
            list.add(req);
        }
    }

    /** The audio, talk and PTZ requests the camera got since the last reset, oldest first. */
    public static synchronized List<JSONObject> requestsTo(String deviceId) {
        List<JSONObject> list = requests.get(deviceId);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
    }

    /**
     * The link to the camera breaks: its sessions end and each of its playing players stops,
     * reporting live_playing_percent (record_playing_percent) 405, on which the app reconnects.
     */
    public static void linkLost(String deviceId) {
        final List<JSONObject> events = new ArrayList<JSONObject>();
        synchronized (NativeMediaPlayer.class) {
            sessions.remove("P:" + deviceId);
            sessions.remove("L:" + deviceId);
            for (int i = 1; i <= MAX_PLAYERS; i++) {
                Player p = players[i];
                if (p != null && p.decoding && p.camera.id.equals(deviceId)) {
                    p.decoding = false;
                    closeRecording(p);
                    events.add(reply(p.record ? "record_playing_percent" : "live_playing_percent", 405, deviceId, p.channel));
                }
            }
        }
        later(REPLY_DELAY, new Runnable() {
            @Override
            public void run() {
                for (JSONObject event : events) {
                    response(event);
                }
            }
        });
    }

    // ---------------------------------------------------------------- recording

    /** Records the pictures of a playing player as an H.264 elementary stream at h264Path. */
    public static synchronized void JniVideoPlayerStartRecord(int playerId, String h264Path) {
        Player p = player(playerId);
        if (p == null || !p.decoding || p.recording != null || h264Path == null) {
            return;
        }
        File file = new File(h264Path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            p.recording = new FileOutputStream(file);
            writeNal(p);
        } catch (IOException e) {
            closeRecording(p);
        }
    }

    public static synchronized void JniVideoPlayerStopRecord(int playerId) {
        Player p = player(playerId);
        if (p != null) {
            closeRecording(p);
        }
    }

    /**
     * Writes mp4Path: the stream of h264Path in an MP4 file whose movie lasts one second per
     * picture. -1 when the stream is missing or empty, or the file cannot be written.
     */
    public static int JniToMp4File(String h264Path, String mp4Path, int playerId) {
        File h264 = new File(h264Path);
        if (!h264.isFile() || h264.length() == 0) {
            return -1;
        }
        try {
            byte[] stream = read(new FileInputStream(h264));
            int pictures = 0;
            for (int i = 0; i + 3 < stream.length; i++) {
                if (stream[i] == 0 && stream[i + 1] == 0 && stream[i + 2] == 0 && stream[i + 3] == 1) {
                    pictures++;
                }
            }
            File mp4 = new File(mp4Path);
            if (mp4.getParentFile() != null) {
                mp4.getParentFile().mkdirs();
            }
            DataOutputStream out = new DataOutputStream(new FileOutputStream(mp4));
            try {
                out.writeInt(24);
                out.write("ftypisom".getBytes(ASCII));
                out.writeInt(0x200);
                out.write("isommp41".getBytes(ASCII));
                writeMoov(out, pictures * FRAME_PERIOD);
                out.writeInt(8 + stream.length);
                out.write("mdat".getBytes(ASCII));
                out.write(stream);
            } finally {
                out.close();
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** moov with a version 0 mvhd, time scale 1000. */
    private static void writeMoov(DataOutputStream out, long durationMs) throws IOException {
        out.writeInt(8 + 108);
        out.write("moov".getBytes(ASCII));
        out.writeInt(108);
        out.write("mvhd".getBytes(ASCII));
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(1000);
        out.writeInt((int) durationMs);
        out.writeInt(0x00010000);
        out.writeShort(0x0100);
        out.write(new byte[10]);
        int[] matrix = { 0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000 };
        for (int m : matrix) {
            out.writeInt(m);
        }
        out.write(new byte[24]);
        out.writeInt(1);
    }

    /** One picture: start code, an SEI NAL unit naming device, channel and time, stop bit. */
    private static void writeNal(Player p) throws IOException {
        String text = p.camera.id + " CH" + (p.channel + 1) + " " + System.currentTimeMillis();
        p.recording.write(new byte[] { 0, 0, 0, 1, 0x06 });
        p.recording.write(text.getBytes(ASCII));
        p.recording.write(0x80);
    }

    private static void closeRecording(Player p) {
        if (p.recording != null) {
            try {
                p.recording.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            p.recording = null;
        }
    }

    // ---------------------------------------------------------------- the device thread

    /** Once a second: each playing player shows its picture, records it, and moves record playback on. */
    private static void tick() {
        List<Player> shown = new ArrayList<Player>();
        List<Object[]> messages = new ArrayList<Object[]>();
        synchronized (NativeMediaPlayer.class) {
            for (int i = 1; i <= MAX_PLAYERS; i++) {
                Player p = players[i];
                if (p == null || !p.decoding) {
                    continue;
                }
                shown.add(p);
                if (p.recording != null) {
                    try {
                        writeNal(p);
                    } catch (IOException e) {
                        closeRecording(p);
                    }
                }
                if (p.record && !p.ended) {
                    p.position = Math.min(p.position + FRAME_PERIOD, p.end);
                    messages.add(new Object[] { 4615, new PostCurrTime(p.id, String.valueOf(p.position)) });
                    if (p.position >= p.end) {
                        p.ended = true;
                        messages.add(new Object[] { 7827, reply("file_end", 0, p.camera.id, p.channel) });
                    }
                }
            }
        }
        for (Player p : shown) {
            show(p);
        }
        for (Object[] m : messages) {
            if (m[1] instanceof JSONObject) {
                response((JSONObject) m[1]);
            } else {
                send((Integer) m[0], m[1]);
            }
        }
    }

    /** Gives the player's picture to its surface. */
    private static void show(Player p) {
        Bitmap frame = p.frame;
        if (frame == null) {
            return;
        }
        if (p.surface instanceof GLPlayView) {
            ((GLPlayView) p.surface).putFrame(frame);
        } else if (p.surface instanceof GLFrameSurface) {
            ((GLFrameSurface) p.surface).putFrame(frame, p.id);
        }
    }

    /** The generated picture of the player's camera channel, sized by stream (0 HD, 1 SD, 2 fluent). */
    private static Bitmap picture(Player p) {
        boolean fisheye = "IPC_5".equals(p.camera.detailType);
        int scale = p.stream <= 0 ? 4 : p.stream == 1 ? 2 : 1;
        int width = (fisheye ? 256 : 320) * scale;
        int height = (fisheye ? 256 : 180) * scale;
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        int hash = (p.camera.id + p.channel).hashCode();
        canvas.drawColor(Color.rgb(64 + (hash & 0x7f), 64 + ((hash >> 8) & 0x7f), 64 + ((hash >> 16) & 0x7f)));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(height / 10f);
        canvas.drawText(p.camera.name, width / 20f, height / 5f, paint);
        canvas.drawText(p.camera.id + "  CH" + (p.channel + 1), width / 20f, height * 2 / 5f, paint);
        return frame;
    }

    private static synchronized void later(long delayMs, final Runnable work) {
        if (device == null) {
            device = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "camera-sdk-stand-in");
                    t.setDaemon(true);
                    return t;
                }
            });
            device.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    try {
                        tick();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }, FRAME_PERIOD, FRAME_PERIOD, TimeUnit.MILLISECONDS);
        }
        device.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    work.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    private static void failLater(final int what, final int playerId) {
        later(DECODE_DELAY, new Runnable() {
            @Override
            public void run() {
                send(what, Integer.valueOf(playerId));
            }
        });
    }

    // ---------------------------------------------------------------- messages

    private static void send(int what, Object obj) {
        Handler h = handler;
        if (h != null) {
            Message.obtain(h, what, obj).sendToTarget();
        }
    }

    private static void response(JSONObject json) {
        if (json != null) {
            send(7827, JniResponseBean.parse(json.toString()));
        }
    }

    private static JSONObject with(JSONObject json, String key, int value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private static JSONObject reply(String type, int code, String deviceId, int channel) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("responseCode", code);
            if (deviceId != null) {
                json.put("device_id", deviceId);
                json.put("channel_id", channel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    // ---------------------------------------------------------------- cameras

    private static synchronized List<Camera> cameras() {
        if (cameras == null) {
            List<Camera> list = new ArrayList<Camera>();
            InputStream in = NativeMediaPlayer.class.getResourceAsStream("/cameras.json");
            if (in != null) {
                try {
                    JSONArray array = new JSONObject(new String(read(in), "UTF-8")).getJSONArray("cameras");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        Camera c = new Camera();
                        c.id = o.getString("id");
                        c.name = o.optString("name");
                        c.detailType = o.optString("detailType");
                        c.channels = o.optInt("channels", 1);
                        c.user = o.optString("user");
                        c.password = o.optString("password");
                        c.lan = o.optString("lan");
                        c.port = o.optInt("port");
                        list.add(c);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            cameras = list;
        }
        return cameras;
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }

    private static Camera camera(String id) {
        for (Camera c : cameras()) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    private static Player player(int playerId) {
        return playerId >= 1 && playerId <= MAX_PLAYERS ? players[playerId] : null;
    }

    /** A request without dev_username is not checked. */
    private static boolean credentialsOk(Camera cam, JSONObject req) {
        return !req.has("dev_username")
                || (cam.user.equals(req.optString("dev_username")) && cam.password.equals(req.optString("dev_passwd")));
    }

    /** The LAN address given, if any, is the camera's. */
    private static boolean atAddress(Camera cam, JSONObject req) {
        String ip = req.optString("dev_local_ip");
        int port = req.optInt("dev_local_port");
        return (ip.length() == 0 || ip.equals(cam.lan)) && (port <= 0 || port == cam.port);
    }

    private static JSONObject parse(String json) {
        try {
            return json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
