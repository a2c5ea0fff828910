/*
 * Shows downloaded cloud-album video files in a list, each row with a thumbnail, a title and a
 * time. A tap either plays the file or, in choose mode, toggles it into a selection. Each bind in
 * getView parses the file name, starts a background frame grab for the thumbnail, and wires a
 * click handler that reads the row position from a view tag. chooseAll, removeAllChoose,
 * setCanChoose and the click handler all change the same selection list, and each change is
 * reported to the ChooseStatusListener as selected and total counts.
 */
package com.xc.hdscreen.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.utils.FileUtil;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ThreadPoolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * 云相册下载视频
 * */
public class DownloadVideoAdapter extends BaseAdapter {

    /**
     * Must be an Activity, because thumbnail results are posted back through
     * Activity.runOnUiThread after a cast.
     */
    private Context mContext;
    private boolean mCanChoose;
    /**
     * Files currently selected. Membership uses File.equals, so two File objects with the same
     * path count as one entry.
     */
    private List<File> mChooseList;

    private List<File> dataFiles;
    private ChooseStatusListener listener;
    private MediaMetadataRetriever mmr;

    public DownloadVideoAdapter(Context context, List<File> files) {
        this.mCanChoose = false;
        this.mChooseList = new ArrayList();
        this.mContext = context;
        this.dataFiles = files;
    }

    public void setChooseStatusListener(ChooseStatusListener listener) {
        this.listener = listener;
    }

    /**
     * Leaving choose mode also empties the selection and redraws through removeAllChoose. Entering
     * it does not redraw by itself, so rows pick up the mode on their next bind.
     */
    public void setCanChoose(boolean bl) {
        this.mCanChoose = bl;
        if (!this.mCanChoose) {
            this.removeAllChoose();
        }
    }

    public void setDatas(List<File> mlist) {
        this.dataFiles = mlist;
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the selection with every current file, so calling it twice does not duplicate
     * entries.
     */
    public void chooseAll() {
        this.mChooseList.clear();
        this.mChooseList.addAll(this.dataFiles);
        this.dateChanged();
    }

    /**
     * Redraws the rows and reports the selected and total counts to the listener, if one is set.
     */
    private void dateChanged() {
        this.notifyDataSetChanged();
        if (this.listener != null) {
            this.listener.chooseStatus(this.mChooseList.size(), this.dataFiles.size());
        }
    }

    /**
     * Returns the live selection list, not a copy, so a caller's changes affect which rows show as
     * selected.
     */
    public List<File> getChoose() {
        return this.mChooseList;
    }

    public void removeAllChoose() {
        this.mChooseList.clear();
        this.dateChanged();
    }

    /**
     * Builds the path from the external storage directory, /p2p/cloudvideo and the file's name
     * only, so it opens the listed file only when that file lives in that folder.
     * FLAG_ACTIVITY_NEW_TASK lets startActivity run from a non-Activity context.
     */
    public void playVideo(int position) {
        String mRecentParh = dataFiles.get(position).getName();
        String mRecentFrom = Environment.getExternalStorageDirectory().getPath() + "/p2p/cloudvideo";
        mRecentFrom = mRecentFrom + File.separator + mRecentParh;
        LogUtil.e("ImageActivity", mRecentFrom);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(mRecentFrom);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "video/mp4");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private boolean isChoosed(File file) {
        return this.mChooseList.contains(file);
    }

    @Override
    public int getCount() {
        // A null data list gives zero rows instead of failing.
        return this.dataFiles == null ? 0 : this.dataFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return this.dataFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_image_and_video, null);
            holder.filevideoLl = (LinearLayout) convertView.findViewById(R.id.video_ll);
            holder.fileImage = (ImageView) convertView.findViewById(R.id.grid_image);
            holder.filePlay = (ImageView) convertView.findViewById(R.id.play_img);
            holder.fileSelectImg = (ImageView) convertView.findViewById(R.id.select_img);
            holder.fileName = (TextView) convertView.findViewById(R.id.image_name);
            holder.fileTime = (TextView) convertView.findViewById(R.id.media_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.filevideoLl.setTag(position);
        holder.filePlay.setVisibility(View.VISIBLE);
        // Every file name must contain '#'. The part before it is the title, and the part between
        // it and the first '.' goes to FileUtil.timedate. For cam#123.mp4 the title is cam and 123
        // is passed on. A name without '#' makes the [1] index throw.
        holder.fileName.setText(dataFiles.get(position).getName().split("#")[0]);
        holder.fileTime.setText(FileUtil.timedate(dataFiles.get(position).getName().split("#")[1].split("[.]")[0]));

        // Extract the first frame as thumbnail off the UI thread
        final ViewHolder finalViewHolder = holder;
        final String path = dataFiles.get(position).getPath();
        // Tagging the image with this row's path lets the later UI callback tell whether the
        // recycled view still belongs to this file.
        holder.fileImage.setTag(path);
        // Each bind submits a new frame-grab task, even for a row shown before, since no thumbnail
        // is cached.
        ThreadPoolUtils.newCachedThreadPool(5).execute(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                final Bitmap bmp;
                try {
                    mmr.setDataSource(path);
                    // Time 0 with OPTION_CLOSEST_SYNC returns the sync frame nearest the start
                    // rather than decoding an exact frame.
                    bmp = mmr.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                } finally {
                    // Release runs in finally so the retriever is freed even when setDataSource or
                    // the grab throws.
                    try {
                        mmr.release();
                    } catch (Exception e) {
                        LogUtil.e("DownloadVideoAdapter", String.valueOf(e));
                    }
                }
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result if the view was rebound to another path in the
                        // meantime, so a slow grab cannot paint the wrong thumbnail.
                        if (path.equals(finalViewHolder.fileImage.getTag())) {
                            finalViewHolder.fileImage.setImageBitmap(bmp);
                        }
                    }
                });
            }
        });

        // Both branches set the filter and the check mark, because a recycled row otherwise keeps
        // the previous file's selection look.
        if (this.mCanChoose && this.isChoosed(dataFiles.get(position))) {
            holder.fileImage.setColorFilter(mContext.getResources().getColor(R.color.group_selector));
            holder.fileSelectImg.setVisibility(View.VISIBLE);
        } else {
            holder.fileSelectImg.setVisibility(View.GONE);
            holder.fileImage.clearColorFilter();
        }

        holder.filevideoLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = (int) v.getTag();
                // In choose mode a tap toggles the file, reports the counts and redraws the list.
                // Otherwise the tap plays the file at the tagged position.
                if (mCanChoose) {
                    if (isChoosed(dataFiles.get(p))) {
                        mChooseList.remove(dataFiles.get(p));
                    } else {
                        mChooseList.add(dataFiles.get(p));
                    }
                    LogUtil.e("mChooseList", mChooseList.size() + "====" + dataFiles.size());
                    if (listener != null) {
                        listener.chooseStatus(mChooseList.size(), dataFiles.size());
                    }
                    notifyDataSetChanged();
                } else {
                    playVideo(p);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        LinearLayout filevideoLl;
        ImageView fileImage;
        ImageView filePlay;
        ImageView fileSelectImg;
        TextView fileName;
        TextView fileTime;
    }

    /**
     * Receives the selected count and the total file count after each selection change.
     */
    public interface ChooseStatusListener {
        void chooseStatus(int selectSize, int allSize);
    }

}
