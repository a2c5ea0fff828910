/*
 * Lists the photos and recordings found by an ImageScanner and lets the user select and delete
 * them. onResume empties the current adapter and rescans. The scan callback rebuilds
 * imageAndVideoList from entries whose .jpeg exists under p2p/image, then updataView either shows
 * the empty layout or installs a fresh AlbumListAdapter and posts message 201782 so that MyHandler
 * hands the list to it on the main thread. Edit mode, toggled from the title bar, shows the bottom
 * bar with select-all and delete. Deleting removes each selected path's files and database row,
 * then message 2019 leaves edit mode and rescans.
 */
package com.xc.hdscreen.ui.activity;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.GridItem;
import com.xc.hdscreen.bean.ImageInfo;
import com.xc.hdscreen.db.DAO;
import com.xc.hdscreen.image.ImageLatestSortComprator;
import com.xc.hdscreen.image.ImageScanner;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.adapter.AlbumListAdapter;
import com.xc.hdscreen.ui.views.DynamicListView;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;
import com.xc.hdscreen.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图片、视频管理
 * @className:ImageActivity
 */
public class ImageActivity extends BaseActivity implements View.OnClickListener,AlbumListAdapter.ChooseStatusListener {

    private TitleView imageTitle;
    private DynamicListView albumLv;
    private TextView seleceAll;
    private TextView deleteBtn;
    private LinearLayout imageBottomLl;
    private LinearLayout noImgAndVideo;

