/*
 * Models one node of a device tree: id, parent id and label, an optional device with a channel
 * number, a type, and online and total device counts. toJson and parseLocaleSharedData write and
 * read the node under short keys. The group position and order field are not part of that JSON, so
 * a parsed node keeps groupPosition at -1. getOrder_num derives the order from the device's
 * channel list instead of reading the stored field.
 */
package com.xc.hdscreen.bean;

import com.xc.hdscreen.annotation.GroupPosition;
import com.xc.hdscreen.annotation.TreeNodeDeviceInfo;
import com.xc.hdscreen.annotation.TreeNodeDeviceNum;
import com.xc.hdscreen.annotation.TreeNodeId;
import com.xc.hdscreen.annotation.TreeNodeLabel;
import com.xc.hdscreen.annotation.TreeNodeMode;
import com.xc.hdscreen.annotation.TreeNodeOnlineNum;
import com.xc.hdscreen.annotation.TreeNodePId;
import com.xc.hdscreen.annotation.TreeNodeType;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceNode implements Serializable{  
  
	private static final long serialVersionUID = 1883875150239478274L;
	@TreeNodeId  
    private int id;  
    @TreeNodePId  
    private int pId;  
    @TreeNodeLabel  
    private String label;  
    
    @TreeNodeDeviceInfo  
    private EqupInfo deviceInfo;
    
    /**
     * Channel index of the device this node stands for, counted from zero as getOrder_num reads
     * it.
     */
    @TreeNodeMode  
    private int mode = 0;  
    @TreeNodeType  
    private int type;  
    @TreeNodeOnlineNum  
    private int onlineDeviceNum = 0;   
    @TreeNodeDeviceNum  
    private int deviceNum = 0;  
    
    /**
     * Stored as text, "0" by default, and round-tripped under the key "ifonline".
     */
    private String ifOnLine = "0";
    /**
     * -1 until set; neither toJson nor the parser touches it.
     */
    @GroupPosition
    private int groupPosition = -1;//在列表中哪一组
    
    private String order_num;
    
    public DeviceNode()  
    {  
    }  
  
    /** 
     * @param label    显示的文字
     */  
    public DeviceNode(int id, int pId, String label)  
    {  
        this.id = id;  
        this.pId = pId;  
        this.label = label;  
    } 
    
    public JSONObject toJson ()
    {
    	JSONObject json = new JSONObject();
    	try {
			json.put("id", id);
			json.put("pid", pId);
			json.put("label", label);
			// A node without a device stores an empty string under "device". On reading,
			// optJSONObject finds no object there and passes null to
			// EqupInfo.parseLocaleSharedData.
			json.put("device", deviceInfo ==null?"":deviceInfo.toJson());
			json.put("mode", mode);
			json.put("type", type);
			json.put("onlinenum", onlineDeviceNum);
			json.put("devicenum", deviceNum);
			json.put("ifonline", ifOnLine);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return json;
    }
    
    
    /**
     * Unlike the bean parsers that return null, this returns an empty node for null input. Absent
     * keys read as 0 or an empty string, so a missing "ifonline" replaces the "0" default with an
     * empty string.
     */
    public static DeviceNode parseLocaleSharedData(JSONObject json)
    {
    	DeviceNode node = new DeviceNode();
    	if (json == null) {
			return node;
		}
    	node.setId(json.optInt("id"));
    	node.setpId(json.optInt("pid"));
    	node.setLabel(json.optString("label"));
    	node.setDeviceInfo(EqupInfo.parseLocaleSharedData(json.optJSONObject("device")));
    	node.setMode(json.optInt("mode"));
    	node.setType(json.optInt("type"));
    	node.setOnlineDeviceNum(json.optInt("onlinenum"));
    	node.setDeviceNum(json.optInt("devicenum"));
    	node.setIfOnLine(json.optString("ifonline"));
    	
    	return node;
    }
    public String getOrder_num() {
        // Looks for the channel entry whose channel equals mode + 1, so mode counts from zero
        // while channels here count from one. Mode 2 matches channel 3 and returns that entry's
        // order number as text.
        EqupInfo equpInfo = this.getDeviceInfo();
        if (equpInfo != null) {
            List<ChannelInfoEntity> list = equpInfo.getInfoEntitys();

            if (list != null) {
                for (ChannelInfoEntity entity :
                        list) {
                    if (entity.getChannel() == this.getMode() + 1) {
                        return String.valueOf(entity.getOrder_num());
                    }
                }
            }
        }
        // No device, no channel list, or no matching channel each give "0".
        return "0";
    }
    public int getGroupPosition() {
		return groupPosition;
	}

	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}

    public int getOnlineDeviceNum() {
		return onlineDeviceNum;
	}

    public void setOnlineDeviceNum(int onlineDevicenum) {
		this.onlineDeviceNum = onlineDevicenum;
	}

	public int getDeviceNum() {
		return deviceNum;
	}

	public void setDeviceNum(int devicenum) {
		this.deviceNum = devicenum;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getIfOnLine() {
		return ifOnLine;
	}

	public void setIfOnLine(String ifOnLine) {
		this.ifOnLine = ifOnLine;
	}

	public EqupInfo getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(EqupInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public int getId() {  
        return id;  
    }  
  
    public void setId(int id) {  
        this.id = id;  
    }  
  
    public int getpId() {  
        return pId;  
    }  
  
    public void setpId(int pId) {  
        this.pId = pId;  
    }  
  
    public String getLabel() {  
        return label;  
    }  
  
    public void setLabel(String label) {  
        this.label = label;  
    }

	@Override
	public String toString() {
		return "DeviceNode{" +
				"id=" + id +
				", pId=" + pId +
				", label='" + label + '\'' +
				", deviceInfo=" + deviceInfo +
				", mode=" + mode +
				", type=" + type +
				", onlineDeviceNum=" + onlineDeviceNum +
				", deviceNum=" + deviceNum +
				", ifOnLine='" + ifOnLine + '\'' +
				", groupPosition=" + groupPosition +
				", order_num='" + order_num + '\'' +
				'}';
	}
}
