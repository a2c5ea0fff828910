/*
 * Binds a list of cloud recordings to rows that show the device id and the formatted creation
 * time. Tapping a row opens the playback screen for that recording. Tapping the download icon
 * fetches the video into the p2p/cloudvideo folder, unless a file with the same name is already
 * there. One popup, created lazily on the first download and then reused, shows progress and
 * offers cancellation. The fileName field holds the most recently requested name, and
 * deleteVideoFile cancels that name. Download callbacks reach the views through runOnUiThread, so
 * context must be an Activity.
 */
package com.xc.hdscreen.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xc.hdscreen.bean.CloudVideoBean;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.CloudVideoPlayActivity;
import com.xc.hdscreen.ui.dialog.DownLoadPopupWindow;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.DownloadUtil;
import com.xc.hdscreen.utils.FileUtil;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.List;

public class CloudVideoAdapter extends BaseAdapter{
    private Context context;
    private List<CloudVideoBean> datas;
    /**
     * Anchor view; the download popup is shown centered against it.
     */
    private TitleView mTitleView;

    /**
     * Name of the last file requested for download, built from the device id, '#', the create time
     * and '.mp4'. Each new download tap overwrites it, and deleteVideoFile reads it.
     */
    private String fileName;

    /**
     * Shared by every row and null until the first download that is not already on disk.
     */
    public DownLoadPopupWindow mDownLoadPopupWindow;

    public CloudVideoAdapter(Context context, List<CloudVideoBean> datas,TitleView titleView) {
        this.context = context;
        this.datas = datas;
        this.mTitleView = titleView;
        LogUtil.e("CloudVideoAdapter==datas", String.valueOf(datas));
    }

    /**
     * Cancels the transfer registered under the current fileName and hides the popup, so a
     * download tap must have created the popup before this is called.
     */
    public void deleteVideoFile(){
        DownloadUtil.initDownloadUtil().cancelDownloadFile(fileName);
        mDownLoadPopupWindow.dismiss();
    }

