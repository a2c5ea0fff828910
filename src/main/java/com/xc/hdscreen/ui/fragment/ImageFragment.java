/*
 * Lists saved snapshot images as an album and lets the user select and delete them. Every onResume
 * and onShow calls scanImageCallBack, which gets image records from ImageScanner, sorts them and
 * keeps only those whose jpeg exists under /p2p/image on external storage; updataView then loads a
 * new AlbumListAdapter on a background thread, and MyHandler attaches it on the main thread.
 * Deleting removes each selected jpeg, its matching mp4 and h264 files and its DAO record, then
 * MyHandler leaves edit mode and rescans. The selected paths, edit flags and current adapter are
 * shared between the click handlers and MyHandler.
 */
package com.xc.hdscreen.ui.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xc.hdscreen.base.BaseFragment;
import com.xc.hdscreen.bean.GridItem;
import com.xc.hdscreen.bean.ImageInfo;
import com.xc.hdscreen.db.DAO;
import com.xc.hdscreen.image.ImageLatestSortComprator;
import com.xc.hdscreen.image.ImageScanner;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.MainActivity;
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

public class ImageFragment extends BaseFragment implements android.view.View.OnClickListener, AlbumListAdapter.ChooseStatusListener {
    private TextView seleceAll, deleteBtn;
    private DynamicListView albumLv;
    private LinearLayout noImgAndVideo, imageBottomLl;
    private TitleView imageTitle;
    private AlbumListAdapter mListAdapter;
    /**
     * Paths gathered by the delete button and read by deleteImage; they are emptied only in
     * MyHandler's 2019 branch, so they build up across presses until that message arrives.
     */
    private List<String> selected = new ArrayList<String>();
    /**
     * Rebuilt from scratch on each scan; updataView hands the background thread a copy, so a later
     * scan clearing this list does not change data that is still loading.
     */
    private List<GridItem> imageAndVideoList;
    /**
     * isCanEditorImg is edit mode (bottom bar shown, adapter choosable); isSelectAll tracks
     * whether every item is chosen and picks the select-all button's action; hasSameVideo is reset
     * for each thumbnail while checking for duplicates.
     */
    private boolean isCanEditorImg = false, isSelectAll = false, hasSameVideo = false;
    /**
     * Built in initView on the looper of the thread running onCreateView, which is the main
     * thread, so both message kinds are handled where views may be touched.
     */
    private MyHandler handler;
    private ImageScanner mScanner;
    private DAO dao;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_layout, null);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        scanImageCallBack();
    }

    @Override
    public void onShow() {
        super.onShow();
        // MainActivity hides and shows its sections without pausing them, so showing the album
        // again rescans too.
        scanImageCallBack();
    }

    private void initView(View view) {
        imageTitle = (TitleView) view.findViewById(R.id.image_title);
        albumLv = (DynamicListView) view.findViewById(R.id.album_lv);
        seleceAll = (TextView) view.findViewById(R.id.selece_all);// 全选
        deleteBtn = (TextView) view.findViewById(R.id.delete_btn);// 删除
        imageBottomLl = (LinearLayout) view.findViewById(R.id.image_bottom_ll);
        noImgAndVideo = (LinearLayout) view.findViewById(R.id.no_img_and_video);//没有 图片和视频
        seleceAll.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        imageTitle.setTitle(R.string.img_manager);
        imageTitle.setTitleLeftDrawable(R.drawable.icon_index_menu_3x);
        imageTitle.setTitleRightText(R.string.edit);
        imageTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity fa = getActivity();
                if (fa != null && fa instanceof MainActivity) {
                    ((MainActivity) fa).openMenu();
                }
            }
        });

        // Toggles edit mode: entering shows the bottom bar and "cancel" and lets the adapter
        // choose; leaving hides the bar and shows "edit" again.
        imageTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCanEditorImg) {
                    imageTitle.setTitleRightText(R.string.edit);
                    imageBottomLl.setVisibility(View.GONE);
                    isCanEditorImg = !isCanEditorImg;
                    if (mListAdapter != null) {
                        mListAdapter.setCanChoose(isCanEditorImg);
                    }
                } else {
                    imageTitle.setTitleRightText(R.string.cancel);
                    imageBottomLl.setVisibility(View.VISIBLE);
                    isCanEditorImg = !isCanEditorImg;
                    if (mListAdapter != null) {
                        mListAdapter.setCanChoose(isCanEditorImg);
                    }
                }
            }
        });
        // dao, handler and scanner must exist before onResume calls scanImageCallBack;
        // onCreateView runs before onResume, so setting them up here is early enough.
        dao = new DAO(getActivity());
        handler = new MyHandler(Looper.myLooper());
        imageAndVideoList = new ArrayList<GridItem>();
        mScanner = new ImageScanner(getActivity(), "all", "default");
    }

    /**
     * An empty list hides the album and the edit text and shows the placeholder. Otherwise a fresh
     * adapter gets a copy of the list on a worker thread and is posted back as message 201782.
     */
    private void updataView() {
        if (imageAndVideoList.size() == 0) {
            albumLv.setVisibility(View.GONE);
            imageTitle.setRightTextVisibility(View.INVISIBLE);
            noImgAndVideo.setVisibility(View.VISIBLE);
        } else {
            albumLv.setVisibility(View.VISIBLE);
            imageTitle.setRightTextVisibility(View.VISIBLE);
            noImgAndVideo.setVisibility(View.GONE);
            // A new adapter each time; MyHandler attaches a loaded adapter only if it is still
            // mListAdapter, so a slow earlier load cannot replace the result of a later scan.
            mListAdapter = new AlbumListAdapter(getActivity());
            mListAdapter.setChooseStatusListener(this);
            isSelectAll = false;
            seleceAll.setText(R.string.select_all);
            final AlbumListAdapter adapter = mListAdapter;
            final List<GridItem> data = new ArrayList<GridItem>(imageAndVideoList);
            showProgressDialog();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    adapter.setData(data);
                    Message message = new Message();
                    message.what = 201782;
                    message.obj = adapter;
                    handler.sendMessage(message);
                }
            }).start();
        }
    }

    @Override
    public void chooseStatus(int totalCount, int chooseNum) {
        if (totalCount == chooseNum) {
            seleceAll.setText(R.string.select_null);
            isSelectAll = true;
        } else {
            seleceAll.setText(R.string.select_all);
            isSelectAll = false;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selece_all:
                if (mListAdapter == null) return;
                // isSelectAll is not changed here; only chooseStatus, updataView and the 2019
                // branch set it.
                if (!isSelectAll) {
                    seleceAll.setText(R.string.select_null);
                    mListAdapter.chooseAll();

                } else {
                    seleceAll.setText(R.string.select_all);

                    mListAdapter.removeAllChoose();
                }
                break;
            case R.id.delete_btn:
                if (mListAdapter == null) return;
                List<GridItem> list = mListAdapter.getChoose();
                // A null or empty choice only shows a toast, and nothing is deleted.
                if (list == null || list.size() == 0) {
                    ToastUtils.ToastMessage(getActivity(), getString(R.string.select_photos));
                    return;
                }
                for (GridItem item : list) {
                    selected.add(item.getPath());
                }
                LogUtil.e("selected======sizer", String.valueOf(selected.size()));
                deleteImage();
                break;
        }

    }

    class MyHandler extends Handler {
        private MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 201782:
                    // The dialog is closed before the staleness check, so every finished load
                    // closes it, even one whose adapter is dropped.
                    dismissProgressDialog();
                    if (msg.obj != mListAdapter) break;
                    mListAdapter.notifyDataSetChanged();
                    albumLv.setAdapter(mListAdapter);
                    break;
                case 2019:
                    // After a deletion: clear the gathered paths, restore the non-edit title and
                    // bottom bar, reset select-all, then rescan so the list no longer has the
                    // removed files.
                    selected.clear();
                    imageTitle.setTitleRightText(R.string.edit);
                    imageBottomLl.setVisibility(View.GONE);
                    isCanEditorImg = false;
                    isSelectAll = false;
                    seleceAll.setText(R.string.select_all);
                    scanImageCallBack();
                    break;
            }
        }
    }

    private void scanImageCallBack() {
        mScanner.scanImages(new ImageScanner.ScanCompleteCallBack() {
            @Override
            public void scanComplete(List<ImageInfo> cloudImageList) {
                // Cleared first so each scan replaces the list instead of adding to it.
                imageAndVideoList.clear();
                System.out.println("111111111111111111111111111::" + cloudImageList.size());
                // Sorting comes before filtering, so the album follows the order set by
                // ImageLatestSortComprator.
                Collections.sort(cloudImageList, new ImageLatestSortComprator());
                if (cloudImageList.size() > 0) {
                    for (int i = 0; i < cloudImageList.size(); i++) {
                        // The file path comes only from the record's time: external storage +
                        // /p2p/image/ + time + .jpeg; records without such a file are skipped.
                        String path = Environment.getExternalStorageDirectory().getPath() + "/p2p/image/" + cloudImageList.get(i).getTime() + ".jpeg";
                        File file = new File(path);
                        if (!file.isFile() || !file.exists()) {
                            continue;
                        }
                        StringCache.getInstance().saveBusinessDate(path, false);
                        // The time must contain "!": the part after it, with commas turned into
                        // colons, is the detail time, and the part before it, split on "_", gives
                        // element 1 for the item. Example: "a_b!c,d" gives detail "c:d" and "b". A
                        // time without "!" or "_" throws ArrayIndexOutOfBoundsException.
                        String detailTime = cloudImageList.get(i).getTime().split("!")[1].replace(",", ":");
                        String fileAllName = path.substring(path.lastIndexOf("/") + 1, path.length());
                        // Names starting with "thum" are added only if no item already in the list
                        // has the same dName and detail time; all other names are always added.
                        if (fileAllName.startsWith("thum")) {
                            GridItem item = new GridItem(path, cloudImageList.get(i).getTime().split("!")[0].split("_")[1], cloudImageList.get(i).getTag(), cloudImageList.get(i).getdName(), detailTime);
                            hasSameVideo = false;
                            for (GridItem tempItem : imageAndVideoList) {
                                if (tempItem.getdName().equals(item.getdName()) && tempItem.getDetailTime().equals(item.getDetailTime())) {
                                    hasSameVideo = true;
                                }
                            }
                            if (!hasSameVideo) {
                                imageAndVideoList.add(item);
                            }
                        } else {
                            GridItem item = new GridItem(path, cloudImageList.get(i).getTime().split("!")[0].split("_")[1], cloudImageList.get(i).getTag(), cloudImageList.get(i).getdName(), detailTime);
                            LogUtil.e("mGridItemmGridItem", item.toString());
                            imageAndVideoList.add(item);
                        }
                    }
                }
                // Runs even when nothing was kept, so the empty-album placeholder is shown.
                updataView();
            }
        });
    }

    public void deleteImage() {
        for (int i = 0; i < selected.size(); i++) {
            // The base name ends at ".jpeg". Example: …/p2p/image/abc.jpeg deletes
            // p2p/video/abc.mp4, p2p/h264/abc.h264 and the DAO record keyed "abc".
            String fileName = selected.get(i).substring(selected.get(i).lastIndexOf("/") + 1, selected.get(i).length());
            File file = new File(selected.get(i));
            File vedioFile = new File(Environment.getExternalStorageDirectory().getPath() + "/p2p/video/" + fileName.split(".jpeg")[0] + ".mp4");
            File h264File = new File(Environment.getExternalStorageDirectory().getPath() + "/p2p/h264/" + fileName.split(".jpeg")[0] + ".h264");
            if (file.exists()) {
                file.delete();
            }
            if (vedioFile.exists()) {
                vedioFile.delete();
            }
            if (h264File.exists()) {
                h264File.delete();
            }
            dao.deleteImage(selected.get(i).substring(selected.get(i).lastIndexOf("/") + 1, selected.get(i).length()).split(".jpeg")[0]);
        }
        // Files and records are deleted on the calling thread; a worker thread then waits 50 ms
        // and sends 2019 to reset the view and rescan.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                message.what = 2019;
                handler.sendMessage(message);
            }
        }).start();
    }
}
