/*
 * Plays one remote stream whose address arrives as the "play_url" string extra. The start helper
 * launches the activity with that extra, and onCreate sets up the FrameLayoutScreenView with a
 * single screen before play() gives it content. play() wraps the address in an EqupInfo inside a
 * one-element ChooseItem list for the view to play. Of the listener callbacks, only a click on the
 * add view does anything: it reconnects. onDestroy closes the screens and turns preview off.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.ChooseItem;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.player.FrameLayoutScreenView;

import java.util.ArrayList;
import java.util.List;

public class RemotePlayerActivity extends BaseActivity implements FrameLayoutScreenView.ChooseScreenChangedListener {
    private FrameLayoutScreenView scview;

    /**
     * A null or empty address returns without launching, so this helper only starts the activity
     * with a non-empty "play_url" extra.
     */
    public static void start(Context context,String remote){
        if(TextUtils.isEmpty(remote))return;
        Intent intent=new Intent(context,RemotePlayerActivity.class);
        intent.putExtra("play_url",remote);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_player);
        scview = findViewById(R.id.player);
        scview.closeAll();
        scview.setChooseScreenChangedListener(this);
        scview.setAddImgResourceType(3);
        scview.setNativeHandler();
        scview.setShowNoSupportToast(false);
        scview.setPreView(true);
        // All view settings are applied before play() hands the view its content, and the screen
        // count is set to 1 first.
        scview.switchScreen(1);
        play();
    }

    private void play(){
        Intent intent=getIntent();
        // The extra is checked again because the activity can be started by intents other than
        // start(); if it is missing or empty, the view is left without content.
        if(intent==null||!intent.hasExtra("play_url")){
            return;
        }
        String remote=intent.getStringExtra("play_url");
        if(TextUtils.isEmpty(remote))return;
        // The remote string becomes the connect server of an EqupInfo flagged as direct and remote
        // play, and the ChooseItem carrying it is flagged direct as well.
        EqupInfo info=new EqupInfo();
        info.setEqupId("9770924838170");
        info.setDeviceConnectServer(remote);
        info.setDirect(true);
        info.setRemotePlay(true);
        ChooseItem item=new ChooseItem();
        item.setInfo(info);
        item.setDirect(true);
        List<ChooseItem>list=new ArrayList<>();
        list.add(item);
        scview.setContentDataAndPlay(list);
    }



    @Override
    public void action(Intent intent) {

    }

    @Override
    public void chooseScreenChanged(int position) {

    }

    @Override
    public void clickAddView(Intent intent, int position) {
        // The intent and position are ignored; tapping the add view just reconnects the current
        // screen.
        scview.reConnect();
    }

    @Override
    public void screenNumberChanged(int screenNumber) {

    }

    @Override
    public void page(int page, int total) {

    }

    @Override
    public void reConnectStatus(boolean connected) {

    }

    @Override
    public void playFaild() {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the screens and clearing preview mode undoes what onCreate turned on.
        scview.closeAllScreen();
        scview.setShowNoSupportToast(false);
        scview.setPreView(false);
    }
}
