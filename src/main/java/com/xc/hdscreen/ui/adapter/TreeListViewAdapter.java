/*
 * Base adapter for a ListView that shows a tree. TreeHelper flattens the data into sorted Nodes,
 * and only the visible ones are kept for display. A row click toggles expansion and then notifies
 * the children listener. Drag reordering runs as a session: sortData swaps two sibling rows and
 * records the first and last positions, completeSort saves the result through GroupManager, and
 * sortReSort restores the snapshot taken at the first swap. setData rebuilds the lists on the
 * calling thread and then swaps them in on the main thread through the handler. Subclasses draw
 * each row through the abstract getView(Node, ...).
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.xc.hdscreen.annotation.Node;
import com.xc.hdscreen.annotation.TreeHelper;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.GroupManager;
import com.xc.hdscreen.utils.LogUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    protected Context mContext;
 /** 存储所有可见的Node */
    protected List<Node> mVisibleNodes;
    /** 存储所有的Node */
    protected List<Node> mAllNodes;
    /**
     * Passed to TreeHelper both here and in setData, so rebuilt trees start at the same expansion
     * depth.
     */
    private int defaultExpandLevel = 0;// 展开级别
    protected ListView mTree;
    protected OnChildrenItemClickListener mListener;
    private ExecutorService executorService;
    /**
     * firstOld and firstNew hold the positions of the first swap in a drag session; -1 means no
     * session is active.
     */
    private int firstOld = -1;
    private int firstNew = -1;
   // 备份数据
   protected List<Node> mVisibleNodesBackup = new CopyOnWriteArrayList<>();
    /**
     * Positions of the latest swap; completeSort reads the nodes found there.
     */
    private int completeOld = -1;
    private int completeNew = -1;
    private Handler handler;

    /**
    * @param mTree
    *            树形列表控件
    * @param context
    *            上下文
    * @param datas
    *            绑定的数据
    * @param defaultExpandLevel
    *            展开层次。
     * @throws IllegalAccessException
    */
    public TreeListViewAdapter(ListView mTree, Context context, List<T> datas,
                               int defaultExpandLevel) throws IllegalAccessException {

        this.defaultExpandLevel = defaultExpandLevel;
        executorService = Executors.newSingleThreadExecutor();
        this.mTree = mTree;
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);

        /**
         * 对所有的Node进行排序
         */
        mAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel);
        /**
         * 过滤出可见的Node
         */
        mVisibleNodes = TreeHelper.filterVisibleNode(mAllNodes);

        // Bound to the main looper so that setData can apply its results on the UI thread.
        handler = new Handler(mContext.getMainLooper());
        /**
         * 设置节点点击时，可以展开以及关闭
         */
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The node is toggled before the listener runs, so the listener sees the list
                // after it has been refiltered.
                expandOrCollapse(position);
                if (mListener != null) {
                    mListener.onClick(mVisibleNodes.get(position), position);
                }
            }
        });
    }

    public void setOnChildrenItemClickListener(OnChildrenItemClickListener listener){
        mListener = listener;
    }
 //真正的排序方法,排序
    public boolean sortData(final int oldPosition,final int newPosition) {
        if (oldPosition == newPosition) {
            return false;
        }
        if (oldPosition >= 0 && newPosition >= 0) {
            Node old = null;
            Node newNode = null;
            if (mVisibleNodes.size() > oldPosition && mVisibleNodes.size() > newPosition) {
                old = mVisibleNodes.get(oldPosition);
                newNode = mVisibleNodes.get(newPosition);
                LogUtil.debugLog("sortData adapter oldPosition = %d , newPosition = %d", oldPosition, newPosition);
                LogUtil.debugLog("sortData adapter old = %s", old.toString());
                LogUtil.debugLog("sortData adapter new = %s", newNode.toString());

            }else {
                return false;
            }
            int pId = old.getpId();
            // When either node has cateId "0", "1" or "-1" and an empty equpId, nothing is moved
            // but true is still returned.
            if (old.getDeviceInfo() != null && ("0".equals(old.getDeviceInfo().getCateId()) || "1".equals(old.getDeviceInfo().getCateId()) || "-1".equals(old.getDeviceInfo().getCateId())) && TextUtils.isEmpty(old.getDeviceInfo().getEqupId())) {
                return true;
            }

            if (newNode.getDeviceInfo() != null && ("0".equals(newNode.getDeviceInfo().getCateId()) || "1".equals(newNode.getDeviceInfo().getCateId()) || "-1".equals(newNode.getDeviceInfo().getCateId())) && TextUtils.isEmpty(newNode.getDeviceInfo().getEqupId())) {
                return true;
            }

            // A swap is accepted only when both nodes share a parent and have the same type.
            if (pId == newNode.getpId() && (old.getType() == newNode.getType())) {
                // The snapshot is taken only at the first swap of a session, so it keeps the order
                // from before the drag.
                if (firstOld == -1) {
                    //备份位置第一次的位置
                    firstOld = oldPosition;
                    //第一次备份
                    mVisibleNodesBackup.clear();
                    mVisibleNodesBackup.addAll(mVisibleNodes);
                }

                if (firstNew == -1) {
                    //备份位置第一次的位置
                    firstNew = newPosition;
                }

                completeOld = oldPosition;
                completeNew = newPosition;

                // The identity fields are exchanged first, so each list slot keeps its id, pId and
                // groupPosition while the node objects change places.
                int gPosition = old.getGroupPosition();
                int id = old.getId();
                //交换位置
                old.setGroupPosition(newNode.getGroupPosition());
                old.setId(newNode.getId());
                old.setpId(newNode.getpId());

                newNode.setGroupPosition(gPosition);
                newNode.setId(id);
                newNode.setpId(pId);

                mVisibleNodes.set(oldPosition, newNode);
                mVisibleNodes.set(newPosition, old);
                notifyDataSetChanged();

                return true;

            }else {
                // A rejected swap ends the session, but swaps already made stay in the list until
                // sortReSort restores the snapshot.
                Toast.makeText(mContext,R.string.suport_no_sort_location,Toast.LENGTH_SHORT).show();
                firstOld = -1;
                firstNew = -1;
                completeOld = -1;
                completeNew = -1;
                notifyDataSetChanged();
                return false;
            }
        }
        return false;
    }