    /**
     * Rebuilt from scratch on every scan completion and given to the adapter by message 201782;
     * updataView reads its size to choose between the list and the empty layout.
     */
    private List<GridItem> imageAndVideoList;
    /**
     * Paths chosen for deletion: filled in onClick from the adapter's choice, read by deleteImage,
     * and emptied only when message 2019 is handled.
     */
    private List<String> selected = new ArrayList<String>();
    /**
     * Built once in initView to scan all media; every rescan from onResume or message 2019 reuses
     * it.
     */
    private ImageScanner mScanner;
    private AlbumListAdapter mListAdapter;
    private DAO dao;
    /**
     * True while the bottom select/delete bar is shown; the title's right text toggles it, and
     * message 2019 resets it to false.
     */
    private boolean isCanEditorImg = false;
    private MyHandler handler;
    /**
     * Whether the select-all button currently means clear-all; set only by chooseStatus and reset
     * to false for each new adapter in updataView.
     */
    private boolean isSelectAll = false;
    /**
     * Scratch flag used only inside the scan loop to mark a thumbnail entry that duplicates one
     * already listed.
     */
    private boolean hasSameVideo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The old adapter is emptied before the rescan so stale items are not shown while the scan
        // runs; it is still null on the first resume because only updataView creates it.
        if (null!= mListAdapter) {
            mListAdapter.clear();
        }
       scanImageCallBack();
    }

    /**
     * 初始化控件
     */
    private void initView() {
    	imageTitle = (TitleView) findViewById(R.id.image_title);
        albumLv = (DynamicListView) findViewById(R.id.album_lv);
        seleceAll = (TextView) findViewById(R.id.selece_all);
        deleteBtn = (TextView) findViewById(R.id.delete_btn);
        imageBottomLl = (LinearLayout) findViewById(R.id.image_bottom_ll);
        noImgAndVideo = (LinearLayout) findViewById(R.id.no_img_and_video);
        seleceAll.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        imageTitle.setTitle(R.string.img_manager);
        imageTitle.setTitleRightText(R.string.edit);
        imageTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        imageTitle .setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving edit mode: restore the Edit label, hide the bottom bar and tell the
                // adapter to stop offering selection; the else branch is the mirror case and
                // enters edit mode.
                if (isCanEditorImg){
                    imageTitle.setTitleRightText(R.string.edit);
                    imageBottomLl.setVisibility(View.GONE);
                    isCanEditorImg = !isCanEditorImg;
                    if (mListAdapter != null) {
                        mListAdapter.setCanChoose(isCanEditorImg);
                    }
                }else {
                    imageTitle.setTitleRightText(R.string.cancel);
                    imageBottomLl.setVisibility(View.VISIBLE);
                    isCanEditorImg = !isCanEditorImg;
                    if (mListAdapter != null) {
                        mListAdapter.setCanChoose(isCanEditorImg);
                    }
                }
            }
        });
        dao = new DAO(this);
        // Bound to the looper of the thread running onCreate, the main thread, so messages sent
        // from the worker threads are handled where views may be touched.
        handler = new MyHandler(Looper.myLooper());
        imageAndVideoList = new ArrayList<GridItem>();
        //扫描所有图片和视频
        mScanner = new ImageScanner(this, "all", "default");
    }

    /**
     * 扫描成功后的回调
     */
    private void scanImageCallBack() {
        // The callback clears the list before refilling it, so repeated scans from onResume do not
        // pile up entries.
        mScanner.scanImages(new ImageScanner.ScanCompleteCallBack() {
            @Override
            public void scanComplete(List<ImageInfo> list) {
                imageAndVideoList.clear();
                System.out.println("111111111111111111111111111::" + list.size());
                // Sorting happens before filtering, so the kept items stay in the comparator's
                // order.
                Collections.sort(list, new ImageLatestSortComprator());
                if (list.size() > 0) {
                    GridItem mGridItem = null;
                    for (int i = 0; i < list.size(); i++) {
                        // Each entry's time string is used as the image file's base name; the
                        // entry is kept only if <time>.jpeg exists as a file in the p2p/image
                        // folder of external storage.
                        String filenames = Environment.getExternalStorageDirectory().getPath() + "/p2p/image/" + list.get(i).getTime() + ".jpeg";

                        File file1 = new File(filenames);
                        if (file1.isFile() && file1.exists())
                        {
                            StringCache.getInstance().saveBusinessDate(filenames, false);//把所有图片的名称和状态缓存起来
                            // The time string is split on '!': the part after it, with commas
                            // turned into colons, becomes the detail time, and the second '_'
                            // field of the part before it is passed as the item's second argument.
                            // For example, a time A_B!C,D gives B and detail time C:D.
                            String detailTime = list.get(i).getTime().split("!")[1].replace(",", ":");
                            String viewName = filenames.substring(filenames.lastIndexOf("/") + 1,filenames.length());
                            // Names beginning with thum are added only if no listed item has the
                            // same dName and detail time, so one entry appears per device and
                            // moment; every other name is added without a check.
                            if (viewName.startsWith("thum")) {
                                mGridItem = new GridItem(filenames, list.get(i).getTime().split("!")[0].split("_")[1], list.get(i).getTag(), list.get(i).getdName(), detailTime);
                                hasSameVideo = false;
                                for (GridItem g : imageAndVideoList) {
                                    if (g.getdName().equals(mGridItem.getdName()) && g.getDetailTime().equals(mGridItem.getDetailTime())) {
                                        hasSameVideo = true;
                                    }
                                }
                                if (!hasSameVideo) {
                                    imageAndVideoList.add(mGridItem);
                                }
                            }else {
                                mGridItem = new GridItem(filenames, list.get(i).getTime().split("!")[0].split("_")[1], list.get(i).getTag(), list.get(i).getdName(), detailTime);
                                LogUtil.e("mGridItemmGridItem",mGridItem.toString());
                                imageAndVideoList.add(mGridItem);
                            }
                        }
                    }
                }
                // Called even for an empty scan so that the empty-state layout is shown.
                updataView();
                LogUtil.e("ImageDetailList.size()",String.valueOf(imageAndVideoList.size()));
            }
        });
    }

    /**
     * 判断imageAndVideoList中文件的个数为0时显示无文件的布局提示图
     */
    private void updataView() {
        // With no items, the list and the Edit action are hidden and the placeholder is shown; no
        // new adapter is made, so mListAdapter keeps the one emptied in onResume.
        if (imageAndVideoList.size() == 0) {
            albumLv.setVisibility(View.GONE);
            imageTitle.setRightTextVisibility(View.INVISIBLE);
            noImgAndVideo.setVisibility(View.VISIBLE);
        }else {
            albumLv.setVisibility(View.VISIBLE);
            imageTitle.setRightTextVisibility(View.VISIBLE);
            noImgAndVideo.setVisibility(View.GONE);
            // A new adapter is made for each non-empty scan, so the selection and the select-all
            // label start over.
            mListAdapter = new AlbumListAdapter(this);
            isSelectAll = false;
            seleceAll.setText(R.string.select_all);
            mListAdapter.setChooseStatusListener(this);
            albumLv.setAdapter(mListAdapter);
            showProgressDialog();
            // Message 201782 is sent from a new thread and returns to the handler, which hands
            // the data to the adapter on the main thread, closes the dialog and refreshes the list.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //通知Handler设置数据、关闭进度对话框并刷新ListView
                    Message msg = new Message();
                    msg.what = 201782;
                    handler.sendMessage(msg);
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //全选
            case R.id.selece_all:
                // There is nothing to select until a non-empty scan has created an adapter.
                // isSelectAll is not flipped here; only chooseStatus and updataView change it.
                if (mListAdapter == null) return;
                if (!isSelectAll){
                    seleceAll.setText(R.string.select_null);
                    mListAdapter.chooseAll();
                }else {
                    seleceAll.setText(R.string.select_all);
                    mListAdapter.removeAllChoose();
                }
                break;
            //删除图片、视频
            case R.id.delete_btn:
                if (mListAdapter == null) return;
                List<GridItem> chooseList = mListAdapter.getChoose();
                // An empty selection only shows a hint toast and deletes nothing.
                if (chooseList == null || chooseList.size() == 0) {
                    ToastUtils.ToastMessage(this, getString(R.string.select_photos));
                    return;
                }
                // Paths are appended to selected, which is not cleared until message 2019 is
                // handled.
                for (GridItem g : chooseList) {
                    selected.add(g.getPath());
                }
                LogUtil.e("selected======sizer",String.valueOf(selected.size()));
                deleteImage();
                break;
            default:
                break;
        }

    }

    /**
     * Runs on the looper passed in initView. Message 201782 closes the progress dialog and gives
     * the scanned list to the adapter; message 2019 resets edit mode after a deletion and starts a
     * new scan.
     */
    class MyHandler extends Handler {
        private MyHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 201782:
                    dismissProgressDialog();
                    mListAdapter.setData(imageAndVideoList);
                    mListAdapter.notifyDataSetChanged();
                    break;
                case 2019:
                    selected.clear();
                    imageTitle.setTitleRightText(R.string.edit);
                    imageBottomLl.setVisibility(View.GONE);
                    isCanEditorImg = false;
                    // The rescan rebuilds the list and the adapter, so deleted items disappear and
                    // the selection is dropped.
                    scanImageCallBack();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 依次删除图片或者视频
     */
    public void deleteImage(){
        // For each selected path, the base name before .jpeg locates the matching video and h264
        // files. For example, .../p2p/image/NAME.jpeg removes that file, p2p/video/NAME.mp4,
        // p2p/h264/NAME.h264 and the DAO record NAME. The exists checks skip files that are not
        // there.
        for (int i = 0; i <selected.size();i++){
            String filenames = selected.get(i).substring(selected.get(i).lastIndexOf("/") + 1,selected.get(i).length());
            File file = new File(selected.get(i));
            File file1 = new File(Environment.getExternalStorageDirectory().getPath() + "/p2p/video/" + filenames.split(".jpeg")[0] + ".mp4");
            File file2 = new File(Environment.getExternalStorageDirectory().getPath() + "/p2p/h264/" + filenames.split(".jpeg")[0] + ".h264");

            if (file.exists()){
                file.delete();
            }
            if (file1.exists()){
                file1.delete();
            }
            if (file2.exists()){
                file2.delete();
            }

            dao.deleteImage(selected.get(i).substring(selected.get(i).lastIndexOf("/") + 1,selected.get(i).length()).split(".jpeg")[0]);
        }
        // After the deletions, a worker thread waits 50 ms and then posts message 2019, so the
        // reset and rescan run on the handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                  try {
                      Thread.sleep(50);
                  } catch (InterruptedException e) {
                      e.printStackTrace();
                  }

                  Message msg = new Message();
                  msg.what = 2019;
                  handler.sendMessage(msg);

            }
        }).start();
    }

    @Override
    public void chooseStatus(int chooseSize, int totalSize) {
       // Called by the adapter with the chosen and total counts. Equal counts, for example 3 of 3,
       // switch the button to its clear-all label; any other count restores select-all.
       if (chooseSize == totalSize){//已经全选，改变UI
           seleceAll.setText(R.string.select_null);
           isSelectAll = true;
       }else {//未全选，改变UI
           seleceAll.setText(R.string.select_all);
           isSelectAll = false;
       }
    }
}