    @Override
    public int getCount() {
        if (datas==null){
            return 0;
        }
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the bean at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Child views are looked up only when a row is first inflated; recycled rows reuse the
        // holder stored as the root view's tag.
        if (convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.item_cloud_video,null);
            viewHolder=new ViewHolder();
            viewHolder.videoItem=(LinearLayout) convertView.findViewById(R.id.video_item);
            viewHolder.videoBg=(ImageView) convertView.findViewById(R.id.video_bg);
            viewHolder.videoPlay=(ImageView) convertView.findViewById(R.id.play_bt);
            viewHolder.deviceId=(TextView) convertView.findViewById(R.id.device_id);
            viewHolder.videoTime=(TextView) convertView.findViewById(R.id.video_time);
            viewHolder.downloadVideo=(ImageView) convertView.findViewById(R.id.download_video_img);
            convertView.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder) convertView.getTag();
        }
        // The click listeners read the position from these tags at click time, so a recycled row
        // must have them rewritten on each bind.
        viewHolder.videoBg.setTag(position);
        viewHolder.videoItem.setTag(position);
        viewHolder.downloadVideo.setTag(position);
        viewHolder.deviceId.setText(datas.get(position).getDevice_id());
        LogUtil.e("CloudVideoAdapter===getCreateTime",datas.get(position).getCreate_time());
        LogUtil.e("CloudVideoAdapter===getCreate_time",FileUtil.timedate(datas.get(position).getCreate_time()));
        // The same timedate text is used as the popup title when this row is downloaded.
        viewHolder.videoTime.setText(FileUtil.timedate(datas.get(position).getCreate_time()));
        // A row tap hands the bean at the tagged position to the playback activity.
        viewHolder.videoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position=(Integer)v.getTag();
                EqupInfo information = new EqupInfo();
                information.setEqupId(datas.get(position).getDevice_id());
                LogUtil.e("holderdeviceImggetPath==datas.get(p)","" +
                        datas.get(position).getVideo_url());
                information.setDeviceConnectServer(datas.get(position).getVideo_url());
                information.setDirect(true);
                information.setRemotePlay(true);
                CloudVideoPlayActivity.startCouldVideoPlayActivity(context, datas.get(position));
            }
        });


        viewHolder.downloadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Block repeated taps until the download request has been handled
                viewHolder.downloadVideo.setEnabled(false);
                int position = (Integer) v.getTag();
                final String url = datas.get(position).getVideo_url();
                // With no URL there is nothing to fetch, so the icon is re-enabled and the tap
                // ends.
                if (TextUtils.isEmpty(url)){
                    viewHolder.downloadVideo.setEnabled(true);
                    return;
                }
                // For example, device id D1 and create time 100 give the name D1#100.mp4, which is
                // also the key used for the existence check and for cancelling.
                fileName = datas.get(position).getDevice_id()+"#"+datas.get(position).getCreate_time()+".mp4";
                // If a file with this name already exists in the download folder, a toast is shown
                // and the icon re-enabled instead of downloading again.
                if (FileUtil.checkLinkedFiles(Environment.getExternalStorageDirectory() +"/p2p/cloudvideo/", fileName)) {
                    ToastUtils.ToastMessage(context,context.getString(R.string.video_was_downloaded));
                    viewHolder.downloadVideo.setEnabled(true);
                }else {
                    // Created once on first need and reused for every later download; the cast
                    // requires context to be an Activity.
                    if (mDownLoadPopupWindow==null){
                        mDownLoadPopupWindow= new DownLoadPopupWindow((Activity)context);
                    }
                    mDownLoadPopupWindow.setfileTitle(FileUtil.timedate(datas.get(position).getCreate_time()));
                    // Cancel re-enables this row's icon, then calls deleteVideoFile, which uses
                    // whatever fileName holds at that moment.
                    mDownLoadPopupWindow.setCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewHolder.downloadVideo.setEnabled(true);
                            deleteVideoFile();
                        }
                    });
                    // Each callback below makes its view updates through runOnUiThread on the
                    // hosting Activity.
                    DownloadUtil.initDownloadUtil().download(url,fileName,"/p2p/cloudvideo/",new DownloadUtil.OnDownloadListener() {
                        @Override
                        public void onDownloadSuccess() {
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    viewHolder.downloadVideo.setEnabled(true);
                                    mDownLoadPopupWindow.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onDownloading(final int progress,final long sum,final long total) {
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Progress is ignored once the Activity is finishing, so the
                                    // popup is not shown on a closing window.
                                    if (((Activity)context).isFinishing()) {
                                        return;
                                    }
                                    // The icon becomes tappable again as soon as progress arrives,
                                    // while the transfer continues.
                                    viewHolder.downloadVideo.setEnabled(true);
                                    if (mDownLoadPopupWindow!=null){
                                        // The popup first appears on the first progress callback,
                                        // not when the download is requested.
                                        if (!mDownLoadPopupWindow.isShowing()){
                                            mDownLoadPopupWindow.showAtLocation(mTitleView,Gravity.CENTER,0,0);
                                        }
                                    }
                                    mDownLoadPopupWindow.setProgressBar(progress);
                                    // sum and total are byte counts, turned into readable sizes
                                    // such as "1.50 MB" for the popup's length text.
                                    String now = Formatter.formatFileSize(context, sum);
                                    String all = Formatter.formatFileSize(context, total);
                                    mDownLoadPopupWindow.setfileLengthText(now, all);

                                }
                            });
                        }

                        @Override
                        public void onDownloadFailed(final boolean showToast) {
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    viewHolder.downloadVideo.setEnabled(true);
                                    // Only when showToast is set is the error shown and the
                                    // transfer cancelled by its url; the popup is dismissed in
                                    // either case.
                                    if (showToast) {
                                        Toast.makeText(context, context.getString(R.string.system_error), Toast.LENGTH_SHORT).show();
                                        DownloadUtil.initDownloadUtil().cancelDownloadFile(url);
                                    }
                                    mDownLoadPopupWindow.dismiss();
                                }
                            });
                        }
                    });
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the child views found once per inflated row, kept as that row's tag.
     */
    class ViewHolder {
        LinearLayout videoItem;
        ImageView videoBg;
        ImageView videoPlay;
        TextView deviceId;
        TextView videoTime;
        ImageView downloadVideo;

    }

}
