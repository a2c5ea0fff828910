/*
 * Full-screen pager over the image paths given in the images extra, starting at the position
 * extra, with an n/total hint and a delete button. A position of -2 hides both the hint and the
 * delete button. Delete removes the current image's .jpeg, its matching .mp4 and .h264 files and
 * its DAO record. A delayed message 2019 then drops the path from images and rebuilds the pager,
 * or finishes the screen when no image is left.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.db.DAO;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.adapter.ViewPageAdapter;
import com.xc.hdscreen.ui.views.ViewPagerFixed;
import com.xc.hdscreen.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageBrowseActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ViewPagerFixed viewPager;
    private ViewPageAdapter adapter;
    private List<String> images;
    /**
     * Index of the page shown; onPageSelected and notifyData keep it current, and the delete
     * button uses it to pick the image to remove.
     */
    private int position;
    private TextView hint;
    /**
     * Holds at most one path, the one being deleted; it is cleared before each delete and when
     * message 2019 is handled.
     */
    private List<String> selected = new ArrayList<String>();
    private MyHandler handler;
    private DAO dao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browse);
        initView();
    }

    private void initView() {
        dao = new DAO(this);
        handler = new MyHandler(Looper.myLooper());
        viewPager = (ViewPagerFixed) findViewById(R.id.viewPager);
        hint = (TextView) findViewById(R.id.hint);
        Intent intent = getIntent();
        images = intent.getStringArrayListExtra("images");
        position = intent.getIntExtra("position", 0);
        if (position == -2) {
            hint.setVisibility(View.INVISIBLE);
            findViewById(R.id.delete).setVisibility(View.INVISIBLE);
        } else {
            hint.setVisibility(View.VISIBLE);
            findViewById(R.id.delete).setVisibility(View.VISIBLE);
        }
        setImageBrowse(images, position);
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e("delete_picture===", String.valueOf(position));
                if (images == null || images.isEmpty()) return;
                selected.clear();
                // With a single image, index 0 is used whatever position holds.
                if (images.size() != 1) {
                    selected.add(images.get(position));
                } else {
                    selected.add(images.get(0));
                }
                deleteImage();
            }
        });
    }

    public void setImageBrowse(List<String> images, int position) {
        // Works only once: later refreshes go through notifyData, which replaces the adapter
        // unconditionally. A null or empty list leaves the pager without an adapter.
        if (adapter != null) return;
        if (images == null || images.size() == 0) return;
        adapter = new ViewPageAdapter(this, images);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(this);
        // The hint is one-based; for example, position 0 of 5 reads 1/5.
        hint.setText(position + 1 + "/" + images.size());
    }

    /**
     * Builds a new adapter over the shortened list, jumps to the given page and refreshes the
     * hint.
     */
    public void notifyData(List<String> images, int position) {
        this.position = position;
        adapter = new ViewPageAdapter(this, images);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(this);
        hint.setText(position + 1 + "/" + images.size());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps position in step with swiping, so delete acts on the visible page.
        this.position = position;
        hint.setText(position + 1 + "/" + images.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    class MyHandler extends Handler {
        private MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2019:
                    // A 2019 message that arrives with nothing selected is ignored.
                    if (selected.isEmpty()) break;
                    selected.clear();
                    if (images.size() == 1) {
                        images.remove(0);
                        finish();
                    } else {
                        // After the current page is removed, the previous page is shown, or page 0
                        // if the first one was deleted. For example, deleting index 3 of 5 leaves
                        // 4 images and shows index 2 as 3/4.
                        images.remove(position);
                        if (images.size() != 0 && position != 0) {
                            notifyData(images, position - 1);
                        } else if (images.size() != 0 && position == 0) {
                            notifyData(images, position);
                        } else {
                            finish();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 删除当前图片及对应的视频
     */
    public void deleteImage() {
        // The base name before .jpeg locates the matching video and h264 files and the DAO record;
        // files that do not exist are skipped.
        String filenames = selected.get(0).substring(selected.get(0).lastIndexOf("/") + 1, selected.get(0).length());
        File file = new File(selected.get(0));
        File file1 = new File(Environment.getExternalStorageDirectory().getPath() + "/p2p/video/" + filenames.split(".jpeg")[0] + ".mp4");
        File file2 = new File(Environment.getExternalStorageDirectory().getPath() + "/p2p/h264/" + filenames.split(".jpeg")[0] + ".h264");

        if (file.exists()) {
            file.delete();
        }
        if (file1.exists()) {
            file1.delete();
        }
        if (file2.exists()) {
            file2.delete();
        }

        dao.deleteImage(selected.get(0).substring(selected.get(0).lastIndexOf("/") + 1, selected.get(0).length()).split(".jpeg")[0]);
        // Waits 50 ms on a worker thread, then posts 2019 so that the list update and the pager
        // rebuild run on the handler's thread.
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
}
