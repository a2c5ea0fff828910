/*
 * Exercises the tree rules and parsing directly, with no screens. A hand-made node list in
 * GroupManager's order goes through TreeHelper.getSortedNodes with a starting expand level. The
 * result is checked for order, parent links, levels, icons and which nodes filterVisibleNode keeps
 * as expansion changes. EqupInfo.parse is checked on full, partial and null JSON, and a DeviceNode
 * is round-tripped through toJson and parseLocaleSharedData.
 */
package com.xc.hdscreen.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.annotation.Node;
import com.xc.hdscreen.annotation.TreeHelper;
import com.xc.hdscreen.bean.DeviceNode;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.isenplus.R;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the device jobs rest on: the tree TreeHelper makes of the device list, and EqupInfo.parse. */
public class DeviceRulesTest extends AppTestBase {

    /**
     * Type is 0 for a group, 1 for a device and 2 for a channel. Each node gets an empty EqupInfo
     * so every node has device info.
     */
    private static DeviceNode node(int id, int pId, String label, int type) {
        DeviceNode node = new DeviceNode(id, pId, label);
        node.setType(type);
        node.setDeviceInfo(new EqupInfo());
        return node;
    }

    private static List<String> labels(List<Node> nodes) {
        List<String> labels = new ArrayList<>();
        for (Node node : nodes) {
            labels.add(node.getLabel());
        }
        return labels;
    }

    /** As GroupManager lists them: each group after its devices, channels after their device. */
    private static List<DeviceNode> deviceList() {
        // Groups 1, 2 and 8 have pId 0. Devices 3 and 4 sit under group 1, and device 5 under
        // group 2. Channels 6 and 7 sit under Recorder (4). Children come before their parents
        // here, so a correct tree proves the links are made by id.
        return Arrays.asList(node(3, 1, "Front door", 1), node(4, 1, "Recorder", 1),
                node(6, 4, "CH1", 2), node(7, 4, "CH2", 2), node(1, 0, "My devices", 0),
                node(5, 2, "Garden", 1), node(2, 0, "Outside", 0), node(8, 0, "Empty", 0));
    }

    @Test
    public void treeLinksNodesByIdWhereverTheyStandInTheList() throws Exception {
        // Level 0 expands nothing, and the sorted list is depth-first: each node is followed by
        // all its descendants, as the expected order shows.
        List<Node> tree = TreeHelper.getSortedNodes(deviceList(), 0);
        assertEquals(Arrays.asList("My devices", "Front door", "Recorder", "CH1", "CH2", "Outside", "Garden", "Empty"), labels(tree));
        Node recorder = tree.get(2);
        assertEquals("My devices", recorder.getParent().getLabel());
        // CH1 is at level 2: group 0, device 1, channel 2.
        assertEquals(2, tree.get(3).getLevel());
        // "Empty" has no parent and no children, so it is both root and leaf.
        assertTrue(tree.get(7).isLeaf() && tree.get(7).isRoot());
        // With nothing expanded, only the three groups are visible.
        assertEquals(Arrays.asList("My devices", "Outside", "Empty"), labels(TreeHelper.filterVisibleNode(tree)));
    }

    @Test
    public void expandedNodesShowTheirChildrenAndTheirIcon() throws Exception {
        // Level 1 expands the groups but not the devices, so Recorder's channels stay hidden.
        List<Node> tree = TreeHelper.getSortedNodes(deviceList(), 1);
        List<Node> visible = TreeHelper.filterVisibleNode(tree);
        assertEquals(Arrays.asList("My devices", "Front door", "Recorder", "Outside", "Garden", "Empty"), labels(visible));
        // Icons: an expanded node with children gets tree_node_expanded, a collapsed one gets
        // tree_node_collapsed, and a leaf such as Front door gets -1.
        assertEquals(R.drawable.tree_node_expanded, visible.get(0).getIcon());
        assertEquals(R.drawable.tree_node_collapsed, visible.get(2).getIcon());
        assertEquals(-1, visible.get(1).getIcon());
        // Recorder is expanded while its group is collapsed, and its channels still stay hidden,
        // because a node shows only when every ancestor is expanded.
        visible.get(2).setIsExpand(true);
        visible.get(0).setIsExpand(false);
        assertEquals(Arrays.asList("My devices", "Outside", "Garden", "Empty"), labels(TreeHelper.filterVisibleNode(tree)));
        visible.get(0).setIsExpand(true);
        // Re-expanding "My devices" shows all 8 nodes, since Recorder kept its expanded state.
        assertEquals(8, TreeHelper.filterVisibleNode(tree).size());
    }

