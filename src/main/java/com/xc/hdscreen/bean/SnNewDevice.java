/*
 * Holds one device's connection and version data, and builds new instances from a JSON object.
 * encodeDevice reads fixed keys and turns the model string into a numeric type code through
 * SynscDeviceModle. It also splits server_ip into host and port, and defaults the port to 9999
 * when no port is given.
 */
package com.xc.hdscreen.bean;

import org.json.JSONObject;

public class SnNewDevice {
    private   String deviceId;//设备id
    private   String device_type_id;//设备类型
    private   String userName;//用户名
    private   String server_ip;//服务器地址
    private   String device_p2pversion;//设备版本号
    private   String device_status;//设备状态
    private   String device_sdkver;//设备sdk版本
    private   String webIp;
    /**
     * Set from the part of server_ip after the colon, or 9999 when there is no colon. It stays 0
     * if encodeDevice fails before reaching it.
     */
    private   int serverPort;

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public String getWebIp() {
        return webIp;
    }

    public void setWebIp(String webIp) {
        this.webIp = webIp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDevice_sdkver() {
        return device_sdkver;
    }

    public void setDevice_sdkver(String device_sdkver) {
        this.device_sdkver = device_sdkver;
    }

    public String getServer_ip() {
        return server_ip;
    }

    public void setServer_ip(String server_ip) {
        this.server_ip = server_ip;
    }

    public String getDevice_type_id() {
        return device_type_id;
    }

    public void setDevice_type_id(String device_type_id) {
        this.device_type_id = device_type_id;
    }

    public String getDevice_p2pversion() {
        return device_p2pversion;
    }

    public void setDevice_p2pversion(String device_p2pversion) {
        this.device_p2pversion = device_p2pversion;
    }

    public String getDevice_status() {
        return device_status;
    }

    public void setDevice_status(String device_status) {
        this.device_status = device_status;
    }

    /**
     * Returns a fresh instance and neither reads nor changes the receiver's fields. A missing key
     * or bad number is only printed, so fields after the failing step stay null.
     */
    public SnNewDevice encodeDevice(JSONObject obj){
        SnNewDevice devInfo = new SnNewDevice();
        try {
            // The type is set first, so a model string that makes SynscDeviceModle throw leaves
            // every field of the result unset.
            devInfo.setDevice_type_id(SynscDeviceModle(obj.getString("device_modle")));
            devInfo.setDevice_p2pversion(obj.getString("device_firmware_ver"));
            devInfo.setDevice_status(obj.getString("device_status"));
            devInfo.setDevice_sdkver(obj.getString("device_sdkver"));
            // For example, "host:8000" gives host "host" and port 8000. With more colons, only the
            // text between the first and second colon becomes the port. A non-numeric port throws
            // into the catch.
            if (obj.getString("server_ip").contains(":")){
                devInfo.setServer_ip(obj.getString("server_ip").split(":")[0]);
                devInfo.setServerPort(Integer.parseInt(obj.getString("server_ip").split(":")[1]));
            }else {
                devInfo.setServer_ip(obj.getString("server_ip"));
                devInfo.setServerPort(9999);
            }
            devInfo.setDeviceId(obj.getString("device_id"));
            devInfo.setWebIp(obj.getString("web_ip"));
            devInfo.setUserName(obj.getString("user_name"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return devInfo;
    }


    /**
     * Returns "1000" for any name starting with IPC and an empty string for a name without an
     * underscore. Otherwise the number after the first underscore picks the code: a DVR prefix
     * gives codes in the 2xxx range, and any other prefix gives codes in the 4xxx range.
     */
    private String SynscDeviceModle (String diviceModle){
        String modleType ="";
        // This check runs before the underscore test, so "IPC_4" still gives "1000".
        if (diviceModle.startsWith("IPC")){
            modleType = "1000";
        }else if(!diviceModle.contains("_")){
            modleType = "";
        }else {
            // For example, "DVR_16" gives "2210" and "DVR_12" falls back to "2010". A second part
            // that is missing, as in "DVR_", or is not a number throws here.
            if (diviceModle.split("_")[0].equals("DVR")){
                if (Integer.parseInt(diviceModle.split("_")[1]) == 4){
                    modleType = "2010";
                }else if (Integer.parseInt(diviceModle.split("_")[1]) == 8){
                    modleType = "2110";
                }else if (Integer.parseInt(diviceModle.split("_")[1]) == 16){
                    modleType = "2210";
                }else if (Integer.parseInt(diviceModle.split("_")[1]) == 25){
                    modleType = "2310";
                }else if (Integer.parseInt(diviceModle.split("_")[1]) == 32){
                    modleType = "2410";
                }else {
                    modleType = "2010";
                }

            }else {
                // Counts 9, 36 and 64 are recognised only in this branch. For example, "X_9" gives
                // "4610", and unlisted counts fall back to "4010".
                if (Integer.parseInt(diviceModle.split("_")[1]) == 4){
                    modleType = "4010";
                }else if (Integer.parseInt(diviceModle.split("_")[1]) == 8){
                    modleType = "4110";
                }else if (Integer.parseInt(diviceModle.split("_")[1]) == 16){
                    modleType = "4210";
                }else if (Integer.parseInt(diviceModle.split("_")[1]) == 25){
                    modleType = "4310";
                }else if (Integer.parseInt(diviceModle.split("_")[1]) == 32){
                    modleType = "4410";
                }else if (Integer.parseInt(diviceModle.split("_")[1]) == 9){
                    modleType = "4610";
                }else if (Integer.parseInt(diviceModle.split("_")[1]) == 36){
                    modleType = "4710";
                }else if (Integer.parseInt(diviceModle.split("_")[1]) == 64){
                    modleType = "4810";
                }else {
                    modleType = "4010";
                }
            }
        }
        return modleType;
    }
}
