/*
 * Lists the video files found under the p2p/cloudvideo folder of external storage in a grid,
 * newest first, and lets the user choose files and delete them. initData reads and sorts the
 * files, then either builds DownloadVideoAdapter or passes it the new list. The title's right text
 * turns choose mode on and off, the bottom bar offers select-all and delete, and the adapter
 * reports selection counts back through chooseStatus. A delete removes the files on the UI thread,
 * then a worker thread waits and posts a message to MyHandler, which leaves choose mode and calls
 * initData to reload the list from disk.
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
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.adapter.DownloadVideoAdapter;
import com.xc.hdscreen.ui.views.MyGridView;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.FileUtil;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 下载目录界面
 */

public class DownLoadActivity extends BaseActivity implements View.OnClickListener, DownloadVideoAdapter.ChooseStatusListener {
    private TitleView mDownloadTitle;
    private MyGridView mDownloadVideoGv;
    private TextView mNoDownloadTip;
    private TextView mSeleceAll;
    private TextView mDeleteBtn;
    private LinearLayout mDownloadBottom; // 删除和全选的視圖
    private List<File> downloadFiles;
    /**
     * True while choose mode is off, so the next click on the title's right text enters it; the
     * click handler flips it only after passing its current value to the adapter.
     */
    private boolean editing = true;
    private DownloadVideoAdapter downloadVideoAdapter;
    /**
     * Kept in step with the adapter by chooseStatus, so the select-all button knows whether to
     * select everything or clear the selection.
     */
    private boolean isSelectAll = false; // 当前是否全选模式
    /**
     * Created on the looper of the thread that runs initView, so its messages are handled on that
     * thread.
     */
    private MyHandler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_load);
        // initView must run first, because initData uses the title, grid and tip views that it
        // looks up.
        initView();
        initData();
    }

    private void initView() {
        mDownloadTitle = (TitleView) findViewById(R.id.download_title);
        mDownloadVideoGv = (MyGridView) findViewById(R.id.download_video_gv);
        mNoDownloadTip = (TextView) findViewById(R.id.no_download_tip);
        mSeleceAll = (TextView) findViewById(R.id.selece_all);
        mDeleteBtn = (TextView) findViewById(R.id.delete_btn);
        mDownloadBottom = (LinearLayout) findViewById(R.id.download_bottom);
        mDownloadTitle.setTitle(R.string.download);
        mDownloadTitle.setTitleRightText(R.string.edit);
        mDownloadTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering choose mode: setCanChoose gets true here and false in the other branch,
                // because editing still holds its old value when the adapter is called.
                if (editing) {
                    mDownloadTitle.setTitleRightText(R.string.cancel);
                    mDownloadBottom.setVisibility(View.VISIBLE);
                    //gv设置可以选择的模式，默认是不能选择，根据editing状态来设置状态
                    downloadVideoAdapter.setCanChoose(editing);
                    editing = false;
                } else {
                    mDownloadTitle.setTitleRightText(R.string.edit);
                    mDownloadBottom.setVisibility(View.GONE);
                    downloadVideoAdapter.setCanChoose(editing);
                    editing = true;
                }
            }
        });
        mDownloadTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDeleteBtn.setOnClickListener(this);
        mSeleceAll.setOnClickListener(this);
        handler = new MyHandler(Looper.myLooper());
    }


    private void initData() {
        //设置适配器
        downloadFiles = FileUtil.getLinkedFiles(Environment.getExternalStorageDirectory() + "/p2p/cloudvideo/");
        LogUtil.e("DownloadActivity==downloadFiles", (downloadFiles == null ? 0 : downloadFiles.size()) + "");
        // A null result and an empty list both take this branch. It hides the edit action and the
        // grid, and leaves any existing adapter as it is.
        if (downloadFiles == null || downloadFiles.size() < 1) {
            mDownloadTitle.setRightTextVisibility(View.GONE);
            mNoDownloadTip.setVisibility(View.VISIBLE);
            mDownloadVideoGv.setVisibility(View.GONE);
            return;
        }
        // The list is sorted newest first both when the adapter is first built and on later
        // reloads before it is handed to setDatas.
        if (downloadVideoAdapter == null) {
            Collections.sort(downloadFiles, new FileComparator());
            mDownloadVideoGv.setVisibility(View.VISIBLE);
            downloadVideoAdapter = new DownloadVideoAdapter(this, downloadFiles);
            downloadVideoAdapter.setChooseStatusListener(this);
            mNoDownloadTip.setVisibility(View.GONE);
            mDownloadTitle.setRightTextVisibility(View.VISIBLE);
            mDownloadVideoGv.setAdapter(downloadVideoAdapter);
        } else {
            Collections.sort(downloadFiles, new FileComparator());
            downloadVideoAdapter.setDatas(downloadFiles);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selece_all:
                // Select-all does nothing until the adapter exists, and the adapter is built only
                // once at least one file has been found.
                if (downloadVideoAdapter == null) {
                    return;
                }
                if (!isSelectAll) {
                    mSeleceAll.setText(R.string.select_null);
                    downloadVideoAdapter.chooseAll();
                } else {
                    mSeleceAll.setText(R.string.select_all);
                    downloadVideoAdapter.removeAllChoose();
                }
                break;
            case R.id.delete_btn:
                // Only chosen files that still exist on disk are taken out of downloadFiles and
                // deleted. The list is rebuilt from disk by initData in any case once the handler
                // message arrives.
                final List<File> chooseList = downloadVideoAdapter.getChoose();
                if (chooseList == null || chooseList.size() == 0) {
                    ToastUtils.ToastMessage(DownLoadActivity.this,getString(R.string.select_videos));
                    return;
                }
                for (File file: chooseList){
                    if (file.exists()){
                        downloadFiles.remove(file);
                        file.delete();
                    }
                }
                showProgressDialog();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The wait grows with the number of chosen files; for example, three
                            // files give 1500 ms. An interrupt only cuts the wait short, and the
                            // message is still sent.
                            Thread.sleep(chooseList.size()*500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Message message = new Message();
                        // MyHandler acts only on this exact code, so both places must keep the
                        // same value.
                        message.what = 20180227;
                        handler.sendMessage(message);

                    }
                }).start();
                break;
            default:
                break;
        }
    }

    @Override
    public void chooseStatus(int currentCount, int allCount) {
        // Equal counts mean every item is chosen, and this also holds when both counts are zero.
        if (currentCount == allCount) {
            mSeleceAll.setText(R.string.select_null);
            isSelectAll = true;
        } else {
            mSeleceAll.setText(R.string.select_all);
            isSelectAll = false;
        }
    }

    /**
     * Runs on the looper given at construction. For the delete message it closes the progress
     * dialog, restores the title text, hides the bottom bar, turns choose mode off in the adapter
     * and reloads the files.
     */
    class MyHandler extends Handler {

        private MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 20180227){
                dismissProgressDialog();
                mDownloadTitle.setTitleRightText(R.string.edit);
                mDownloadBottom.setVisibility(View.GONE);
                // Resets the toggle so that the next title click enters choose mode again.
                editing = true;
                downloadVideoAdapter.setCanChoose(false);
                initData();
            }
        }
    }

    /**
     * Orders files by last-modified time, newest first. With file1 at 100 and file2 at 200,
     * Long.compare(200, 100) is positive, so file2 sorts ahead of file1.
     */
    class FileComparator implements Comparator<File> {

        @Override
        public int compare(File file1, File file2) {
            return Long.compare(file2.lastModified(), file1.lastModified());
        }
    }
}
