/*
 * Shows a grid of photos and video thumbnails, each with a name and time, and lets a parent
 * AlbumListAdapter track which items are chosen. Items whose file name starts with "thum" are
 * treated as videos: they get a play icon, setAeeaylist leaves them out of the image browser, and
 * playVideo maps them to an .mp4 file on external storage. In choose mode, chosen items get a
 * color tint and a select mark; outside it, every cell is drawn plain.
 */
package com.xc.hdscreen.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.bean.GridItem;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    private Context context;
    /**
     * Reused by setAeeaylist, which clears and refills it before each browse.
     */
    ArrayList<String> images = new ArrayList<>();
    private List<GridItem> list;
    private boolean canChoose = false;
    /**
     * Owns the chosen set, which getView reads whenever canChoose is on.
     */
    private AlbumListAdapter parentAdapter;



    /**
     * Logs list.size(), so gridList must not be null here.
     */
    public ImageGridAdapter(Context c, List<GridItem> gridList, AlbumListAdapter parentAdapter1) {
        context = c;
        list = gridList;
        LogUtil.e("ImageGridAdapter===list",String.valueOf(list.size()));
        parentAdapter = parentAdapter1;
    }

    public void setData(List<GridItem> gridList) {
        this.list = gridList;
        notifyDataSetChanged();
    }

    /**
     * Only stores the flag; cells pick up the change on their next getView.
     */
    public void setCanChoose(boolean choose){
        canChoose = choose;
    }

    /**
     * Flips the item at position in the parent's chosen set. Does nothing outside choose mode.
     */
    public void clickAction(int position){
        if (!canChoose){
            return;
        }
        if (parentAdapter != null){
            if (parentAdapter.isChoose(list.get(position))){
                parentAdapter.removeChoose(list.get(position));
            }else {
                parentAdapter.addChoose(list.get(position));
            }

        }
    }



    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    public boolean isEnabled(int position) {
            return true;
    }

    //选择是大图的时候
    public void setAeeaylist(int position) {
        // Builds the browse list from non-video paths and opens it at position minus the videos
        // that come before it, so the index still points at the tapped image. For example, paths
        // a.jpg, thum_b.jpeg and c.jpg with position 2 give images [a.jpg, c.jpg] and index 1,
        // which is c.jpg.
        LogUtil.e("large=picture==");
        images.clear();
        int temp = 0;
        for (int i = 0; i < list.size(); i++) {

            // The file name is the text after the last slash, or the whole path if there is no
            // slash.
            String imgame = list.get(i).getPath().substring(list.get(i).getPath().lastIndexOf("/") + 1, list.get(i).getPath().length());
            if (!imgame.startsWith("thum")){
                images.add(list.get(i).getPath());
            }else {
                if (i<position){
                    temp = temp+1;
                }
            }

        }
        // The context is cast to Activity, so browsing needs the adapter to have been built with
        // an Activity.
        Action.startImageBrowseActivity((Activity) context, images, position - temp);
    }

    // 播放视频
    public void playVideo(int position) {
        // Derives the video path from the thumbnail name by taking the text before ".jpeg" and
        // adding ".mp4" under p2p/video on external storage. For example, thum_x.jpeg maps to
        // .../p2p/video/thum_x.mp4.
        String path = list.get(position).getPath();
        String str = path.substring(path.lastIndexOf("/") + 1, path.length());
        String a = str.split(".jpeg")[0];
        String filepath = Environment.getExternalStorageDirectory().getPath() + "/p2p/video/" + a+".mp4";
        LogUtil.e("ImageActivity",filepath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(new File(filepath));
        intent.setDataAndType(uri, "video/mp4");
        // NEW_TASK lets the viewer start even when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_image_and_video, null);
            viewHolder.gridImage = (ImageView) convertView.findViewById(R.id.grid_image);
            viewHolder.playImg = (ImageView) convertView.findViewById(R.id.play_img);
            viewHolder.selectImg = (ImageView) convertView.findViewById(R.id.select_img);
            viewHolder.imageName = (TextView) convertView.findViewById(R.id.image_name);
            viewHolder.mediaTime = (TextView) convertView.findViewById(R.id.media_time);
            viewHolder.videoLl = (LinearLayout) convertView.findViewById(R.id.video_ll);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String path = list.get(position).getPath();
        // Uses the same file-name rule as setAeeaylist to decide whether the play icon shows.
        String getname = list.get(position).getPath().substring(list.get(position).getPath()
                .lastIndexOf("/") + 1, list.get(position).getPath().length());
        LogUtil.e("getname=======", getname);
        if (getname.startsWith("thum")) {//如果是视频
            viewHolder.playImg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.playImg.setVisibility(View.GONE);
        }
        viewHolder.imageName.setText(list.get(position).getdName());
        viewHolder.mediaTime.setText(list.get(position).getDetailTime());

        LogUtil.e("pathpathpath",path);
        // asBitmap decodes a single still image, so animated files show as one frame in the grid.
        Glide.with(context).load(path).asBitmap().into(viewHolder.gridImage);


        // The tint and select mark are cleared in the other branch, so recycled cells do not keep
        // an earlier item's selection.
        if (canChoose && parentAdapter.isChoose(list.get(position))){
            viewHolder.gridImage.setColorFilter(context.getResources().getColor(R.color.group_selector));
            viewHolder.selectImg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectImg.setVisibility(View.GONE);
            viewHolder.gridImage.clearColorFilter();
        }


        return convertView;
    }

    /**
     * videoLl is looked up but not set here.
     */
    class ViewHolder {
        ImageView gridImage;
        ImageView playImg;
        ImageView selectImg;
        TextView imageName;
        TextView mediaTime;
        LinearLayout videoLl;
    }
}
