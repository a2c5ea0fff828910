package com.xc.hdscreen.ui.player;

import com.xc.hdscreen.view.GLPlayView;

import java.util.Map;

/**
 * 播放器接口: the player windows of one screen view, keyed by screen id.
 */
public interface IPlayer {

	/** 创建播放器 */
	void createPlayer(PlayerConfig config, int screenId);

	Map<Integer, GLPlayView> getViews();

	GLPlayView getPlayerView(int screenId);

	PlayerConfig getConfig(int screenId);

	/** 修改窗口参数 */
	void changScreenParams(int screenId, PlayerConfig config);

	/** 截图 */
	boolean takePhoto(int screenId);

	/** 开始录像 */
	boolean startRecord(int screenId);

	/** 停止录像 */
	boolean stopRecord(int screenId);

	void closePlayer(int screenId);

	void closeAll();

	/** 重连 */
	void reConnection(int screenId);

	boolean isRecording(int screenId);

	/** 打开声音 */
	boolean openVoice(int screenId);

	boolean closeVoice(int screenId);

	/** 缩放 */
	void scale(int screenId, int type, int operate);

	void clear();
}
