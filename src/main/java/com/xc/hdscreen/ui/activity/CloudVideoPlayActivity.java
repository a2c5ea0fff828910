/*
 * Plays one cloud video, passed as a serialized CloudVideoBean extra, in a VideoView with a
 * MediaController, and lets the user download it into /p2p/cloudvideo/ on external storage. The
 * static starter puts the bean into the intent, and onCreate finishes at once when the bean is
 * absent. The title's right button starts a DownloadUtil download whose callbacks update a
 * DownLoadPopupWindow on the UI thread. Cancelling that popup, or pressing back while it shows,
 * cancels the download. When playback ends the screen closes unless the popup is showing, and
 * orientation changes resize the video area.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.CloudVideoBean;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.dialog.DownLoadPopupWindow;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.DensityUtils;
import com.xc.hdscreen.utils.DownloadUtil;
import com.xc.hdscreen.utils.FileUtil;
import com.xc.hdscreen.utils.ToastUtils;

public class CloudVideoPlayActivity extends BaseActivity implements MediaPlayer.OnPreparedListener {
    /**
     * Set only when a download starts. deleteVideoFile cancels the download by this name.
     */
    private String fileName;
    private CloudVideoBean mCouldVideoBean;
    private VideoView videoView;
    private RelativeLayout videoRl;
    /**
     * Created on the first download tap and reused after that. Whether it is showing decides what
     * back and end of playback do.
     */
    private DownLoadPopupWindow mDownLoadPopupWindow;
    private Context context;

    public static void startCouldVideoPlayActivity(Context mcontext, CloudVideoBean mCouldVideoBean) {
        // A null context silently starts nothing.
        if (mcontext == null) {
            return;
        }
        Intent mIntent = new Intent(mcontext, CloudVideoPlayActivity.class);
        // The bean travels as a Serializable extra and is read back in onCreate.
        mIntent.putExtra("cloudVideoBean", mCouldVideoBean);
        mcontext.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_could_video_play);
        this.context = this;
        Intent mIntent = getIntent();
        if (mIntent != null && mIntent.hasExtra("cloudVideoBean")) {
            mCouldVideoBean = (CloudVideoBean) mIntent.getSerializableExtra("cloudVideoBean");
        }
        if (mCouldVideoBean == null) {
            finish();
            return;
        }
        // initView must come before initData, which uses videoView.
        initView();
        initData();
    }

    private void initView() {
        TitleView mCloudTitle = (TitleView) findViewById(R.id.mp4_play_title);
        mCloudTitle.setTitle(mCouldVideoBean.getDevice_id());
        mCloudTitle.setRightImg(R.drawable.download);
        videoView = (VideoView) findViewById(R.id.videoView);
        videoRl = (RelativeLayout) findViewById(R.id.video_rl);

        mCloudTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 下载；存放于/p2p/cloudvideo/xxx.mp4
        mCloudTitle.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String url = mCouldVideoBean.getVideo_url();
                // With no url there is nothing to download, so the tap is ignored.
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                // Joins the device id and create time. For example, device id D1 and time T give
                // "D1#T.mp4". The same name is used for the existence check and for cancelling.
                fileName = mCouldVideoBean.getDevice_id() + "#" + mCouldVideoBean.getCreate_time() + ".mp4";
                // A file already present under this name is not downloaded again.
                if (FileUtil.checkLinkedFiles(Environment.getExternalStorageDirectory() + "/p2p/cloudvideo/", fileName)) {
                    ToastUtils.ToastMessage(context, context.getString(R.string.video_was_downloaded));
                    return;
                }

                if (mDownLoadPopupWindow == null) {
                    mDownLoadPopupWindow = new DownLoadPopupWindow(CloudVideoPlayActivity.this);
                }
                // Shows the create time, formatted by FileUtil.timedate, as the popup's title.
                mDownLoadPopupWindow.setfileTitle(FileUtil.timedate(mCouldVideoBean.getCreate_time()));//设置文件名字
                mDownLoadPopupWindow.setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteVideoFile();
                    }
                });

                // 下载；
                DownloadUtil.initDownloadUtil().download(url, fileName, "/p2p/cloudvideo/", new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess() {
                        // Every callback moves to the UI thread before it touches the popup.
                        CloudVideoPlayActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDownLoadPopupWindow.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onDownloading(final int progress, final long sum, final long total) {
                        CloudVideoPlayActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // UI work is skipped once the screen is closing.
                                if (CloudVideoPlayActivity.this.isFinishing()) {
                                    return;
                                }
                                if (mDownLoadPopupWindow != null && !mDownLoadPopupWindow.isShowing()) {
                                    mDownLoadPopupWindow.showAtLocation(videoView, Gravity.CENTER, 0, 0);
                                }
                                mDownLoadPopupWindow.setProgressBar(progress);
                                String aa, bb; // 已下载和和包总大小
                                aa = Formatter.formatFileSize(context, sum);
                                bb = Formatter.formatFileSize(context, total);
                                mDownLoadPopupWindow.setfileLengthText(aa, bb);
                            }
                        });
                    }

                    @Override
                    public void onDownloadFailed(final boolean toast) {
                        CloudVideoPlayActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The partial download is cancelled by url only when toast is
                                // true; the popup closes either way.
                                if (toast) {
                                    Toast.makeText(context, context.getString(R.string.system_error), Toast.LENGTH_SHORT).show();
                                    //如果下载失败删除视频文件
                                    DownloadUtil.initDownloadUtil().cancelDownloadFile(url);
                                }
                                mDownLoadPopupWindow.dismiss();
                            }
                        });
                    }
                });
            }
        });
    }

    private void deleteVideoFile() {
        // Only reached while the popup exists, and the popup is created after fileName is set, so
        // both are ready here.
        DownloadUtil.initDownloadUtil().cancelDownloadFile(fileName);
        mDownLoadPopupWindow.dismiss();
    }

    private void initData() {
        // The progress dialog stays up until onPrepared or the error listener dismisses it.
        showProgressDialog();
        Uri uri = Uri.parse(mCouldVideoBean.getVideo_url());
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                dismissProgressDialog();
                // Returning false leaves the VideoView's default error handling in place.
                return false;
            }
        });
        videoView.setVideoURI(uri);
        videoView.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the video area fills the screen and the window goes full screen. In
        // portrait the area is 240dp tall and the not-full-screen flag is restored.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setVideoScreenSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow()
                    .clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            setVideoScreenSize(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 240));
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        dismissProgressDialog();
    }

    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Closes the screen when playback ends, but leaves it open while the download popup is
            // showing.
            if (mDownLoadPopupWindow != null && mDownLoadPopupWindow.isShowing()) {
                // 正在下载时不关闭界面
            } else {
                CloudVideoPlayActivity.this.finish();
            }

        }
    }

    private void setVideoScreenSize(int width, int height) {
        // The same size is applied to the video view and to its container so that the two resize
        // together.
        ViewGroup.LayoutParams mVideoLayoutParams = videoView.getLayoutParams();
        mVideoLayoutParams.width = width;
        mVideoLayoutParams.height = height;
        videoView.setLayoutParams(mVideoLayoutParams);

        ViewGroup.LayoutParams mVideoRLParams = videoRl.getLayoutParams();
        mVideoRLParams.width = width;
        mVideoRLParams.height = height;
        videoRl.setLayoutParams(mVideoRLParams);
    }

    @Override
    public void onBackPressed() {
        // While the download popup shows, back cancels the download instead of leaving the screen.
        if (mDownLoadPopupWindow != null && mDownLoadPopupWindow.isShowing()) {
            deleteVideoFile();
        } else {
            super.onBackPressed();
        }
    }
}