//执行排序
    public boolean completeSort() {
        if (firstOld == -1 || firstNew == -1) {
            firstOld = -1;
            firstNew = -1;
            completeOld = -1;
            completeNew = -1;
            return false;
        }
        // The drag ended where it started, so there is nothing to save.
        if (firstOld == completeNew) {
            firstOld = -1;
            firstNew = -1;
            completeOld = -1;
            completeNew = -1;
            return false;
        }
        Node old = mVisibleNodes.get(completeNew);
        Node newNode = mVisibleNodes.get(completeOld);
        // The session is cleared before saving, so a new drag starts fresh whatever branch
        // follows.
        firstOld = -1;
        firstNew = -1;
        completeOld = -1;
        completeNew = -1;
        // Type 0 updates the group order, type 1 the device order within its cateId, and type 2
        // the channel order, using mode+1 as the channel number; any other type returns false.
        if (old.getType() == 0) {
            GroupManager.getInstance().updateGroupOrder(newNode.getDeviceInfo().getGroupOrderNum(),old.getDeviceInfo().getCateId());
            return true;
        }else if (old.getType() == 1){
            //修改设备序号
            GroupManager.getInstance().updateDeviceOrder(old.getDeviceInfo().getEqupId(),old.getDeviceInfo().getCateId(),newNode.getDeviceInfo().getOrder_num());
            return true;
        }else if (old.getType() == 2){
            //修改通道序号
            GroupManager.getInstance().updateDeviceChannelOrder(old.getDeviceInfo().getEqupId(),String.valueOf(old.getMode()+1),newNode.getDeviceInfo().getChannelOrderNum(newNode.getMode()+1));
            return true;
        }
        return false;
    }
    //重置排序
    public void sortReSort() {
        firstOld = -1;
        firstNew = -1;
        completeOld = -1;
        completeNew = -1;
        if (mVisibleNodesBackup != null) {
            // Each slot kept its values during the swaps, so hand them back to the snapshot nodes.
            int size = Math.min(mVisibleNodes.size(), mVisibleNodesBackup.size());
            int[] ids = new int[size];
            int[] pIds = new int[size];
            int[] gPositions = new int[size];
            for (int i = 0; i < size; i++) {
                Node n = mVisibleNodes.get(i);
                ids[i] = n.getId();
                pIds[i] = n.getpId();
                gPositions[i] = n.getGroupPosition();
            }
            for (int i = 0; i < size; i++) {
                Node n = mVisibleNodesBackup.get(i);
                n.setId(ids[i]);
                n.setpId(pIds[i]);
                n.setGroupPosition(gPositions[i]);
            }
            // mVisibleNodes is refilled in place rather than replaced.
            mVisibleNodes.clear();
            mVisibleNodes.addAll(mVisibleNodesBackup);
            notifyDataSetChanged();
        }
    }

    //修改数据
    public void setData(final List<T> datas) {
        // Holds the caller's list lock while TreeHelper reads it.
        synchronized (datas) {
            try {
                final List<Node> allNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel);
                for (Node update : allNodes) {
                    for (Node old : mVisibleNodes) {
                        // Expansion state is copied only from currently visible nodes whose id,
                        // pId and label all match; other nodes keep what TreeHelper built.
                        if (update.getId() == old.getId() && update.getpId() == old.getpId() && update.getLabel().equals(old.getLabel())) {
                            update.setIsExpand(old.isExpand());
                        }
                    }
                }
                final List<Node> visibleNodes = TreeHelper.filterVisibleNode(allNodes);
                // The new lists are built on the calling thread; they are swapped in and the
                // refresh runs on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAllNodes = allNodes;
                        mVisibleNodes = visibleNodes;
                        notifyDataSetChanged();
                    }
                });

            } catch (IllegalAccessException e) {
                // If TreeHelper fails, the exception is printed and the current lists stay as they
                // were.
                e.printStackTrace();
            }
        }
    }

    /**
     * 相应ListView的点击事件
     **/
    public void expandOrCollapse(int position) {
        // Leaves are ignored; any other node flips its state, and the visible list is refiltered
        // from mAllNodes.
        Node n = mVisibleNodes.get(position);
        if (n != null && n.isLeaf()) { // 如果是叶子节点，不可展开
            return;
        }
        n.setIsExpand(!n.isExpand());
        mVisibleNodes = TreeHelper.filterVisibleNode(mAllNodes);
        notifyDataSetChanged();// 刷新视图
    }

    public void expandOrCollapseTrue(int position, boolean expanTag) {
        Node n = null;
        // The argument is compared with node ids, not list positions. If several nodes match, the
        // last one wins; if none does, nothing changes.
        for (Node node : mAllNodes) {
            if (node.getId() == position) {
                n = node;
            }
        }
        if (n != null) {//排除传入参数错误异常
            if (n.isLeaf()) { // 如果是叶子节点，不可展开
                return;
            }
            n.setIsExpand(expanTag);
            mVisibleNodes = TreeHelper.filterVisibleNode(mAllNodes);
            notifyDataSetChanged();// 刷新视图
        }
    }
    @Override
    public int getCount() {
        return mVisibleNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mVisibleNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected LayoutInflater mInflater;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Looks up the visible node and hands it to the subclass's row builder.
        Node node = mVisibleNodes.get(position);
        convertView = getView(node, position, convertView, parent);
        return convertView;
    }

    /**
     * 回调接口
     */
    public interface OnChildrenItemClickListener {
        void onClick(Node node,int position);
    }


    /**
     * Implemented by subclasses to build the row for a node at a visible position.
     */
    public abstract View getView(Node node, int position, View convertView, ViewGroup parent);

}