    @Test
    public void serverDeviceEntryIsParsed() throws Exception {
        EqupInfo recorder = EqupInfo.parse(new JSONObject("{\"device_id\":\"4001100000003\",\"device_name\":\"Recorder\","
                + "\"cate_id\":\"0\",\"cate_name\":\"My devices\",\"order_num\":\"2\",\"device_online\":\"1\",\"device_model\":\"4001\","
                + "\"device_detail_type\":\"NVR_4\",\"local_user\":\"admin\",\"local_pwd\":\"nvr12345\",\"use_cloud_storage\":\"0\","
                + "\"can_use_cloud_storage\":\"1\",\"channel_sum\":\"4\",\"channels\":[{\"device_id\":\"4001100000003\",\"channel\":2,"
                + "\"channel_name\":\"Gate\",\"order_num\":\"1\",\"alarm_open\":\"1\"}]}"));
        // device_model "4001" gives the type string "NVR", and the other fields are read as the
        // strings they arrived as.
        assertEquals("4001100000003 Recorder 0 My devices 2 1 NVR admin nvr12345 4", recorder.getEqupId() + " " + recorder.getDeviceName()
                + " " + recorder.getCateId() + " " + recorder.getCateName() + " " + recorder.getOrder_num() + " " + recorder.getIfOnLine()
                + " " + recorder.getEquoModleStr() + " " + recorder.getLocalUser() + " " + recorder.getLocalPwd() + " " + recorder.getChannelSum());
        // Channel 2 takes its name and order from the channels array.
        assertEquals("Gate", recorder.getChannelOrderName(2));
        assertEquals("1", recorder.getChannelOrderNum(2));
        assertTrue(recorder.getInfoEntitys().get(0).getAlarm_open());
        // Channel 3 is not in the array, so it falls back to "CH3" and order "0".
        assertEquals("CH3", recorder.getChannelOrderName(3));
        assertEquals("0", recorder.getChannelOrderNum(3));

        assertEquals("IPC", EqupInfo.parse(new JSONObject("{\"device_model\":\"1000\"}")).getEquoModleStr());
        assertEquals("DVR", EqupInfo.parse(new JSONObject("{\"device_model\":\"2101\"}")).getEquoModleStr());
        // Missing fields give empty strings rather than null, and the online flag is not "1".
        EqupInfo bare = EqupInfo.parse(new JSONObject("{\"device_id\":\"x\"}"));
        assertEquals("", bare.getEquoModleStr());
        assertEquals("", bare.getCateId());
        assertFalse("1".equals(bare.getIfOnLine()));
        // Null input gives null instead of throwing.
        assertNull(EqupInfo.parse(null));
    }

    @Test
    public void cachedListReadsBackWhatTheServerGave() throws Exception {
        DeviceNode door = node(3, 1, "Front door", 1);
        door.setDeviceInfo(EqupInfo.parse(new JSONObject("{\"device_id\":\"1000100000001\",\"device_name\":\"Front door\","
                + "\"cate_id\":\"0\",\"device_online\":\"1\",\"device_model\":\"1000\",\"use_cloud_storage\":\"1\"}")));
        // The tree fields and the parsed device fields both survive the JSON round trip.
        DeviceNode back = DeviceNode.parseLocaleSharedData(door.toJson());
        assertEquals("3 1 Front door 1", back.getId() + " " + back.getpId() + " " + back.getLabel() + " " + back.getType());
        assertEquals("1000100000001 IPC 1 1", back.getDeviceInfo().getEqupId() + " " + back.getDeviceInfo().getEquoModleStr()
                + " " + back.getDeviceInfo().getIfOnLine() + " " + back.getDeviceInfo().getUseCloudStorage());
    }
}
