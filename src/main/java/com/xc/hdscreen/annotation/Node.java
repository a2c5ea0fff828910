/*
 * Holds one row of the device tree: the values TreeHelper reads from a data object's annotated
 * fields, plus parent and child links that TreeHelper fills in by matching each node's pId against
 * the other nodes' ids. Whether a node is a root or a leaf, and how deep it sits, come from those
 * links rather than from stored values, so they hold only after linking. The package-private
 * fields are written directly by TreeHelper, and isExpand and icon change as the tree is shown.
 */
package com.xc.hdscreen.annotation;

import com.xc.hdscreen.bean.EqupInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of the device tree (group, device or channel), built by TreeHelper from the annotated
 * fields of a data object.
 */
public class Node implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	/** 根节点的pId为0 */
	private int pId;
	private String label;
	/**
	 * Package-private so that TreeHelper, in the same package, sets these without setters.
	 */
	EqupInfo deviceInfo;
	int mode;
	/** 0 分组, 1 设备, 2 通道 */
	int type;
	int onlineDeviceNum;
	int deviceNum;
	private int groupPosition = -1;

	private boolean isExpand = false;
	/** 展开/收起图标, -1 表示没有 */
	int icon = -1;
	/**
	 * Set by TreeHelper to the first other node whose id equals pId; it stays null when none
	 * matches.
	 */
	Node parent;
	/**
	 * TreeHelper appends children in the order they come in the data list.
	 */
	List<Node> children = new ArrayList<Node>();

	public Node(int id, int pId, String label) {
		this.id = id;
		this.pId = pId;
		this.label = label;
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

	public EqupInfo getDeviceInfo() {
		return deviceInfo;
	}

	public int getMode() {
		return mode;
	}

	public int getType() {
		return type;
	}

	public int getOnlineDeviceNum() {
		return onlineDeviceNum;
	}

	public int getDeviceNum() {
		return deviceNum;
	}

	public int getGroupPosition() {
		return groupPosition;
	}

	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setIsExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public int getIcon() {
		return icon;
	}

	public Node getParent() {
		return parent;
	}

	public List<Node> getChildren() {
		return children;
	}

	/**
	 * A node whose pId matches no other node's id is a root, whatever value pId holds.
	 */
	public boolean isRoot() {
		return parent == null;
	}

	public boolean isLeaf() {
		return children.size() == 0;
	}

	/** 根节点为0级 */
	public int getLevel() {
		// Counts the parent links up to the root, so a root's grandchild gives 0 + 1 + 1 = 2.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	@Override
	public String toString() {
		return "Node{" +
				"id=" + id +
				", pId=" + pId +
				", label='" + label + '\'' +
				", type=" + type +
				", mode=" + mode +
				", groupPosition=" + groupPosition +
				", isExpand=" + isExpand +
				", level=" + getLevel() +
				", children=" + children.size() +
				", deviceInfo=" + deviceInfo +
				'}';
	}
}
