/*
 * Holds everything one video player needs to reach and show a device: identity, credentials,
 * channel, chosen stream, size and playback window. Most fields are plain get/set state. stream
 * can also be derived from the hd, bd and fluency flags through setStreamNum, which uses the same
 * mapping as getStartStream. Instances travel either through Java serialization or through the
 * JSON that createJSONStr writes and that parse (one object) or parase (a keyed list) reads back,
 * and only the fields those methods name survive the JSON round trip.
 */
package com.xc.hdscreen.ui.player;

import android.text.TextUtils;

import com.xc.hdscreen.utils.JniRequestUtils;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerConfig implements Serializable{

    /**
     * Fixed, so Java serialization accepts stored instances as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 3620323167943438881L;

    public String getSysVersion() {
        return sysVersion;
    }

    public void setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
    }

    //设备名称
    private  String deviceName;
    //播放模块
    private final int mode;
    //音视频名
    private String url;
    //设备id
    private final String deviceId;
    //码流
    private int stream = 1;
    //通道
    private  int channel;
    //通道最大数
    private final int maxChannel;
    //播放器的宽
    private  int width = -1;
    //播放器的高
    private  int height = -1;
    //用户名
    private final String userName;
    //配置NVR的用户名
    private final String privateName;
    //配置NVR的密码
    private final String privatePWD;
    //私钥服务器的ip
    private String privateServer;
    //私钥服务器端口
    private int privatePort;
    //本地设备账号
    private String localName;
    /**
     * Device login password paired with localName; setDefaultStream sends it as dev_passwd and the
     * JSON stores it under local_pwd.
     */
    private String localPwd;
    //连接类型
    private String connType = "";
    //是否可以运行线程
    private boolean isCanRunThread = true;
    //终端mode特色模块
    private int tMode;
    //枪机是否连接,
    private boolean isDirect = false;
    //手机端显示和连接设备的状态显示
    private String typeString = "";
    //是否是云视频回放
    private boolean isPlayback = false;
    //云视频回放开始时间
    private long startTime;
    //云视频回放结束时间
    private long endTime;


    /**
     * Starts at 0; here only its setter and toString touch it, and it is not written to the JSON.
     */
    private long currentBuffStream = 0;

    //是否本地设备播放
    private boolean isLocalePlayer = false;
    //局域网设备的IP
    private String localeDeviceIp;
    //局域网设备IP的端口
    private int localeDevicePost;

    /**
     * Stays 4 until setLastFileType is called; not written to the JSON.
     */
    private int lastfileType = 4;
    private String sysVersion; //系统版本

    public void setLastFileType(int lastfileType) {
        this.lastfileType = lastfileType;
    }

    public int getLastFileType() {
        return lastfileType;
    }

    public boolean isRemotePlay() {
        return remotePlay;
    }

    public void setRemotePlay(boolean remotePlay) {
        this.remotePlay = remotePlay;
    }

    public int getFluency() {
        return fluency;
    }

    public void setFluency(int fluency) {
        this.fluency = fluency;
    }

    //信号质量 0没数据(状态未知) 1强 2中 3弱 解析码流从底板获取的0 1 2 分别对应码流下拉0 标清 1 高清 2 超清
    private int fluency = 0;

    //码流
    private int bd = 0;

    //码流
    private int hd = 0;

    /**
     * Written and read under the key channelName in the JSON.
     */
    private String channelName;

    private boolean remotePlay = false;  //是普通的播放

    public String getConnType() {
        return connType;
    }
    public void setConnType(String connType) {
        this.connType = connType;
    }
    public int getBd() {
        return bd;
    }
    public void setBd(int bd) {
        this.bd = bd;
    }
    public int getHd() {
        return hd;
    }
    public void setHd(int hd) {
        this.hd = hd;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getLocaleDeviceIp() {
        return localeDeviceIp;
    }

    public void setLocaleDeviceIp(String localeDeviceIp) {
        this.localeDeviceIp = localeDeviceIp;
    }

    public int getLocaleDevicePost() {
        return localeDevicePost;
    }

    public void setLocaleDevicePost(int localeDevicePost) {
        this.localeDevicePost = localeDevicePost;
    }

    public boolean isLocalePlayer() {
        return isLocalePlayer;
    }

    public void setLocalePlayer(boolean localePlayer) {
        isLocalePlayer = localePlayer;
    }

    /**
     * Sets the fields that are final (mode, deviceId, maxChannel, userName, privateName,
     * privatePWD) plus initial values for several others; stream starts at 1 and width and height
     * at -1 until their setters are called.
     */
    public PlayerConfig(int tMode, int mode, String deviceId, int maxChannel, String userName, String privateName, String privatePWD, String privateServer, int privatePort,String devicename,String localName,String localPwd,String sysVersion){
        this.tMode = tMode;
        this.mode = mode;
        this.deviceId = deviceId;
        this.maxChannel = maxChannel;
        this.userName   = userName;
        this.privateName =privateName;
        this.privatePWD = privatePWD;
        this.privateServer = privateServer;
        this.privatePort = privatePort;
        this.deviceName = devicename;
        this.localName = localName;
        this.localPwd = localPwd;
        this.sysVersion = sysVersion;
    }


    public long getCurrentBuffStream() {
        return currentBuffStream;
    }

    public void setCurrentBuffStream(long currentBuffStream) {
        this.currentBuffStream = currentBuffStream;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isPlayback() {
        return isPlayback;
    }

    public void setPlayback(boolean playback) {
        isPlayback = playback;
    }

    public void setPrivatePort(int privatePort) {
        this.privatePort = privatePort;
    }


    public void setUrl(String url) {
        this.url = url;
    }

    public String getTypeString() {
        return typeString;
    }

    public void setPrivateServer(String privateServer) {
        this.privateServer = privateServer;
    }

    public void setTypeString(String typeString) {
        this.typeString = typeString;
    }

    public boolean isDirect() {
        return isDirect;
    }

    public void setDirect(boolean direct) {
        isDirect = direct;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public void setLocalPwd(String localPwd) {
        this.localPwd = localPwd;
    }

    public int gettMode() {
        return tMode;
    }

    public void settMode(int tMode) {
        this.tMode = tMode;
    }


    /**
     * Asks the native layer for the device's stream states. It builds a request map with the
     * command name, device id, local credentials and mode as channel_id, serializes it with
     * JniRequestUtils and passes it to JniGetDeviceStreamStates. The native return code is only
     * logged; the method returns false whatever that code is and changes no field.
     */
    public boolean setDefaultStream(int playerId){
        LogUtil.debugLog("PlayerConfig##setdefaultStream playerId = %d,mode = %d ,deviceId = %s",playerId, mode,deviceId);
        final Map<String, Object> params = new HashMap<>();
        params.put("cmd", "cmd_get_stream_info");
        params.put("device_id", deviceId);
        params.put("dev_username", localName);
        params.put("dev_passwd", localPwd);
        params.put("channel_id", mode);
        String str = JniRequestUtils.getRequestToJni(params);
        int temp = NativeMediaPlayer.JniGetDeviceStreamStates(deviceId, str);
        LogUtil.debugLog("PlayerConfig##setdefaultStream faild temp = %d",temp);

        return false;
    }

    /**
     *  根据 hd、bd、fluency 计算起始码流
     */
    public int getStartStream(){
        // Three flag sets are recognized: (1,0,0) gives 0, (1,1,0) gives 1 and (1,1,1) gives 2.
        // Anything else, for example hd 0 with bd 1, falls through to 1, the same as the stream
        // field's default.
        if (hd == 1 && bd == 0 && fluency == 0) {
            return 0;
        } else if (hd == 1 && bd == 1 && fluency == 0) {
            return 1;
        } else if (hd == 1 && bd == 1 && fluency == 1){
            return 2;
        }

        return 1;
    }

    /**
     * Stores the three flags, then maps them exactly as getStartStream does and writes the result
     * to stream, so right after this call getStream() equals getStartStream(). Example: (1, 1, 1)
     * sets stream to 2, and (0, 0, 0) sets 1.
     */
    public void setStreamNum(int hd, int bd, int fluency) {
        this.fluency = fluency;
        this.bd = bd;
        this.hd = hd;
        int mStreamNume = 1;
        if (hd == 1 && bd == 0 && fluency == 0) {
            mStreamNume = 0;
        } else if (hd == 1 && bd == 1 && fluency == 0) {
            mStreamNume = 1;
        } else if (hd == 1 && bd == 1 && fluency == 1) {
            mStreamNume = 2;
        }
        setStream(mStreamNume);
    }
    /**
     * Same mapping, but read from a JSON string whose HD, BD and Fluent values are strings holding
     * integers. Invalid JSON, a missing key or a non-numeric value is caught and yields 1.
     */
    private int streamNum(String mStreamNum) {
        try {
            JSONObject obj = new JSONObject(mStreamNum);
            int hd = Integer.parseInt(obj.getString("HD"));
            int bd = Integer.parseInt(obj.getString("BD"));
            int fluency = Integer.parseInt(obj.getString("Fluent"));
            if (hd == 1 && bd == 0 && fluency == 0) {
                return 0;
            } else if (hd == 1 && bd == 1 && fluency == 0) {
                return 1;
            } else if (hd == 1 && bd == 1 && fluency == 1) {
                return 2;
            }

            return 1;

        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }




    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public  String getLocalName() {
        return localName;
    }

    public  String getLocalPwd() {
        return localPwd;
    }

    public  int getPrivatePort() {
        return privatePort;
    }

    public int getStream() {
        return stream;
    }

    public void setStream(int stream) {
        this.stream = stream;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getMode() {
        return mode;
    }

    public String getUrl() {
        return url;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getMaxChannel() {
        return maxChannel;
    }

    public String getUserName() {

        // Returns the cached user_name entry from StringCache, with "" passed as the default,
        // instead of the userName field set by the constructor; createJSONStr still writes the
        // field.
        return StringCache.getInstance().queryCache("user_name","");
    }

    public  String getPrivateName() {
        return privateName;
    }

    public String getPrivatePWD() {
        return privatePWD;
    }

    public  String getPrivateServer() {
        return privateServer;
    }

    @Override
    public boolean equals(Object o) {

        if (o == null) {
            return false;
        }

        if (this == o) {
            return true;
        }

        if (o instanceof PlayerConfig){

            PlayerConfig playerConfig = (PlayerConfig) o;
            // Equality covers only the connection identity: mode, device, stream, channel, channel
            // count, private server and port, and tMode. Name, credentials, size and playback
            // fields are ignored. deviceId and privateServer are dereferenced on this object, so
            // both must be non-null here.
            if (mode == playerConfig.getMode() &&
                    deviceId.equals(playerConfig.getDeviceId()) &&
                    stream == playerConfig.getStream() &&
                    channel == playerConfig.getChannel() &&
                    maxChannel == playerConfig.getMaxChannel() &&
                    privateServer.equals(playerConfig.getPrivateServer()) &&
                    privatePort == playerConfig.getPrivatePort() &&
                    tMode == playerConfig.gettMode()) {
                return true;
            }
        }

        return false;
    }

    /**
     * 生成json串，便于映射至{@link PlayerConfig}中
     */
    public String createJSONStr(int mapKey) {
        JSONObject object;
        try {
            object = new JSONObject();
            // mapKey is stored alongside the fields so that parase can rebuild each entry's map
            // key.
            object.put("mapKey",mapKey);
            object.put("tMode", tMode);
            object.put("deviceName", deviceName);
            object.put("mode", mode);
            object.put("url", url);
            object.put("deviceId", deviceId);
            object.put("stream", stream);
            object.put("channel",channel);
            object.put("maxChannel", maxChannel);
            // width and height are written, but parse and parase do not read them back, so a
            // parsed config has -1 for both.
            object.put("width", width);
            object.put("height",height);
            object.put("userName", userName);
            object.put("privateName",privateName);
            object.put("privatePWD", privatePWD);
            object.put("privateServer", privateServer);
            object.put("privatePort",privatePort);
            // Several keys differ from the field names (local_user, local_pwd, isdirect,
            // typestring, sys_version). parse and parase read the same spellings, so renaming a
            // key means changing both sides.
            object.put("local_user", localName);
            object.put("local_pwd",localPwd);
            object.put("isdirect",isDirect);
            object.put("typestring",typeString);
            object.put("channelName", channelName);
            object.put("sys_version", sysVersion);
        } catch (JSONException e) {
            e.printStackTrace();
            // An empty string signals failure; parse treats it as no config and returns null.
            return "";
        }
        return object.toString();
    }
    /**
     * 反向，直接从json串中返回所需对象
     */
    public static PlayerConfig parse(String json) {
        // Null or empty input gives null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        PlayerConfig player = null;
        try {
            JSONObject object = new JSONObject(json);
            // The opt getters do not throw for missing keys: absent ints become 0, strings "" and
            // booleans false. A JSON without stream therefore gives stream 0 here, not the default
            // 1, and fields not read (connType, playback times and others) keep their defaults.
            player = new PlayerConfig(
                    object.optInt("tMode"),
                    object.optInt("mode"),
                    object.optString("deviceId"),
                    object.optInt("maxChannel"),
                    object.optString("userName"),
                    object.optString("privateName"),
                    object.optString("privatePWD"),
                    object.optString("privateServer"),
                    object.optInt("privatePort"),
                    object.optString("deviceName"),
                    object.optString("local_user"),
                    object.optString("local_pwd"),
                    object.optString("sys_version")
            );
            player.setDirect(object.optBoolean("isdirect"));
            player.setTypeString(object.optString("typestring"));
            player.setUrl(object.optString("url"));
            player.setStream(object.optInt("stream"));
            player.setChannel(object.optInt("channel"));
            player.setChannelName(object.optString("channelName"));
        } catch (JSONException e) {
            // Only new JSONObject can throw here, before player is assigned, so malformed JSON
            // makes the method return null.
            e.printStackTrace();
        }
        return player;
    }
    /**
     * 直接通过json数组返回Map
     */
    public static Map<Integer, PlayerConfig> parase(String str) {
        // Returns null for empty input or when the top-level object has no playerlist array. Text
        // that is not valid JSON instead gives an empty map, because the exception is caught after
        // playerMap exists.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        LogUtil.debugLog("PlayerConfig##parase str = %s",str);
        Map<Integer, PlayerConfig> playerMap = new HashMap<>();
        try {
            PlayerConfig player;
            JSONArray array = new JSONObject(str).optJSONArray("playerlist");
            if (array == null) {
                return null;
            }
            int arrayLength = array.length();
            LogUtil.debugLog("PlayerConfig##parase arrLength = %d",arrayLength);
            int mapKey = 0;
            // Each object entry becomes a config keyed by its mapKey, which is 0 when absent.
            // Non-object entries are skipped, and a repeated mapKey keeps the later entry.
            // Example: entries with mapKey 2, 5, 2 leave two map entries, and key 2 holds the
            // third entry.
            for (int i = 0; i < arrayLength; i++) {
                player = null;
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    mapKey = object.optInt("mapKey");
                    player = new PlayerConfig(
                            object.optInt("tMode"),
                            object.optInt("mode"),
                            object.optString("deviceId"),
                            object.optInt("maxChannel"),
                            object.optString("userName"),
                            object.optString("privateName"),
                            object.optString("privatePWD"),
                            object.optString("privateServer"),
                            object.optInt("privatePort"),
                            object.optString("deviceName"),
                            object.optString("local_user"),
                            object.optString("local_pwd"),
                            object.optString("sys_version")
                    );
                    player.setDirect(object.optBoolean("isdirect"));
                    player.setTypeString(object.optString("typestring"));
                    player.setUrl(object.optString("url"));
                    player.setStream(object.optInt("stream"));
                    player.setChannel(object.optInt("channel"));
                    player.setChannelName(object.optString("channelName"));
                }
                if (player != null) {
                    playerMap.put(mapKey, player);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return playerMap;
    }

    @Override
    public String toString() {
        // Lists every field, including privatePWD and localPwd.
        return "PlayerConfig{" +
                "deviceName='" + deviceName + '\'' +
                ", mode=" + mode +
                ", url='" + url + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", stream=" + stream +
                ", channel=" + channel +
                ", maxChannel=" + maxChannel +
                ", width=" + width +
                ", height=" + height +
                ", userName='" + userName + '\'' +
                ", privateName='" + privateName + '\'' +
                ", privatePWD='" + privatePWD + '\'' +
                ", privateServer='" + privateServer + '\'' +
                ", privatePort=" + privatePort +
                ", localName='" + localName + '\'' +
                ", localPwd='" + localPwd + '\'' +
                ", connType='" + connType + '\'' +
                ", isCanRunThread=" + isCanRunThread +
                ", tMode=" + tMode +
                ", isDirect=" + isDirect +
                ", typeString='" + typeString + '\'' +
                ", isPlayback=" + isPlayback +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", currentBuffStream=" + currentBuffStream +
                ", isLocalePlayer=" + isLocalePlayer +
                ", localeDeviceIp='" + localeDeviceIp + '\'' +
                ", localeDevicePost=" + localeDevicePost +
                ", lastfileType=" + lastfileType +
                ", channelName='" + channelName + '\'' +
                ", fluency=" + fluency +
                ", bd=" + bd +
                ", hd=" + hd +
                ", remotePlay=" + remotePlay +
                '}';
    }
}
