package com.xc.hdscreen.annotation;

import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.isenplus.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a list of data objects with @TreeNodeId / @TreeNodePId / ... fields into the nodes of
 * the device tree.
 */
public class TreeHelper {

	/**
	 * Builds the nodes and links each to the node whose id is its pId, wherever that comes in the
	 * list. Returns the roots in list order, each followed depth-first by its children, which keep
	 * their list order too. Nodes above defaultExpandLevel start expanded (0 = all collapsed,
	 * 1 = roots expanded).
	 */
	public static <T> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel)
			throws IllegalAccessException {
		List<Node> result = new ArrayList<Node>();
		List<Node> nodes = convertData2Node(datas);
		for (Node node : nodes) {
			if (node.isRoot()) {
				addNode(result, node, defaultExpandLevel, 0);
			}
		}
		return result;
	}

	/**
	 * Roots, and the nodes whose ancestors are all expanded, in the given order.
	 */
	public static List<Node> filterVisibleNode(List<Node> nodes) {
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes) {
			if (isAncestorsExpand(node)) {
				setNodeIcon(node);
				result.add(node);
			}
		}
		return result;
	}

	private static boolean isAncestorsExpand(Node node) {
		Node parent = node.getParent();
		while (parent != null) {
			if (!parent.isExpand()) {
				return false;
			}
			parent = parent.getParent();
		}
		return true;
	}

	private static <T> List<Node> convertData2Node(List<T> datas) throws IllegalAccessException {
		List<Node> nodes = new ArrayList<Node>();
		if (datas == null) {
			return nodes;
		}
		for (T t : datas) {
			if (t == null) {
				continue;
			}
			int id = -1;
			int pId = -1;
			String label = null;
			EqupInfo deviceInfo = null;
			int mode = 0;
			int type = 0;
			int onlineNum = 0;
			int deviceNum = 0;
			int groupPosition = -1;
			for (Field f : t.getClass().getDeclaredFields()) {
				if (f.getAnnotation(TreeNodeId.class) != null) {
					f.setAccessible(true);
					id = f.getInt(t);
				} else if (f.getAnnotation(TreeNodePId.class) != null) {
					f.setAccessible(true);
					pId = f.getInt(t);
				} else if (f.getAnnotation(TreeNodeLabel.class) != null) {
					f.setAccessible(true);
					label = (String) f.get(t);
				} else if (f.getAnnotation(TreeNodeDeviceInfo.class) != null) {
					f.setAccessible(true);
					deviceInfo = (EqupInfo) f.get(t);
				} else if (f.getAnnotation(TreeNodeMode.class) != null) {
					f.setAccessible(true);
					mode = f.getInt(t);
				} else if (f.getAnnotation(TreeNodeType.class) != null) {
					f.setAccessible(true);
					type = f.getInt(t);
				} else if (f.getAnnotation(TreeNodeOnlineNum.class) != null) {
					f.setAccessible(true);
					onlineNum = f.getInt(t);
				} else if (f.getAnnotation(TreeNodeDeviceNum.class) != null) {
					f.setAccessible(true);
					deviceNum = f.getInt(t);
				} else if (f.getAnnotation(GroupPosition.class) != null) {
					f.setAccessible(true);
					groupPosition = f.getInt(t);
				}
			}
			Node node = new Node(id, pId, label);
			node.deviceInfo = deviceInfo;
			node.mode = mode;
			node.type = type;
			node.onlineDeviceNum = onlineNum;
			node.deviceNum = deviceNum;
			node.setGroupPosition(groupPosition);
			nodes.add(node);
		}

		// 按 id/pId 建立父子关系, 子节点保持列表中的顺序
		for (Node child : nodes) {
			for (Node parent : nodes) {
				if (parent != child && parent.getId() == child.getpId()) {
					child.parent = parent;
					parent.children.add(child);
					break;
				}
			}
		}
		return nodes;
	}

	private static void addNode(List<Node> result, Node node, int defaultExpandLevel, int level) {
		result.add(node);
		if (level < defaultExpandLevel) {
			node.setIsExpand(true);
		}
		for (Node child : node.getChildren()) {
			addNode(result, child, defaultExpandLevel, level + 1);
		}
	}

	/**
	 * Nodes with children get the expanded or the collapsed icon, leaves none (-1).
	 */
	private static void setNodeIcon(Node node) {
		if (node.isLeaf()) {
			node.icon = -1;
		} else if (node.isExpand()) {
			node.icon = R.drawable.tree_node_expanded;
		} else {
			node.icon = R.drawable.tree_node_collapsed;
		}
	}
}
