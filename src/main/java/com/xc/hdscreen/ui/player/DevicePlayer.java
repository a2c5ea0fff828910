/*
 * Drives up to sixteen video panes over a native media player. Each pane is keyed by a one-bit
 * screen id, and its position in mScreenList gives a native player id from 1 to 16. Callers
 * register a PlayerConfig per pane (setConfigs or createPlayer); requestPlayer or createPlayer
 * then builds a GLPlayView and queues the native connect work on playerThreadSingPool, keyed by
 * device id plus channel, or by URL for direct streams. Native events come back as Messages to
 * MyHandler, and handleMessagePlayer updates the per-pane arrays isPlayings and voices, the
 * recordings map and the record time caches, then reports to the PlayStatusListener as Intents or
 * to the PlaybackListener as callbacks. Recording, snapshots, audio, talk, PTZ and stream
 * switching mostly check the pane's playing flag first and then queue a JSON command built with
 * JniRequestUtils; init must run before any of them because it creates the pool, the DAO and the
 * native player.
 */
package com.xc.hdscreen.ui.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.MyApplication;
import com.xc.hdscreen.bean.ChangeStreamBean;
import com.xc.hdscreen.bean.ChooseItem;
import com.xc.hdscreen.bean.ImageInfo;
import com.xc.hdscreen.bean.JniResponseBean;
import com.xc.hdscreen.bean.PostCurrTime;
import com.xc.hdscreen.bean.RecordTimeBean;
import com.xc.hdscreen.bean.RecordTotalTimeComprator;
import com.xc.hdscreen.bean.SearchTimeResult;
import com.xc.hdscreen.bean.TVideoFile;
import com.xc.hdscreen.db.DAO;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.utils.FileUtil;
import com.xc.hdscreen.utils.JniRequestUtils;
import com.xc.hdscreen.manage.PlatformManager;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;
import com.xc.hdscreen.view.GLPlayView;
import com.xc.hdscreen.view.GLRenderer;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class DevicePlayer implements IPlayer, SurfaceHolder.Callback {
	private static final String TAG = "DevicePlayer";
	private NativeMediaPlayer mPlayer;
	/**
	 * Last playback position of each pane, keyed by screen id and written by message 4615.
	 * getBackPlayNowTime reads it, and closePlayer removes the entry.
	 */
	private Map<Integer, Calendar> playbackNowRecordTimes = new ConcurrentHashMap<Integer, Calendar>();
	/**
	 * Sorted record segments for the day, keyed by the string device id followed by the channel
	 * number, so device "ABC" on channel 2 gives "ABC2". Filled by message 2759, read by file_end
	 * handling, skipBackplay, getbackplayTime and getCurrEndTime, and dropped by closePlayer.
	 */
	private Map<String,List<RecordTimeBean>> playbackRecordTimes	=	new ConcurrentHashMap<String,List<RecordTimeBean>>();
	/**
	 * Open panes, keyed by screen id. A pane counts as open while it has a view here; createPlayer
	 * refuses a new pane once 16 views exist.
	 */
	private Map<Integer, GLPlayView> playerViews  = new ConcurrentHashMap<Integer, GLPlayView>(16);
	/**
	 * Pane settings, keyed by screen id. A config can outlive its view, for example after a
	 * connect failure removes the view, and reConnection relies on that to rebuild the pane.
	 */
	private Map<Integer, PlayerConfig> configs = new ConcurrentHashMap<Integer, PlayerConfig>(16);
	/**
	 * Base file name of each pane's running recording, keyed by screen id. The presence of a key
	 * is what isRecording reports.
	 */
	private Map<Integer,String> recordings = new ConcurrentHashMap<Integer, String>(16);
	/**
	 * Audio state per native player id minus one: 1 while audio is open, 0 otherwise.
	 */
	private int voices[] = new int[16];
	
	/**
	 * Playback state per native player id minus one: 1 after message 7650, -1 after any failure,
	 * close or reconnect request, and 0 before the pane has ever been used.
	 */
	private int isPlayings[] = new int[16];
	
	/**
	 * Screen id of the pane whose voice talk is open, or -1 when no pane has talk open.
	 */
	private int openTalkDeviceID	=	-1;
	/**
	 * Each tag is a single bit, so callers can combine several panes in one mask for
	 * requestPlayer, savePlayer, closePlayerPosition and changedSomeScreen.
	 */
	public static final int ONE_SCREEN_TAG	= 0x00000001;
	public static final int TWO_SCREEN_TAG	= 0x00000002;
	public static final int THR_SCREEN_TAG	= 0x00000004;
	public static final int FOUR_SCREEN_TAG	= 0x00000008;
	public static final int FIVE_SCREEN_TAG	= 0x00000010;
	public static final int SIX_SCREEN_TAG	= 0x00000020;
	public static final int SEVEN_SCREEN_TAG= 0x00000040;
	public static final int EIGHT_SCREEN_TAG= 0x00000080;
	public static final int NINE_SCREEN_TAG	= 0x00000100;
	public static final int TEN_SCREEN_TAG	= 0x00000200;
	public static final int ELEVEN_SCREEN_TAG = 0x00000400;
	public static final int TWELVE_SCREEN_TAG = 0x00000800;
	public static final int THIRTEEN_SCREEN_TAG = 0x00001000;
	public static final int FOURTEEN_SCREEN_TAG = 0x00002000;
	public static final int FIFTEEN_SCREEN_TAG	= 0x00004000;
	public static final int SIXTEEN_SCREEN_TAG	= 0x00008000;
	// Screen bit flags; the native player id of a screen is its index here plus one
	private static final int[] mScreenList = {
		ONE_SCREEN_TAG, TWO_SCREEN_TAG, THR_SCREEN_TAG, FOUR_SCREEN_TAG, FIVE_SCREEN_TAG, SIX_SCREEN_TAG,SEVEN_SCREEN_TAG, EIGHT_SCREEN_TAG, NINE_SCREEN_TAG, TEN_SCREEN_TAG, ELEVEN_SCREEN_TAG, TWELVE_SCREEN_TAG, THIRTEEN_SCREEN_TAG, 
		FOURTEEN_SCREEN_TAG, FIFTEEN_SCREEN_TAG, SIXTEEN_SCREEN_TAG};
	
	/**
	 * Scroll offset last passed to GLRenderer by changedScreenXY. It is one pair for the whole
	 * player, not one pair per pane, and resetScroll clears it on every close.
	 */
	private int mScrollX = 0, mScrollY = 0;
	private Context ctx;
	/**
	 * When false, message 4616 closes the pane silently, without the open error toast.
	 */
	private boolean isShowNoSupportToast	= true;
	
	private PlayStatusListener	listener;
	private PlaybackListener	playbackListener;
	private PlayerThreadSingPool playerThreadSingPool;
	/**
	 * Set by closeAll and cleared by requestPlayer once it finds a config. While it is set,
	 * reconnect messages are ignored, and 7827 responses are still passed to the pool but get no
	 * further handling.
	 */
	private boolean closeAllStatus = false;

	private DAO dao;
	
	
	/**
	 * Used only by skipBackplay. Seeks run one at a time, in the order requested, off the calling
	 * thread.
	 */
	private ExecutorService executorService = Executors.newSingleThreadExecutor();
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that builds this object. It is passed to the native player and to each GLPlayView; clear and
	 * setPreView(false) set it to null, which is why the posting paths test it first.
	 */
	private Handler	handler = new MyHandler();
	
	/**
	 * nowPlayTime is fed by message 4615, and queryRecordTimeResult by the record list worker
	 * started from message 2759.
	 */
	public static interface PlaybackListener{
		public void nowPlayTime(int screenId,Calendar time);
		public void queryRecordTimeResult(List<TVideoFile> videofiles,int screenId);
	}
	/**
	 * Receives every status Intent built here. The Intents are handed over directly through
	 * action, not broadcast.
	 */
	public static interface PlayStatusListener{
		public void action(Intent intent);
	}
	public void setPlayStatusListener(PlayStatusListener listener)
	{
		this.listener	=	listener;
	}
	public void setPlaybackListener(PlaybackListener playbackListener){
		this.playbackListener	=	playbackListener;
	}
	/**
	 * Must run before any pane is opened: it creates the work pool, the image DAO and a native
	 * player bound to the current handler, and makes sure the h264 and mp4 folders exist.
	 */
	public void init(Context ctx)
	{
		this.ctx	=	ctx;
		playerThreadSingPool	=	new PlayerThreadSingPool();
		dao	= new DAO(ctx);
		mPlayer		=	new NativeMediaPlayer(handler);
		FileUtil.getDir(H264);
		FileUtil.getDir(mp4Path);
	}
	/**
	 * Rebinds the native player to the current handler so that native replies come here again.
	 */
	public void setNativeHandler(){
		mPlayer	=	new NativeMediaPlayer(handler);
	}
	
	/**
	 * With true, a fresh handler and native player are made. With false, both are dropped and
	 * every open pane gets a failure Intent (action 3, result 1), so the UI resets its panes; the
	 * views and configs stay in their maps.
	 */
	public void setPreView(boolean preView)
	{
		if(preView){
			handler	=	new MyHandler();
			mPlayer		=	new NativeMediaPlayer(handler);
		}else{
			handler	=	null;
			mPlayer		=	null;
			Intent intent	= new Intent("longse.screenview.PlayerStatusBroadcastReceiver");
			intent.putExtra("longse.screenview.playerStatusBroadcastReceiverIntentResult", 1);
			intent.putExtra("longse.screenview.playerfaild", 1);
			intent.putExtra("deviceplayeraction", 3);
			// A snapshot fixes the set of panes for the loop. The same Intent object is reused,
			// and only its screen position extra changes between calls.
			Map<Integer,GLPlayView> vs	=	new ConcurrentHashMap<Integer,GLPlayView>(16);
			vs.putAll(playerViews);
			Set<Entry<Integer, GLPlayView>> entrySet = vs.entrySet();
			for (Entry<Integer, GLPlayView> entry : entrySet) {
				intent.putExtra("longse.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition",entry.getKey());
				if(listener != null){
					listener.action(intent);
				}
			}
		}
	}
	
	public void setShowNoSupportToast(boolean b)
	{
		this.isShowNoSupportToast	= b;
	}
	
	/**
	 * Builds a TVideoFile from separate date fields. Months follow Calendar, so 0 is January;
	 * seconds and milliseconds keep the current time's values from getInstance.
	 */
	private TVideoFile addTimeBloack(int startYear, int startMonth, int startDay, int startHour, int startMinute, int endYear, int endMonth, int endDay, int endHour, int endMinute) {
		TVideoFile newTFile		= new TVideoFile();
		Calendar newTFileStart	= Calendar.getInstance();
		newTFileStart.set(Calendar.YEAR, startYear);
		newTFileStart.set(Calendar.MONTH, startMonth);
		newTFileStart.set(Calendar.DAY_OF_MONTH, startDay);
		newTFileStart.set(Calendar.HOUR_OF_DAY, startHour);
		newTFileStart.set(Calendar.MINUTE, startMinute);
		newTFile.startTime	= newTFileStart;
		
		Calendar newTFileEnd	= Calendar.getInstance();
		newTFileEnd.set(Calendar.YEAR, endYear);
		newTFileEnd.set(Calendar.MONTH, endMonth);
		newTFileEnd.set(Calendar.DAY_OF_MONTH, endDay);
		newTFileEnd.set(Calendar.HOUR_OF_DAY, endHour);
		newTFileEnd.set(Calendar.MINUTE, endMinute);
		newTFile.endTime	= newTFileEnd;
		
		return newTFile;
	}
	
	/**
	 * Returns null until a progress message (4615) has arrived for that pane, or after the pane
	 * was closed.
	 */
	public Calendar getBackPlayNowTime(int screenId){
		return playbackNowRecordTimes.get(screenId);
	}
	/**
	 * Passes every message to handleMessagePlayer on the handler's looper thread.
	 */
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handleMessagePlayer(msg);
		}
	}
	// Dispatches the events posted by the native player and by the worker runnables
	private void handleMessagePlayer(Message msg){
		if(msg == null)
		{
			return ;
		}
		LogUtil.debugLog("DevicePlayer##handler msg = "+msg.toString());	
		LogUtil.v(TAG, "msg.what" + msg.what);
		
		int position;
		Intent intent;
		switch (msg.what) {
		// Posted by changScreenParams and changedStream when the native stream exchange returned a
		// negative value.
		case 0:
			Toast.makeText(ctx, R.string.changeStreamFailed, Toast.LENGTH_LONG).show();
			break;
		// Posted after a successful stream exchange, or once live stream info has arrived: arg1 is
		// the screen id and arg2 the stream id. The config's stream is updated here, so until this
		// message the config still holds the old stream.
		case 1: {
			int screenPosition	=	msg.arg1;
			PlayerConfig pc	=	configs.get(screenPosition);
			int streamId	=	msg.arg2;
			if(pc != null) {
				pc.setStream(streamId);
			}
			Bundle bundle	=	new Bundle();
			intent = new Intent("longse.action.PreviewActivity");
			intent.putExtra("longse.screenview.playerStatusBroadcastReceiverIntentResult", 0);
			intent.putExtra("deviceplayeraction", 4);
			intent.putExtra("longse.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition",screenPosition);
			intent.putExtra("longse.frame.screenview.objectkey", bundle);
			intent.putExtra("longse.frame.screenview.streamidkey", streamId);
			if(listener != null){
				listener.action(intent);
			}
			LogUtil.debugLog("DevicePlayer##changedStream changed stream ok send broadcast stream = %d",streamId);
			break;
		}
		// The bean carries a native player id, which is mapped to a screen id through mScreenList;
		// player id 3, for example, gives 0x00000004. The bean itself travels to the listener
		// inside the Bundle.
		case 1922: {
			ChangeStreamBean changebean	=	(ChangeStreamBean) msg.obj;
			if(changebean == null)
			{
				break;
			}
			int streamID2	= mScreenList[changebean.getPlayerId() - 1];
			PlayerConfig playerConfig2	=	configs.get(streamID2);
			int stream		=	changebean.getStreamId();
			Bundle bundle	=	new Bundle();
			bundle.putSerializable("longse.frame.screenview.objectkey", changebean);
			intent = new Intent("longse.action.PreviewActivity");
			intent.putExtra("longse.screenview.playerStatusBroadcastReceiverIntentResult", 0);
			intent.putExtra("deviceplayeraction", 4);
			intent.putExtra("longse.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition",streamID2);
			intent.putExtra("longse.frame.screenview.objectkey", bundle);
			intent.putExtra("longse.frame.screenview.streamidkey", stream);
			if(listener != null){
				listener.action(intent);
			}
			
			break;
		}
		case 1924:
			Toast.makeText(ctx, ctx.getResources().getString(R.string.changeStreamFailed), Toast.LENGTH_LONG).show();
			break;
		// Posted by the error paths of the connect workers and by failed direct connects, with the
		// native player id in obj. The pane is marked failed and its audio flag, recording name
		// and view are dropped, but its config is kept so that reConnection can rebuild it later.
		case 7651: {
			position	=	(Integer) msg.obj;
			System.out.println("CONNFILURE..........................playerId =="+position);
			// Ids outside 1..16 cannot index the state arrays, so they are ignored.
			if(position < 1 || position > 16) {
				break;
			}
			
			isPlayings[position - 1]	=	-1;
			
			voices[position - 1]=0;
			
			int screenId	=	mScreenList[position - 1];
			
			recordings.remove(screenId);
			if(playerViews.get(screenId) != null)
			{
				playerViews.remove(screenId);
			}
			intent = new Intent("longse.screenview.PlayerStatusBroadcastReceiver");
			intent.putExtra("longse.screenview.playerStatusBroadcastReceiverIntentResult", 1);
			intent.putExtra("longse.screenview.playerfaild", 1);
			intent.putExtra("deviceplayeraction", 3);
			intent.putExtra("longse.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition",screenId);
			if(listener != null){
				listener.action(intent);
			}
			break;
		}
		// Unlike 7651, this closes the pane through closePlayer, which sends the native stop
		// command and ends any recording, before clearing the local state and telling the
		// listener.
		case 4616: {
			position	=	(Integer) msg.obj;
			
			isPlayings[position - 1]	=	-1;
			voices[position - 1]	=	0;
			closePlayer(mScreenList[position - 1]);
			int screenId	=	mScreenList[position - 1];
			recordings.remove(screenId);
			
			if(isShowNoSupportToast)
			{
				Toast.makeText(ctx, R.string.open_error, Toast.LENGTH_SHORT).show();
			}
			
			if(playerViews.get(screenId) != null)
			{
				playerViews.remove(screenId);
			}
			intent = new Intent("longse.screenview.PlayerStatusBroadcastReceiver");
			intent.putExtra("longse.screenview.playerStatusBroadcastReceiverIntentResult",1);
			intent.putExtra("deviceplayeraction", 3);
			intent.putExtra("longse.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition",screenId);
			if(listener != null){
				listener.action(intent);
			}
			break;
		}
		// Marks the pane as playing. The listener is told only if the pane still has a view; for a
		// local-network config the login name and password are cached as JSON under the device id.
		case 7650: {
			position	=	(Integer) msg.obj;
			LogUtil.debugLog("DevicePlayer##DECODESUCC success playID = %d",position);
			isPlayings[position - 1]	=	1;
			int screenId	=	mScreenList[position - 1];
			if(playerViews.containsKey(screenId)) {
				PlayerConfig pc	=	configs.get(screenId);
				LogUtil.debugLog("DevicePlayer##DECODESUCC success playerConfig1 is = %s",pc);
				if(pc != null && pc.isLocalePlayer()) {
					StringCache.getInstance().addCache(pc.getDeviceId(), stringToJson(pc.getLocalName(), pc.getLocalPwd()));
				}
				intent = new Intent("longse.screenview.PlayerStatusBroadcastReceiver");
				intent.putExtra("longse.screenview.playerStatusBroadcastReceiverIntentResult",0);
				intent.putExtra("deviceplayeraction", 3);
				intent.putExtra("longse.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition",screenId);
				if(listener != null){
					listener.action(intent);
				}
			}
			break;
		}
		// Stores a recording thumbnail. The time string must contain "!", which getCurrentTime
		// places between date and time; without it the handler returns. The image is saved only
		// when the pane still has a config supplying the device name.
		case 7526: {
			ImageInfo imagebean	=	(ImageInfo) msg.obj;
			if(imagebean == null) {
				break;
			}

			String timeStr	= imagebean.getTime();
			if(TextUtils.isEmpty(timeStr) || timeStr.indexOf("!") == -1) {
				return;
			}

			int playerId	= Integer.valueOf(imagebean.getPlayerId());
			int screenId	= mScreenList[playerId - 1];
			PlayerConfig pc	= configs.get(screenId);
			LogUtil.debugLog("DevicePlayer##handler thumbsuccess playid = %d",playerId);
			if(pc != null) {
				System.out.println("THUMBSUCCESS----------------getDeviceName==--"+pc.getDeviceName());
				imagebean.setdName(pc.getDeviceName());
				dao.addImage(imagebean);
			}
			break;
		}
		// Stores a snapshot image when the pane has a config, then always notifies the listener
		// (action 0) and shows the success toast.
		case 7524: {
			ImageInfo imagebean	=	(ImageInfo) msg.obj;

			if(imagebean == null) {
				break;
			}

			int playerId	= Integer.valueOf(imagebean.getPlayerId());
			int screenId	= mScreenList[playerId - 1];
			PlayerConfig pc	= configs.get(screenId);
			if(pc != null) {
				System.out.println("cut success ......."+pc.getDeviceName());
				imagebean.setdName(pc.getDeviceName());
				dao.addImage(imagebean);
			}
			
			intent = new Intent("longse.screenview.PlayerStatusBroadcastReceiver");
			intent.putExtra("longse.screenview.playerStatusBroadcastReceiverIntentResult",0);
			intent.putExtra("deviceplayeraction", 0);
			intent.putExtra("longse.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition",screenId);
			if(listener != null){
				listener.action(intent);
			}
			Toast.makeText(ctx, R.string.cutSucc	, Toast.LENGTH_SHORT).show();
			break;
		}
		// Playback progress. The current time arrives as a string of epoch milliseconds; a value
		// that does not parse throws, which is caught and logged, and then nothing is updated.
		// Nothing is stored when no PlaybackListener is set.
		case 4615: {
			PostCurrTime postCurrTime	=	(PostCurrTime) msg.obj;
			if(postCurrTime == null){
				break;
			}
			int currentPlayerId	=	postCurrTime.getPlayerId();
			System.out.println("----continue--currentTime is ::"+postCurrTime.getCurrentTime()+" current playerId is "+currentPlayerId);
			if(playbackListener != null){
				try {
					long currentTime	=	Long.valueOf(postCurrTime.getCurrentTime());
					
					Calendar mCalendar	=	Calendar.getInstance();
					mCalendar.setTimeInMillis(currentTime);
					
					playbackListener.nowPlayTime(mScreenList[postCurrTime.getPlayerId()-1], mCalendar);
					playbackNowRecordTimes.put(mScreenList[postCurrTime.getPlayerId()-1], mCalendar);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
		// Passed on as an application broadcast with the code 200.
		case 20171102:
			Action.actionBroadcast(ctx, 200, "com.longse.freeip.actionCloudVideoPlayFinish");
			break;
		// arg1 carries the native player id. The pane is marked not playing, and a reconnect
		// request naming the screen id goes to the listener only if the pane still has a view.
		case RECONNECT_JNI_MSG_TAG: {
			if(closeAllStatus){
				break;
			}
			position	=	msg.arg1;
			int screenId	=	mScreenList[position - 1];
			isPlayings[position - 1]	=	-1;
			if(playerViews.containsKey(screenId)) {
				LogUtil.debugLog("player##connect###DevicePlayer##handler msg reconn playerId = %d, ID = %d",position,screenId);
				intent = new Intent("jni_reconnect_action_tag");
				intent.putExtra("responseDatakey", screenId);
				if(listener != null){
					listener.action(intent);
				}
			}
			break;
		}
		// Posted by the playback worker with a non-empty SearchTimeResult. It is acted on only
		// while the pane is not yet playing, so a repeated search result does not restart a
		// running playback.
		case 2759: {
			System.out.println("GETRECORDTIME..................................");
			if(msg.obj == null || ((""+msg.obj).equals(""))){
				break;
			}
			SearchTimeResult	result	=	(SearchTimeResult) msg.obj;
			LogUtil.debugLog("GETRECORDTIME##result = %s",result.toString());
			final int screenId	=	mScreenList[result.getPlayerId()-1];
			if(!isplaying(screenId))
			{
				LogUtil.debugLog("deviceplayer get record time ok");
				final List<RecordTimeBean> tempLists		=	result.getResponse().getRecordTimes();
				final PlayerConfig config	= configs.get(screenId);
				if(tempLists != null && tempLists.size() > 0) {

					// The list is sorted with RecordTotalTimeComprator before caching; the
					// file_end and seek logic later walk it in this order.
					Collections.sort(tempLists, new RecordTotalTimeComprator());
					if(config != null) {
						playbackRecordTimes.put(config.getDeviceId()+config.getChannel(), tempLists);
						LogUtil.debugLog("111playbackRecordTimes##deviceid = %s , channel = %d",config.getDeviceId(),config.getChannel());
					}

					if(playbackListener != null && config != null) {
						// The queue key is built by string concatenation: device "ABC", channel 2
						// and then 1 give "ABC21", not "ABC3". It is therefore a separate key from
						// the connect worker's "ABC2".
						playerThreadSingPool.offerRunnable(config.getDeviceId()+config.getChannel()+1, new WaitRunnable() {
							@Override
							public void workContent() {
								if(tempLists == null || tempLists.size() <= 0) {
									return;
								}
								List<TVideoFile> filelists	=	new ArrayList<TVideoFile>();
								Calendar mCalendar,mCalendar2;
								for(int i=0;i<tempLists.size();i++){							
									mCalendar	=	Calendar.getInstance();
									mCalendar2	=	Calendar.getInstance();
									mCalendar.setTimeInMillis(tempLists.get(i).getStartTime());
									mCalendar2.setTimeInMillis(tempLists.get(i).getEndTime());
									TVideoFile creater	=	new TVideoFile();
									creater.startTime	=	mCalendar;
									creater.endTime		=	mCalendar2;
									creater.setFileType(tempLists.get(i).getFileType());
									filelists.add(creater);
							}
								playbackListener.queryRecordTimeResult(filelists, screenId);
								
								
								// After the sort, the first segment becomes the playing range, and
								// its start also seeds the buffer position and the last file type
								// used when the stream is rebuilt.
								config.setStartTime(filelists.get(0).startTime.getTimeInMillis());
								config.setEndTime(filelists.get(0).endTime.getTimeInMillis());
								config.setCurrentBuffStream(config.getStartTime());
								config.setLastFileType(filelists.get(0).getFileType());
								LogUtil.debugLog("DevicePlayer##handleMessage backrecord time config = %s",config);
								
								Map<String, Object> jsonLiveVideo	=	new HashMap<>();
								jsonLiveVideo.put("cmd", "cmd_play_record_stream");
								jsonLiveVideo.put("device_id", config.getDeviceId());
								jsonLiveVideo.put("channel_id", config.gettMode());
								jsonLiveVideo.put("time_zone", ((MyApplication)ctx.getApplicationContext()).getLocalZoom());
								jsonLiveVideo.put("start_time", config.getStartTime());
								jsonLiveVideo.put("end_time", config.getEndTime());
								jsonLiveVideo.put("duration", 10);
								jsonLiveVideo.put("file_type", filelists.get(0).getFileType());
								// Local-network panes use the local variant of the record stream
								// call, and all other panes use the remote one.
								if(config.isLocalePlayer()) {
									NativeMediaPlayer.JniLocalPlayRecordStream(computePlayerId(screenId), JniRequestUtils.getRequestToJni(jsonLiveVideo));
								} else {
									NativeMediaPlayer.JniPlayRecordStream(computePlayerId(screenId), JniRequestUtils.getRequestToJni(jsonLiveVideo));
								}
							}
						});
						
					}else{
						LogUtil.debugLog("devicePlayer back listener == null");
					}
				}else{
					// An empty segment list leaves nothing to play, so the pane is closed.
					closePlayer(screenId);
				}
			}
			
			break;
		}
		// Generic native response. It goes first to the platform manager, then to the pool so that
		// waiting workers can see it, and only then is it handled here, unless closeAll is
		// running.
		case 7827: {
			JniResponseBean jniResponseBean	=	(JniResponseBean) msg.obj;
			// The native side answers the last bound handler: a platform login still running gets
			// its replies from here.
			PlatformManager.getInstance().handlerMsg(msg);
			
			if(playerThreadSingPool != null) {
				playerThreadSingPool.sendMessage(jniResponseBean);
			}
			
			if(closeAllStatus){
				break;
			}
			if(jniResponseBean == null){
				break;
			}
			String deviceId	= jniResponseBean.getDeviceId();
			int channel	=	jniResponseBean.getChannelId();
			if(TextUtils.isEmpty(deviceId)){
				break;
			}
			 // For the listed codes, the first config matching device and channel is checked. Only
			 // a playing-percent response marks that pane not playing and asks the listener to
			 // reconnect; 415 uses its own action name. For any other response type the loop stops
			 // without action.
			 switch (jniResponseBean.getResponseCode()) {
			case 405:
			case 415:
			case 416:
			case 430:
			case 431:
			case 500:
			case 505:
			case 515:
			case 516:
			case 517:
			case 518:
			case 519:
			case 520:
			case 521:
			case 600:
			case 601:
			case 602:
			case 603:
			case 604:
				Iterator<Entry<Integer, PlayerConfig>> it	= configs.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<Integer, PlayerConfig> entry = it.next();
					PlayerConfig config	=	entry.getValue();
					if(config == null){
						continue;
					}
					LogUtil.debugLog("jni method code 200 play config = %s",config.toString());
					String configDeviceId	=	config.getDeviceId();
					int configChannel		=	config.getChannel();
					if(TextUtils.isEmpty(configDeviceId)){
						continue;
					}
					if(!deviceId.equals(configDeviceId) || configChannel != channel) {
						continue;
					}

					if(!"record_playing_percent".equals(jniResponseBean.getType())
							&& !"live_playing_percent".equals(jniResponseBean.getType()))
					{
						break;
					}
					
					if(deviceId.equals(configDeviceId) && configChannel == channel)
					{
						int id	=	entry.getKey();
						int playID	=	computePlayerId(id);
						isPlayings[playID-1]	=	-1;
						
						if(playerViews.containsKey(id))
						{
							LogUtil.debugLog("player##connect###DevicePlayer##handler msg reconn channel = %d, ID = %d , config = %s",channel,id,config);
							if(415==jniResponseBean.getResponseCode()){
								Intent userIntent2 = new Intent("jni_reconnect_action_tag_415");
								userIntent2.putExtra("responseDatakey", id);
								if(listener != null){
									listener.action(userIntent2);
								}
							}else{
								Intent userIntent2 = new Intent("jni_reconnect_action_tag");
								userIntent2.putExtra("responseDatakey", id);
								if(listener != null){
									listener.action(userIntent2);
								}
							}
							LogUtil.debugLog("jni method playback live_playing_percent 200 reconnect");
						}
						break;
					}
				
						
				}				
				
				break;
			
				
			default:
				break;
			}
			// A p2p status change rebuilds the stream of every pane on that device, whatever its
			// channel. A nonzero code ends the handling at the first matching pane, and nothing is
			// sent.
			if("p2p_status".equals(jniResponseBean.getType())){
				Iterator<Entry<Integer, PlayerConfig>> it	= configs.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<Integer, PlayerConfig> entry = it.next();
					PlayerConfig config	=	entry.getValue();
					if(config == null){
						continue;
					}
					String configDeviceId	=	config.getDeviceId();
					int configChannel		=	config.getChannel();
					if(TextUtils.isEmpty(configDeviceId)){
						continue;
					}
					// Every channel of the device is switched, so only the device id is compared
					if(!deviceId.equals(configDeviceId)) {
						continue;
					}
					
					int id	= entry.getKey();
					int playId	=	computePlayerId(id);
					LogUtil.debugLog("jni method code  play success config = %s playerid is %d",config.toString(),playId);
					
					if(jniResponseBean.getResponseCode() != 0) {
						return;
					}
				
					String testPath	 = (String) StringCache.getInstance().getBusinessDate("videoRecordUrl");
					if(!TextUtils.isEmpty(testPath)){
						Map<String,String> data=new HashMap<String,String>();
						data.put("device_id", config.getDeviceId());
						data.put("device_firmware_ver", config.getSysVersion());
						data.put("type", "4");
						data.put("NatType", Action.NatType);
						LogUtil.e("DevicePlayer===", Action.NatType);
						LogUtil.e("DevicePlayer===", data.toString());
					}
					
					// Playback panes are resumed with their saved start, end and last file type,
					// so the same segment is requested again. Live panes get a stop and play pair
					// carrying the same stream id.
					if(config.isPlayback()) {
						Map<String, Object> jsonVideoPlayPause	=	new HashMap<>();
						jsonVideoPlayPause.put("cmd", "cmd_stop_record_stream");
						jsonVideoPlayPause.put("device_id", config.getDeviceId());
						jsonVideoPlayPause.put("channel_id",config.gettMode());
						jsonVideoPlayPause.put("stream_id", config.getStream());
						
						Map<String, Object> jsonVideoPlay	=	new HashMap<>();
						jsonVideoPlay.put("cmd", "cmd_play_record_stream");
						jsonVideoPlay.put("device_id", config.getDeviceId());
						jsonVideoPlay.put("channel_id", config.gettMode());
						jsonVideoPlay.put("time_zone", ((MyApplication)ctx.getApplicationContext()).getLocalZoom());
						jsonVideoPlay.put("start_time", config.getStartTime());
						jsonVideoPlay.put("end_time", config.getEndTime());
						jsonVideoPlay.put("duration",10);
						jsonVideoPlay.put("file_type", config.getLastFileType());
						
						NativeMediaPlayer.JniVideoStreamExchange(playId, JniRequestUtils.getRequestToJni(jsonVideoPlayPause), JniRequestUtils.getRequestToJni(jsonVideoPlay));
					} else {
						Map<String, Object> jsonVideoPlayPause	=	new HashMap<>();
						jsonVideoPlayPause.put("cmd", "cmd_stop_live_video");
						jsonVideoPlayPause.put("device_id", deviceId);
						jsonVideoPlayPause.put("channel_id", configChannel);
						jsonVideoPlayPause.put("dev_username", config.getLocalName());
						jsonVideoPlayPause.put("dev_passwd", config.getLocalPwd());
						
						Map<String, Object> jsonVideoPlay	=	new HashMap<>();
						jsonVideoPlay.put("cmd", "cmd_play_live_video");
						jsonVideoPlay.put("device_id", deviceId);
						jsonVideoPlay.put("channel_id", configChannel);
						jsonVideoPlay.put("stream_id", config.getStream());
						jsonVideoPlay.put("dev_username", config.getLocalName());
						jsonVideoPlay.put("dev_passwd", config.getLocalPwd());
						NativeMediaPlayer.JniVideoStreamExchange(playId, JniRequestUtils.getRequestToJni(jsonVideoPlayPause), JniRequestUtils.getRequestToJni(jsonVideoPlay));
					}
				
				}
				return;
			}
			
			// A progress report with a nonzero percent sends a connection type label for the first
			// matching pane: 0 or 1 is local, 4 is p2p, 3 is upnp, 6 is relay, and any other value
			// falls back to local. A match without a view stops the loop.
			if(("live_playing_percent".equals(jniResponseBean.getType()) || "record_playing_percent".equals(jniResponseBean.getType()))
					&&jniResponseBean.getPercent() != 0){
				LogUtil.debugLog("jni method code  play success find channel1 22    ");
				
				Iterator<Entry<Integer, PlayerConfig>> it	= configs.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<Integer, PlayerConfig> entry = it.next();
					PlayerConfig config	=	entry.getValue();
					if(config == null){
						continue;
					}
					LogUtil.debugLog("jni method code  play success config = %s connTYpe is %s",config.toString(),jniResponseBean.getConnType());
					
					String configDeviceId	=	config.getDeviceId();
					int configChannel		=	config.getChannel();
					if(TextUtils.isEmpty(configDeviceId)){
						continue;
					}
					if(!deviceId.equals(configDeviceId) || configChannel != channel) {
						continue;
					}
					
					int id	= entry.getKey();
					if(!playerViews.containsKey(id))
					{
						break;
					}						
					LogUtil.debugLog("jni method code  play success find channel id is "+id);
					Intent userIntent2 = new Intent("jni_updata_channel");
					userIntent2.putExtra("responseDatakey", id);
					
					String connType = "";
					if(jniResponseBean.getConnType() == 0|| jniResponseBean.getConnType() == 1){
						connType = ctx.getString(R.string.local_conn);
					}else if(jniResponseBean.getConnType() == 4){
						connType = ctx.getString(R.string.p2p_conn);
					}else if(jniResponseBean.getConnType() == 3){
						connType = ctx.getString(R.string.upnp_conn);
					}else if(jniResponseBean.getConnType() == 6){
						connType = ctx.getString(R.string.relay_conn);
					}else{
						connType = ctx.getString(R.string.local_conn);
					}
					userIntent2.putExtra("conn_type", connType);
					if(listener != null){
						listener.action(userIntent2);
					}
				
				}			
				
				return;
				
			}
			
			// At the end of a record file, the player is moved to the next cached segment. The
			// pane is the first config whose device id matches; the channel is not compared.
			if("file_end".equals(jniResponseBean.getType())){
				List<RecordTimeBean> times	=	playbackRecordTimes.get(deviceId+channel);
				
				LogUtil.debugLog("222playbackRecordTimes##deviceid = %s , channel = %d",deviceId,channel);
				
				if(times == null){
					break;
				}
				Set<Entry<Integer, PlayerConfig>> entrySet = configs.entrySet();
				Iterator<Entry<Integer, PlayerConfig>> iterator = entrySet.iterator();
				PlayerConfig config; 
				int playerId	=	-1,screenId2;

				while(iterator.hasNext())
				{
					Entry<Integer, PlayerConfig> next = iterator.next();
					config = next.getValue();
					if(config.getDeviceId().equals(deviceId))
					{
						screenId2		= next.getKey();
						playerId		=	computePlayerId(screenId2);
						break;
					}
				}

				// playerId stays -1 when no config has this device id, and then nothing is sent.
				if(playerId <= 0)
				{break;}

				PlayerConfig config2	=	configs.get(mScreenList[playerId - 1]);
				
				// Continue with the next record segment when the current one has finished
				for(int i=0;i<times.size();i++){
					System.out.println("playnext:::::"+i+"=="+times.get(i).getStartTime());
					if(i<times.size()-1 && times.size() > 1 && config2.getEndTime() >= times.get(i).getStartTime() && config2.getEndTime() <= times.get(i+1).getStartTime()){
						System.out.println("playnext play JniSkipRecordStream video.............."+times.get(i+1).getStartTime()+"......player is...."+playerId);
						
						config2.setStartTime(times.get(i+1).getStartTime());							
						config2.setEndTime(times.get(i+1).getEndTime());
						
						Map<String, Object> jsonFileArgs	=	new HashMap<>();
						jsonFileArgs.put("cmd", "cmd_skip_record_stream");
						jsonFileArgs.put("device_id", deviceId);
						jsonFileArgs.put("channel_id", channel);
						jsonFileArgs.put("time_zone", ((MyApplication)ctx.getApplicationContext()).getLocalZoom());
						jsonFileArgs.put("start_time", times.get(i+1).getStartTime());
						jsonFileArgs.put("end_time", times.get(i+1).getEndTime());
						jsonFileArgs.put("duration", 10);
						jsonFileArgs.put("file_type", times.get(i+1).getFileType());
						if(config2.isLocalePlayer()) {
							NativeMediaPlayer.JniSkipLocalRecordStream(playerId, JniRequestUtils.getRequestToJni(jsonFileArgs));
						} else {
							NativeMediaPlayer.JniSkipRecordStream(playerId, JniRequestUtils.getRequestToJni(jsonFileArgs));
						}
						
						return;
					}	
					
				}	
			}
			break;
		}
			
		default:
			break;
		}
	}
	

	
	
	
	/**
	 * Returns an empty string if building the JSON fails.
	 */
	private	String	stringToJson(String name,String pwd){
		try {
			JSONObject object	=	new JSONObject();
			object.put("localName", name);
			object.put("localPwd", pwd);
			return object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Starts a day-long record search for the pane. The response comes back as a record_search
	 * reply to the playback worker. The caller's Calendar is changed in place and holds 23:59:59
	 * afterwards.
	 */
	public void getRecordInfo(Calendar mCalendar,int screenId)
	{
		PlayerConfig playerConfig	= configs.get(screenId);
		if(playerConfig == null){
			return;
		}	
		
		LogUtil.debugLog("MyDatePickerDialog##query get info time = %d", mCalendar.getTimeInMillis());

		// Both bounds come from the same Calendar, so the start must be read before the second
		// call moves the time to the end of the day. Milliseconds keep whatever value the Calendar
		// held.
		long startTime 	= getTime(mCalendar, "00", "00", "00");
		long endTime 	= getTime(mCalendar, "23", "59", "59");
		
		LogUtil.debugLog("MyDatePickerDialog##query get info start = %d,stop = %d", startTime,endTime);
		System.out.println("start search startTime:::::::::::::::::"+startTime);
		System.out.println("start search endTime::::::::::::::::::::::"+endTime);
	
		Map<String, Object> jsondata	=	new HashMap<>();
		jsondata.put("cmd", "cmd_start_record_search");
		jsondata.put("device_id", playerConfig.getDeviceId());
		jsondata.put("channel_id", playerConfig.gettMode());
		jsondata.put("file_type", fileType);
		jsondata.put("time_zone", ((MyApplication)ctx.getApplicationContext()).getLocalZoom());
		jsondata.put("start_time", startTime);
		jsondata.put("dev_username", playerConfig.getLocalName());
		jsondata.put("dev_passwd", playerConfig.getLocalPwd());
		jsondata.put("end_time", endTime);
		if(playerConfig.isLocalePlayer()) {
			LogUtil.debugLog("getRecordInfo locale");
			NativeMediaPlayer.JniGetLocalRecordSearchReq(playerConfig.getDeviceId(), JniRequestUtils.getRequestToJni(jsondata));
		} else {
			LogUtil.debugLog("getRecordInfo locale no");
			NativeMediaPlayer.JniGetRecordSearchReq(playerConfig.getDeviceId(), JniRequestUtils.getRequestToJni(jsondata));
		}
		
		
	}
	/**
	 * Sets hour, minute and second on the given Calendar itself and returns its epoch
	 * milliseconds; the strings must be numeric.
	 */
	private long getTime(Calendar mCalendar, String starthour, String beginMinute,String seconds) {

		mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(starthour));
		mCalendar.set(Calendar.MINUTE, Integer.parseInt(beginMinute));
		mCalendar.set(Calendar.SECOND, Integer.parseInt(seconds));

		System.out.println("year is " + mCalendar.get(Calendar.YEAR));
		System.out.println("MONTH is " + mCalendar.get(Calendar.MONTH));
		System.out.println("DAY is " + mCalendar.get(Calendar.DAY_OF_MONTH));
		System.out.println("Houre is " + mCalendar.get(Calendar.HOUR_OF_DAY));
		System.out.println("MINUTE is " + mCalendar.get(Calendar.MINUTE));
		System.out.println("second is " + mCalendar.get(Calendar.SECOND));
		System.out.println("时间转化后的毫秒数为："+ mCalendar.getTimeInMillis());
		return  mCalendar.getTimeInMillis();
	}
	
	/**
	 * True when some playing pane shows the item's device. For a model number of 2001 or above,
	 * the pane's channel mode must also equal the item's mode; an empty model matches any channel.
	 * A non-numeric model makes parseInt throw.
	 */
	public boolean isPlaying(ChooseItem item)
	{
		if(item == null){
			return false;
		}
		int mode	= item.getMode();
		String sn	= item.getInfo().getEqupId();
		if(TextUtils.isEmpty(sn)){
			return false;
		}
		for(int i=0;i<isPlayings.length;i++)
		{
			if(isPlayings[i] == 1)
			{
				PlayerConfig c = getConfig(mScreenList[i]);
				if(c != null && sn.equals(c.getDeviceId()))
				{
					if(item.getInfo().getEquoModle()== null || item.getInfo().getEquoModle().equals("")){
						return true;
					}
					if(Integer.parseInt(item.getInfo().getEquoModle())>=2001)
					{
						if(mode == c.gettMode()){
						return true;}
					}else{
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * True if any of the sixteen panes is marked as playing.
	 */
	public boolean isPlaying()
	{
		for(int i=0;i<isPlayings.length;i++)
		{
			if(isPlayings[i] == 1)
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A screen id missing from mScreenList maps to player 1 through computePlayerId, so the result
	 * then reflects pane 1.
	 */
	public boolean isplaying(int screenId)
	{
		int playerId	=	computePlayerId(screenId);
		if(playerId <= 16 && playerId >= 1) {
			return isPlayings[playerId-1] == 1;	
		} else {
			return false;
		}
	}
	
	/**
	 * Replaces all configs at once; null is ignored. Views and playing flags are left as they are.
	 */
	public void setConfigs(Map<Integer, PlayerConfig> config)
	{
		if(config != null)
		{
			configs.clear();
			LogUtil.debugLog("DevicePlayer##setConfigs size = %d",config.size());
			configs.putAll(config);
		}
	}
	
	/**
	 * Converts the cached segments into fresh TVideoFile objects. Returns null when the pane has
	 * no config or view, or no segments are cached.
	 */
	public List<TVideoFile> getbackplayTime(int screenId)
	{
		PlayerConfig config	= configs.get(screenId);
		
		if(config != null&&playerViews.containsKey(screenId))
		{
			List<RecordTimeBean> times	=	playbackRecordTimes.get(config.getDeviceId()+config.getChannel());
			LogUtil.debugLog("333playbackRecordTimes##deviceid = %s , channel = %d",config.getDeviceId(),config.getChannel());
			LogUtil.debugLog("DevicePlayer##getbackplayTime times = %s",playbackRecordTimes.toString());
			if(times != null&&times.size()>0)
			{
				List<TVideoFile> filelists	=	new ArrayList<TVideoFile>();
				Calendar mCalendar,mCalendar2;
				for(int i=0;i<times.size();i++){							
						mCalendar	=	Calendar.getInstance();
						mCalendar2	=	Calendar.getInstance();
						mCalendar.setTimeInMillis(times.get(i).getStartTime());
						mCalendar2.setTimeInMillis(times.get(i).getEndTime());
						TVideoFile creater	=	new TVideoFile();
						creater.startTime	=	mCalendar;
						creater.endTime		=	mCalendar2;
						creater.setFileType(times.get(i).getFileType());
						filelists.add(creater);
				}
				return filelists;
			}
		}
		return null;
	}
	
	/**
	 * Seeks only while the pane is playing, on the single-thread executor. With segments 10-20 and
	 * 30-40, a time of 15 seeks to 15 with end 20, a time of 25 jumps to 30-40, and a time of 45
	 * sends nothing.
	 */
	public void skipBackplay(Calendar mCalendar,int screenId){
		final PlayerConfig config = configs.get(screenId);
		LogUtil.debugLog("skipTime##tagDevicePlayer##skipBackplay RUN mCalendar = %s,config = %s, isplaying = %s", mCalendar, config, String.valueOf(isplaying(screenId)));
		if(mCalendar != null && config != null && isplaying(screenId)) {
			final int m = screenId;
			final String deviceId	= config.getDeviceId();
			
			final int playID	=	computePlayerId(m);
			LogUtil.debugLog("skipTime##tagDevicePlayer##skipBackplay RUN playID = %d,deviceId = %s",playID,deviceId);
			
			if(playID > 0 && !TextUtils.isEmpty(deviceId)) {
				executorService.execute(new Runnable() {
					
					@Override
					public void run() {
						List<RecordTimeBean> times	=	playbackRecordTimes.get(deviceId+config.getChannel());
						if(times!=null){
							PlayerConfig config2	= configs.get(mScreenList[playID - 1]);
							LogUtil.debugLog("skipTime##tagDevicePlayer##skipBackplay RUN getTimeInMillis = %d",mCalendar.getTimeInMillis());
							// Seek inside the segment that contains the requested time
							for(int i=0;i<times.size();i++){
								LogUtil.debugLog("skipTime##tagDevicePlayer##skipBackplay RUN times.get(i).getStartTime() = %d",times.get(i).getStartTime());
								LogUtil.debugLog("skipTime##tagDevicePlayer##skipBackplay RUN times.get(i).getEndTime() = %d",times.get(i).getEndTime());
								if(mCalendar.getTimeInMillis() >= times.get(i).getStartTime() && mCalendar.getTimeInMillis() <= times.get(i).getEndTime()) {
									config2.setStartTime(times.get(i).getStartTime());							
									config2.setEndTime(times.get(i).getEndTime());
									
									Map<String, Object> jsonSeekTime	=	new HashMap<>();
									jsonSeekTime.put("cmd", "cmd_skip_record_stream");
									jsonSeekTime.put("device_id", config.getDeviceId());
									jsonSeekTime.put("channel_id", config.gettMode());
									jsonSeekTime.put("time_zone", ((MyApplication)ctx.getApplicationContext()).getLocalZoom());
									jsonSeekTime.put("start_time", mCalendar.getTimeInMillis());
									jsonSeekTime.put("end_time", times.get(i).getEndTime());
									jsonSeekTime.put("duration", 10);
									jsonSeekTime.put("file_type", times.get(i).getFileType());
									LogUtil.debugLog("skipTime##tagDevicePlayer##skipBackplay params = %s",JniRequestUtils.getRequestToJni(jsonSeekTime));
									if(config2.isLocalePlayer()) {
										NativeMediaPlayer.JniSkipLocalRecordStream(playID, JniRequestUtils.getRequestToJni(jsonSeekTime));
									} else {
										NativeMediaPlayer.JniSkipRecordStream(playID, JniRequestUtils.getRequestToJni(jsonSeekTime));
									}
									return;
								}	
							}
							
							// Otherwise start from the next segment after the requested time
							for(int i=0;i<times.size();i++){
								LogUtil.debugLog("skipTime##tagDevicePlayer##skipBackplay RUN times.get(i).getStartTime() = %d",times.get(i).getStartTime());
								LogUtil.debugLog("skipTime##tagDevicePlayer##skipBackplay RUN times.get(i).getEndTime() = %d",times.get(i).getEndTime());
								if(mCalendar.getTimeInMillis() <= times.get(i).getStartTime()) {
									config2.setStartTime(times.get(i).getStartTime());							
									config2.setEndTime(times.get(i).getEndTime());
									
									Map<String, Object> jsonSeekTime	=	new HashMap<>();
									jsonSeekTime.put("cmd", "cmd_skip_record_stream");
									jsonSeekTime.put("device_id", config.getDeviceId());
									jsonSeekTime.put("channel_id", config.gettMode());
									jsonSeekTime.put("time_zone", ((MyApplication)ctx.getApplicationContext()).getLocalZoom());
									jsonSeekTime.put("start_time", times.get(i).getStartTime());
									jsonSeekTime.put("end_time", times.get(i).getEndTime());
									jsonSeekTime.put("duration", 10);
									jsonSeekTime.put("file_type", times.get(i).getFileType());
									LogUtil.debugLog("skipTime##tagDevicePlayer##skipBackplay params = %s",JniRequestUtils.getRequestToJni(jsonSeekTime));
									if(config2.isLocalePlayer()) {
										NativeMediaPlayer.JniSkipLocalRecordStream(playID, JniRequestUtils.getRequestToJni(jsonSeekTime));
									} else {
										NativeMediaPlayer.JniSkipRecordStream(playID, JniRequestUtils.getRequestToJni(jsonSeekTime));
									}
									return;
								}	
							}
							
							
						}
							
					}
				});
			}
		}
	}
	
	/**
	 * Returns the end of the cached segment that contains currentTime, or 0 when no segment does
	 * or nothing is cached under that key.
	 */
	private long getCurrEndTime(long currentTime,String str){
		
		List<RecordTimeBean> times	=	playbackRecordTimes.get(str);
		LogUtil.debugLog("444playbackRecordTimes##deviceid = %s",str);
		
		if(times == null){
			return 0;
		}
		
		for(int i=0;i<times.size();i++){
			RecordTimeBean recordTimeBean = times.get(i);
			if(currentTime >= recordTimeBean.getStartTime() &&
					(currentTime <= recordTimeBean.getEndTime()))
			{
				System.out.println("skip end time is :::::::"+recordTimeBean.getEndTime()+"   currentTime time is  "+currentTime);
				return recordTimeBean.getEndTime();
			}
		}
		return 0;
	}
	
	
	/**
	 * Walks mScreenList in order and acts only on the first set bit that has a config. Returns
	 * true when a player was created, true while an existing pane is still waiting to play, and
	 * false when the pane is playing or no set bit has a config.
	 */
	public boolean requestPlayer(int requestScreen,int width,int height)
	{
		for(int s : mScreenList)
		{
			LogUtil.debugLog("DevicePlayer##requestPlayer for size width = %d, height = %d",width,height);
			if((s & requestScreen) != 0)
			{
				LogUtil.debugLog("DevicePlayer##requestPlayer player id = %d",s);
				PlayerConfig config	= configs.get(s);
				GLPlayView view = playerViews.get(s);
				if(config != null)
				{	
					if(closeAllStatus)
					{
						closeAllStatus = false;
					}	
					
					
					if(view == null) {
						LogUtil.debugLog("DevicePlayer##requestPlayer createplayer config = %s",config.toString());						
						config.setWidth(width);
						config.setHeight(height);
						createPlayer(config,s);
						System.out.println("222222222222222222222222222222222222:::id:"+s);
						return true;
					} else {
						LogUtil.debugLog("DevicePlayer##requestPlayer changed size");
						// A width of -1 means the size was never set. It is filled in first, so
						// changedScreenWidthHeight then sees no size change and does not redraw.
						if(config.getWidth() == -1)
						{
							config.setWidth(width);
							config.setHeight(height);
						}
						changedScreenWidthHeight(s,width,height);
					
						return isPlayings[computePlayerId(s)-1] != 1;
					}
				}else{
					LogUtil.debugLog("##requestPlayer config == null");
				}
			}
		}
		
		LogUtil.debugLog("DevicePlayer##requestPlayer views = "+playerViews.toString());
		
		return false;
	}
	
	/**
	 * Does nothing when the pane already shows an equal config, and otherwise closes the old pane
	 * first. After the 16-view limit check, the view and config are registered at once, and then
	 * the connect work is queued on one of three paths: direct URL, playback or live.
	 */
	@Override
	public void createPlayer(final PlayerConfig config,final int ID)
	{
		if(config == null)
		{
			return;
		}

		LogUtil.debugLog("DevicePlayer##createPlayer start");
		
		if(playerViews.get(ID) != null)
		{
			PlayerConfig pc	= configs.get(ID);
			if(pc != null && config.equals(pc))
			{
				return;
			}
			closePlayer(ID);
		}
		
		if(playerViews.size() == 16) {
			return;
		}
		
		LogUtil.debugLog("DevicePlayer##createPlayer create glview width = %d, height = %d",config.getWidth(),config.getHeight());
		LogUtil.debugLog("DevicePlayer##createPlayer create glview config = "+config.toString());
		// The view gets the native player id, the size, the handler and the device id; the surface
		// callbacks are registered on this object.
		final GLPlayView	glv	=	new GLPlayView(ctx, computePlayerId(ID), config.getWidth(), config.getHeight(),handler,config.getDeviceId());
		glv.getHolder().addCallback(this);
		if(configs.containsKey(ID))
		{
			configs.remove(ID);
		}
		configs.put(ID, config);
		if(playerViews.containsKey(ID))
		{
			playerViews.remove(ID);
		}
		playerViews.put(ID, glv);
		
		
		// Direct streams are queued by URL. Any exception in the worker posts 7651 with the player
		// id, so the pane is reported as failed.
		if(config.isDirect())
		{
			playerThreadSingPool.offerRunnable(config.getUrl(), new WaitRunnable() {
				@Override
				public void workContent() {
					try {
						
						if(config.isRemotePlay()) {
							mPlayer.NativeCreateMediaPlayer(glv, 1, config.getUrl(), config.getDeviceId(),0,0,computePlayerId(ID),0,"","","","",0,0);
							NativeMediaPlayer.JniStartDirectVideo(computePlayerId(ID));
							return;
						}
						// Type "2" or "DVR" resolves the private server name on the worker thread,
						// which blocks there, and stores the resulting address back into the
						// config before creating a type 3 player. Other devices get a type 1
						// player whose URL has the stream id appended.
						if(config.getTypeString().equals("2")||config.getTypeString().equals("DVR")) {
							Thread.sleep(500);
							String ipAddress	= InetAddress.getByName(config.getPrivateServer()).getHostAddress();
							config.setPrivateServer(ipAddress);
							mPlayer.NativeCreateMediaPlayer(glv, 3, "rtspurl", config.getDeviceId(),config.getChannel(),config.getMaxChannel(), computePlayerId(ID),config.getStream(),config.getUserName(),config.getPrivateName(),config.getPrivatePWD(),config.getPrivateServer(),config.getPrivatePort(),0);
							NativeMediaPlayer.JniGetPrivateData(computePlayerId(ID));
						} else {
							Thread.sleep(500);
							mPlayer.NativeCreateMediaPlayer(glv, 1, config.getUrl()+config.getStream(), config.getDeviceId(), config.getChannel(),config.getMaxChannel(),computePlayerId(ID),config.getStream(), config.getUserName(), config.getPrivateName(),config.getPrivatePWD(),config.getPrivateServer(),config.getPrivatePort(),0);
						}
						LogUtil.debugLog("DevicePlayer##createPlayer create player config = "+config.toString());
						NativeMediaPlayer.JniStartDirectVideo(computePlayerId(ID));	
					} catch (Exception e) {
						e.printStackTrace();
						if(handler != null) {
							Message msg	= Message.obtain();
							msg.what	= 7651;
							msg.obj		= computePlayerId(ID);
							handler.sendMessage(msg);
						}
					}
				}
			}, ID);	
		} else {
			// Playback: the worker's runWork creates the native player once, then searches records
			// for one day. runMsgCallback handles the session and search replies, and a search
			// that returns segments leads to message 2759.
			if(config.isPlayback())	{
				
				
					playerThreadSingPool.offerRunnable(config.getDeviceId()+config.getChannel(), new WaitRunnable(config.getDeviceId()+config.getChannel()) {
								
								@Override
								public void workContent() {
									LogUtil.debugLog("DevicePlayer" + "run workContent" + "========isPlayback=== = " + config);
									
									// The created flag stops a second creation when workContent is
									// reached through both runWork and the pool. The flag is set
									// only after the first pause.
									if(isCreatePlayer()) {
										return;
									}
									
									try {
										Thread.sleep(350);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									
									setCreatePlayer(true);
									
									try {
										Thread.sleep(500);
									} catch (Exception e) {
										e.printStackTrace();
									}
									System.out.println("isPlayback deviceId::"+config.getDeviceId()+"::playerId::"+computePlayerId(ID)+"::StreamId::"+config.getStream()+"::userName=="+config.getUserName());
									mPlayer.NativeCreateMediaPlayer(glv, 2, "rtspurl", config.getDeviceId(),config.getChannel(),config.getMaxChannel(),computePlayerId(ID),config.getStream(), config.getUserName(), config.getPrivateName(),config.getPrivatePWD(),config.getPrivateServer(),0,0);
	
								}
								
								// Reports the failure through message 7651 with the native player
								// id, after the base error handling.
								@Override
								public void error() {
									super.error();
									if(handler == null)	{
										return;
									}
									Message msg	= Message.obtain();
									msg.what	= 7651;
									msg.obj		= computePlayerId(ID);
									
									handler.sendMessage(msg);
									
								}
								
								@Override
								public boolean runWork(int runStep){						
									LogUtil.debugLog("DevicePlayer"+"jni method##runWork"+"runWork isPlayback step = %d",runStep);
									if(!isCreatePlayer()) {
										workContent();
									}
									
									// A start time of 0 means a fresh pane, so today's date is
									// searched; otherwise the day of the saved start time is used.
									Calendar cNow	= Calendar.getInstance();
									if(config.getStartTime() == 0)
									{
										cNow.set(Calendar.HOUR_OF_DAY, 0);
										cNow.set(Calendar.MINUTE, 0);
										cNow.set(Calendar.SECOND, 0);
									}else{
										cNow.setTimeInMillis(config.getStartTime());
									}
									
									getRecordInfo(cNow, ID);
									
									return true;
								}
							
								// Accepts session status replies until a session exists, and
								// record search replies for this channel until the search has been
								// handled.
								@Override
								public boolean isShouldMsg(JniResponseBean bean) {
									if(bean == null)
									{
										return false;
									}
									String type	= bean.getType();
									if("session_status".equals(type))
									{
										return !isCreateSession();
									}
									if("record_search".equals(type) && bean.getChannelId() == config.getChannel())
									{
										return !isHasStreamInfo();
									}
									return false;
								}
								

								// Session replies: 0 returns true; 200 fails; 6 or 402 ask the
								// listener to show the account dialog for this device and then
								// fail; anything else fails. Search replies with segments post
								// 2759; an empty result shows the record error toast and fails.
								@Override
								public boolean runMsgCallback(
										JniResponseBean msg, int runStep) {		
									LogUtil.debugLog("DevicePlayer"+"jni method##runWork"+"runMsgCallback isPlayback msg = %s,step = %d",msg.toString(),runStep);
									
									if(msg == null){
										return false;
									}
									
									if(msg.getType().equals("session_status")){
										if(msg.getResponseCode() == 0) {
											return true;
										}
										if(msg.getResponseCode() == 200){
											error();
											return false;
										}
										if(msg.getResponseCode() == 6 || msg.getResponseCode() == 402) {
											Intent userIntent = new Intent("longse.action.CHANGED_DEVICE_ACCOUNT_INFO_DIALOG");
											userIntent.putExtra("player_id", ID);
											userIntent.putExtra("player_deviceid", config.getDeviceId());
											userIntent.putExtra("player_devicename", config.getDeviceName());
											userIntent.putExtra("player_action", SHOW_CHANGED_ACCOUNT_DIALOG);
											if(listener != null){
												LogUtil.debugLog("changed password dialog deviceplayer action");
												listener.action(userIntent);
											}
											error();
											return false;
											
										}
										error();
										return false;
									}

									if(msg.getType().equals("record_search")) {
										// Marking the search as handled first makes isShouldMsg
										// turn away later search replies, whatever this one's code
										// is.
										setStreamInfo();
										if(msg.getResponseCode() == 0) {
											System.out.println("get record info mode is isPlayback");	
											SearchTimeResult result	=	new SearchTimeResult();
											
											System.out.println("get record info player is ");
											result.setPlayerId(computePlayerId(ID));
											result.setResponse(msg);
											if(result.getResponse().getRecordTimes().size() > 0) {	
												if(handler == null){
													return false;
												}
												Message message = new Message();
												message.what = 2759;
												message.obj = result;
												handler.sendMessage(message);
												
											} else {
												if(handler != null){
													handler.post(new Runnable() {
														
														@Override
														public void run() {
															Toast.makeText(ctx, ctx.getResources().getString(R.string.recorderror), Toast.LENGTH_SHORT).show();
														}
													});
													
												}
												error();
												return false;
											}
										} else if(msg.getResponseCode() == 6 || msg.getResponseCode() == 402) {
											Intent userIntent = new Intent("longse.action.CHANGED_DEVICE_ACCOUNT_INFO_DIALOG");
											userIntent.putExtra("player_id", ID);
											userIntent.putExtra("player_deviceid", config.getDeviceId());
											userIntent.putExtra("player_devicename", config.getDeviceName());
											userIntent.putExtra("player_action", SHOW_CHANGED_ACCOUNT_DIALOG);
											if(listener != null) {
												LogUtil.debugLog("changed password dialog deviceplayer action");
												listener.action(userIntent);
											}
											error();
											return false;
										} else {
											if(handler != null){
												handler.post(new Runnable() {
													
													@Override
													public void run() {
														Toast.makeText(ctx, R.string.recorderror, Toast.LENGTH_SHORT).show();
													}
												});
												
											}
											error();
										}
									}
									return false;
								}
							
							},ID
						);
			} else {
				// Live: runWork asks the device for its stream info. On a 0 reply the stream
				// counts are stored, message 1 reports the current stream, and workContent creates
				// the native player and starts live video.
				playerThreadSingPool.offerRunnable(config.getDeviceId()+config.getChannel(),new WaitRunnable(config.getDeviceId()+config.getChannel()) {
					
					@Override
					public boolean runWork(int runStep){
						LogUtil.debugLog("DevicePlayer"+"jni method##runWork"+"runWork step = %d",runStep);
						Map<String, Object> data	=	new HashMap<>();
						data.put("cmd","cmd_get_stream_info");
						data.put("device_id", config.getDeviceId());
						data.put("channel_id", config.getChannel());
						data.put("dev_username", config.getLocalName());
						data.put("dev_passwd",config.getLocalPwd());
						int ret	= 0;
						// For a local-network player, the device's local address and port are
						// added and the local call is used; only the remote call's return value is
						// logged.
						if(config.isLocalePlayer()) {
							data.put("dev_local_ip", config.getLocaleDeviceIp());
							data.put("dev_local_port",config.getLocaleDevicePost());
							NativeMediaPlayer.JniGetLocalDeviceStreamStates(config.getDeviceId(),JniRequestUtils.getRequestToJni(data));
						} else {
							ret	= NativeMediaPlayer.JniGetDeviceStreamStates(config.getDeviceId(),JniRequestUtils.getRequestToJni(data));
							LogUtil.debugLog("DevicePlayer"+"jni method##runWork"+"runWork step = %d,result = %d",runStep,ret);
						}
						
						return true;
					}
					
					@Override
					public boolean isShouldMsg(JniResponseBean bean) {
						if(bean == null)
						{
							return false;
						}
						String type	= bean.getType();
						if("session_status".equals(type))
						{
							return !isCreateSession();
						}
						if("stream_info".equals(type) && bean.getChannelId() == config.getChannel())
						{
							return !isHasStreamInfo();
						}
						return false;
					}
					public boolean runMsgCallback(JniResponseBean msg, int runStep) {
						LogUtil.debugLog("DevicePlayer"+"jni method##runWork"+"runMsgCallback msg = %s,step = %d",msg.toString(),runStep);
						if(msg == null){
							return false;
						}
						// A successful session is recorded so that isShouldMsg stops accepting
						// session replies; codes 6 and 402 lead to the account dialog, and any
						// other code fails.
						if(msg.getType().equals("session_status")) {
							if(msg.getResponseCode() == 0) {
								setSession();
								return true;					
							} 
							if(msg.getResponseCode() == 6 || msg.getResponseCode() == 402) {
								Intent userIntent2 = new Intent("longse.action.CHANGED_DEVICE_ACCOUNT_INFO_DIALOG");
								userIntent2.putExtra("player_id", ID);
								userIntent2.putExtra("player_deviceid", config.getDeviceId());
								userIntent2.putExtra("player_devicename", config.getDeviceName());
								userIntent2.putExtra("player_action", SHOW_CHANGED_ACCOUNT_DIALOG);
								if(listener != null){
									listener.action(userIntent2);
								}			
								error();
								return false;
							} 
							
							LogUtil.debugLog("DevicePlayer"+"session create error %s",msg.toString());
							error();
						} else if("stream_info".equals(msg.getType()))	{
							setStreamInfo();
							if(msg.getResponseCode() == 0) {
								// Stores the HD, BD and fluent stream counts reported by the
								// device.
								config.setStreamNum(msg.getHD(), msg.getBD(), msg.getFluent());
								
								Message message = Message.obtain();
								message.what	= 1;
								message.arg1	= ID;
								message.arg2	= config.getStream();
								handler.sendMessage(message);
								workContent();
								return false;
								
							}else if(msg.getResponseCode() == 6 || msg.getResponseCode() == 402) {
								Intent userIntent2 = new Intent("longse.action.CHANGED_DEVICE_ACCOUNT_INFO_DIALOG");
								userIntent2.putExtra("player_id", ID);
								userIntent2.putExtra("player_deviceid", config.getDeviceId());
								userIntent2.putExtra("player_devicename", config.getDeviceName());
								userIntent2.putExtra("player_action", SHOW_CHANGED_ACCOUNT_DIALOG);
								if(listener != null){
									listener.action(userIntent2);
								}			
								error();
								return false;
								
							} else {
								error();
							}
						}
						return false;
					}
					@Override
					public void workContent() {
						LogUtil.debugLog("DevicePlayer"+"run workContent"+"=========== = " + config);
						System.out.println("deviceId::"+config.getDeviceId()+"::playerId::"+computePlayerId(ID)+"::StreamId::"+config.getStream()+"::userName=="+config.getUserName());

						// Type 2 native player with the placeholder URL, followed by the play
						// command for the config's stream.
						mPlayer.NativeCreateMediaPlayer(glv, 2, "rtspurl", config.getDeviceId(),config.getChannel(),config.getMaxChannel(),computePlayerId(ID),config.getStream(), config.getUserName(), config.getPrivateName(),config.getPrivatePWD(),config.getPrivateServer(),0,0);
						Map<String, Object> data	=	new HashMap<>();
						data.put("cmd", "cmd_play_live_video");
						data.put("device_id", config.getDeviceId());
						data.put("channel_id", config.getChannel());
						data.put("dev_username", config.getLocalName());
						data.put("dev_passwd", config.getLocalPwd());
						data.put("stream_id", config.getStream());
						if(config.isLocalePlayer()) {
							data.put("dev_local_ip", config.getLocaleDeviceIp());
							data.put("dev_local_port", config.getLocaleDevicePost());
							NativeMediaPlayer.JniLocalVideoPlay(computePlayerId(ID), JniRequestUtils.getRequestToJni(data));
						} else {
							LogUtil.debugLog("DevicePlayer"+"run workContent"+" videoplayer=========== = " + config.getDeviceId());
							NativeMediaPlayer.JniVideoPlay(computePlayerId(ID), JniRequestUtils.getRequestToJni(data));
						}						
					}
					
					// Reports the failure to the UI thread through message 7651 with the native
					// player id.
					@Override
					public void error() {
						super.error();
						if(handler == null)	{
							return;
						}
						Message msg	= Message.obtain();

						msg.what	= 7651;
						msg.obj		= computePlayerId(ID);
						
						handler.sendMessage(msg);
						
					}
				},ID);
			}
		}
		
	}
	

	
	
	/**
	 * Linear search for the screen id's position plus one; 0x00000100, for example, gives 9. Any
	 * other value returns 1, so it never yields an index outside the state arrays.
	 */
	private int computePlayerId(int screenId)
	{
		LogUtil.debugLog("DevicePlayer##computePlayerId ID = %d",screenId);

		for(int i=0;i<mScreenList.length;i++)
		{
			if(screenId == mScreenList[i])
			{
				LogUtil.debugLog("DevicePlayer##computePlayerId i = %d",i);
				return  i+1;
			}
		}
		return 1;
	}
	
	/**
	 * Returns the config's stream for a playing pane; a pane that is not playing, or has no
	 * config, reports 2.
	 */
	public int getStream(int screenId)
	{
		int playerId	= computePlayerId(screenId);
		if(isPlayings[playerId - 1] == 1) {
			PlayerConfig pc	= getConfig(screenId);
			if(pc == null){
				return 2;
			}
			LogUtil.debugLog("DevicePlayer##getStream ID = %d,pc = %s",screenId,pc.toString());
			return pc.getStream();
		}
		return 2;
	}
	
	
	/**
	 * Returns the live map itself, so changes made by the caller affect this player.
	 */
	@Override
	public Map<Integer, GLPlayView> getViews() {
		return playerViews;
	}
	
	@Override
	public GLPlayView getPlayerView(int id) {
		LogUtil.debugLog("DevicePlayer##getplayerviews id = %d, playerviews = %s",id,playerViews.toString());	
		return playerViews.get(id);
	}

	@Override
	public PlayerConfig getConfig(int id) {
		return configs.get(id);
	}

	/**
	 * These callbacks are empty; the views only register this object as their holder callback.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		
	}
	
	/**
	 * Applies the size change to every pane whose bit is set in the mask.
	 */
	public void changedSomeScreen(int screenId,int width,int height)
	{
		for(int s : mScreenList) {
			if((s & screenId) != 0) {
				changedScreenWidthHeight(s, width, height);
			}
		}
		
	}
	
	/**
	 * The pane must have a config, since it is read before the work is queued. The worker checks
	 * view and config again, and redraws with the current scroll offset and stores the size only
	 * when the size actually differs.
	 */
	public void changedScreenWidthHeight(int screenId,int width,int height) {
		PlayerConfig config	= configs.get(screenId);
		playerThreadSingPool.offerRunnable(config.isDirect()?config.getUrl():config.getDeviceId()+config.getChannel(), new WaitRunnable() {
			
			@Override
			public void workContent() {
				if(!playerViews.containsKey(screenId)){
					return;
				}
				
				LogUtil.debugLog("DevicePlayer##changedScreenWidthHeight start width = %d, height = %d",width,height);
				PlayerConfig config	=	configs.get(screenId);
				if(config == null){
					return;
				}
				GLPlayView view	= playerViews.get(screenId);
				if(config.getHeight() !=  height || config.getWidth() != width) {
					LogUtil.debugLog("DevicePlayer##changedScreenWidthHeight reDraw start");
					GLRenderer.renderVideo(computePlayerId(screenId),mScrollX, mScrollY, width, height);
					NativeMediaPlayer.drawFrame(view);
					config.setHeight(height);
					config.setWidth(width);
					configs.remove(screenId);
					configs.put(screenId, config);
				}
			}
		});
		
	}
	
	/**
	 * Called at the start of closePlayer, so a pane that is opened again starts unscrolled.
	 */
	public void resetScroll()
	{
		mScrollX	= 0;
		mScrollY	= 0;
	}
	
	/**
	 * Always redraws, and stores the new size and offset; the offset is shared by all panes.
	 */
	public void changedScreenXY(int screenId,final int xx,final int yy,final int w,final int h) {
		PlayerConfig config	=	configs.get(screenId);
		playerThreadSingPool.offerRunnable(config.isDirect()?config.getUrl():config.getDeviceId()+config.getChannel(), new WaitRunnable() {
			
			@Override
			public void workContent() {
				if(!playerViews.containsKey(screenId)){
					return;
				}
				
				LogUtil.debugLog("DevicePlayer##changedScreenXY start x = %d, y = %d",xx,yy);
				PlayerConfig config	=	configs.get(screenId);
				if(config == null){
					return;
				}
				GLPlayView view	= playerViews.get(screenId);
				
				config.setWidth(w);
				config.setHeight(h);
				
				mScrollX		=	xx;
				mScrollY		=	yy;
				GLRenderer.renderVideo(computePlayerId(screenId),xx, yy, w, h);
				NativeMediaPlayer.drawFrame(view);

			}
		});
	}
	
	
	/**
	 * Moves the picture to the new offset while keeping the size already stored in the config.
	 */
	public void changedScreenXY(int screenId,final int x,final int y) {
		PlayerConfig config	=	configs.get(screenId);
		playerThreadSingPool.offerRunnable(config.isDirect()?config.getUrl():config.getDeviceId()+config.getChannel(), new WaitRunnable() {
			
			@Override
			public void workContent() {
				if(!playerViews.containsKey(screenId)){
					return;
				}
				
				LogUtil.debugLog("DevicePlayer##changedScreenXY start x = %d, y = %d",x,y);
				PlayerConfig config	=	configs.get(screenId);
				if(config == null){
					return;
				}
				GLPlayView view	= playerViews.get(screenId);
				int width	= config.getWidth();
				int height	=	config.getHeight();
				
					LogUtil.debugLog("DevicePlayer##changedScreenXY reDraw start width = %d, height = %d",width,height);		
					mScrollX		=	x;
					mScrollY		=	y;
					GLRenderer.renderVideo(computePlayerId(screenId),x, y, width, height);
					NativeMediaPlayer.drawFrame(view);

			}
		});
	}
	
	
	
	/**
	 * The new size is applied at once on the caller's thread, drawn with a zero offset. A
	 * different stream id starts a thread that exchanges the live stream and posts 0 or 1; the
	 * stored stream changes only when message 1 arrives.
	 */
	@Override
	public void changScreenParams(final int screenId,final PlayerConfig config)
	{
		if(playerViews.containsKey(screenId) && config != null) {
			final PlayerConfig pc	=	configs.get(screenId);
			if(pc == null){
				return;
			}
			final GLPlayView view	= playerViews.get(screenId);	
			int	height	= config.getHeight();
			int widht	=	config.getWidth();
			if(pc.getHeight() !=  height || pc.getWidth() != widht) {    
				GLRenderer.renderVideo(computePlayerId(screenId),0, 0, widht, height);
				NativeMediaPlayer.drawFrame(view);
				pc.setHeight(height);
				pc.setWidth(widht);
				configs.remove(screenId);
				configs.put(screenId, pc);
			}

			if(pc.getStream() != config.getStream()){
				new Thread(new Runnable() {		
					@Override
					public void run() {
						int exchangeResult	= 0;
						// The thread gets a looper, and quitSafely is called before loop, so loop
						// returns at once and the thread can end after posting.
						Looper.prepare();	
						Map<String, Object> jsonVideoPlayPause	=	new HashMap<>();
						jsonVideoPlayPause.put("cmd", "cmd_stop_live_video");
						jsonVideoPlayPause.put("device_id", config.getDeviceId());
						jsonVideoPlayPause.put("channel_id",config.getChannel());
						if(config.isLocalePlayer()) {
							jsonVideoPlayPause.put("dev_local_ip", config.getLocaleDeviceIp());
							jsonVideoPlayPause.put("dev_local_port", config.getLocaleDevicePost());
						}
						
						Map<String, Object> jsonVideoPlay	=	new HashMap<>();
						jsonVideoPlay.put("cmd", "cmd_play_live_video");
						jsonVideoPlay.put("device_id", config.getDeviceId());
						jsonVideoPlay.put("channel_id", config.getChannel());
						jsonVideoPlay.put("stream_id", config.getStream());
						jsonVideoPlay.put("dev_username", config.getLocalName());
						jsonVideoPlay.put("dev_passwd", config.getLocalPwd());
						if(config.isLocalePlayer()){
							jsonVideoPlay.put("dev_local_ip", config.getLocaleDeviceIp());
							jsonVideoPlay.put("dev_local_port", config.getLocaleDevicePost());
							exchangeResult	= NativeMediaPlayer.JniLocalVideoStreamExchange(computePlayerId(screenId), JniRequestUtils.getRequestToJni(jsonVideoPlayPause), JniRequestUtils.getRequestToJni(jsonVideoPlay));
						} else {
							exchangeResult	= NativeMediaPlayer.JniVideoStreamExchange(computePlayerId(screenId), JniRequestUtils.getRequestToJni(jsonVideoPlayPause), JniRequestUtils.getRequestToJni(jsonVideoPlay));
						}
						Message msg = Message.obtain();
						msg.arg1	= screenId;
						if(exchangeResult < 0){
							msg.what = 0;
						} else {
							msg.what = 1;
							msg.arg2 = config.getStream();
						}
						if(handler != null) {
							handler.sendMessage(msg);
						}
						Looper.myLooper().quitSafely();
						Looper.loop();	
					}
				}).start();
				
			}
		}
	}

	/**
	 * Returns false unless the pane is playing and has a view and config. Otherwise the worker
	 * stores the capture flags, player id and pane size in StringCache and draws a frame; true
	 * only means the work was queued.
	 */
	@Override
	public boolean takePhoto(final int screenId) {
		LogUtil.debugLog("DevicePlayer##takePhoto ID = %d",screenId);
		if(isPlayings[computePlayerId(screenId) - 1] != 1){
			return false;
		}

		final GLPlayView gl	= playerViews.get(screenId);
		final PlayerConfig pc	= configs.get(screenId);
		
		if(gl == null || pc == null){
			return false;
		}
		playerThreadSingPool.offerRunnable(pc.isDirect()?pc.getUrl():pc.getDeviceId()+pc.getChannel(), new WaitRunnable() {
			
			@Override
			public void workContent() {
				LogUtil.debugLog("DevicePlayer##takePhoto thread ID = %d",screenId);
				StringCache.getInstance().saveBusinessDate("cutPage",true);
				StringCache.getInstance().saveBusinessDate("cutWin",computePlayerId(screenId));
				StringCache.getInstance().saveBusinessDate("CutWidth",pc.getWidth());
				StringCache.getInstance().saveBusinessDate("CutHeight",pc.getHeight());
				NativeMediaPlayer.drawFrame(gl);
			}
		});
		
		return true;
	}
	
	/**
	 * Stores the capture flags only and draws nothing itself. For a model of 2001 or above, the
	 * stored name is the device id followed by the channel, so "ABC" and channel 3 give "ABC3".
	 */
	public void takePhotoDeviceBackground(int screenId){
		LogUtil.debugLog("DevicePlayer##takePhoto ID = %d",screenId);
		if(isPlayings[computePlayerId(screenId) - 1] != 1){
			return ;
		}

		final GLPlayView gl	= playerViews.get(screenId);
		final PlayerConfig pc	= configs.get(screenId);
		
		if(gl == null || pc == null){
			return ;
		}
			
				StringCache.getInstance().saveBusinessDate("cutDeviceBgAll",true);
				StringCache.getInstance().saveBusinessDate("cutWin",computePlayerId(screenId));
				StringCache.getInstance().saveBusinessDate("CutWidth",pc.getWidth());
				StringCache.getInstance().saveBusinessDate("CutHeight",pc.getHeight());
				if (pc.getMode() >= 2001) {
					StringCache.getInstance().saveBusinessDate("deviceName",pc.getDeviceId()+pc.getChannel());
				}else{
					StringCache.getInstance().saveBusinessDate("deviceName",pc.getDeviceId());
				}
	}
	
	/**
	 * Same as the overload above, but with a caller-supplied name; an empty name stores nothing.
	 */
	public void takePhotoDeviceBackground(int screenId, String deviceName){
		LogUtil.debugLog("DevicePlayer##takePhoto ID = %d",screenId);
		if(isPlayings[computePlayerId(screenId) - 1] != 1){
			return ;
		}

		final GLPlayView gl	= playerViews.get(screenId);
		final PlayerConfig pc	= configs.get(screenId);
		
		if(gl == null || pc == null){
			return ;
		}
		if(TextUtils.isEmpty(deviceName)){
			return;
		}
				StringCache.getInstance().saveBusinessDate("cutDeviceBgAll",true);
				StringCache.getInstance().saveBusinessDate("cutWin",computePlayerId(screenId));
				StringCache.getInstance().saveBusinessDate("CutWidth",pc.getWidth());
				StringCache.getInstance().saveBusinessDate("CutHeight",pc.getHeight());
				StringCache.getInstance().saveBusinessDate("deviceName",deviceName);
	}
	
	/**
	 * The file name is "thum_", then getCurrentTime, then "_CH" and tMode plus one for models of
	 * 2001 or above, so tMode 0 adds "_CH1". It is stored before the work is queued, so
	 * isRecording is true at once; the worker draws a thumbnail frame and starts writing .h264
	 * into the H264 folder.
	 */
	@Override
	public boolean startRecord(final int screenId) 
	{
		if(isPlayings[computePlayerId(screenId) - 1] != 1)
		{
			return false;
		}
		final GLPlayView gl	= playerViews.get(screenId);
		final PlayerConfig pc	= configs.get(screenId);
		if(gl == null || pc == null){
			return false;
		}
		String fileName	= "thum";
		fileName	+=	"_"+getCurrentTime();  
		if(pc.getMode() >= 2001){
			fileName+="_CH"+(pc.gettMode()+1);
		}
		recordings.put(screenId, fileName);
		LogUtil.debugLog("DevicePlayer##startRecord ID = %d,recodings = %s",screenId,recordings.toString());
		playerThreadSingPool.offerRunnable(pc.isDirect()?pc.getUrl():pc.getDeviceId()+pc.getChannel(), new WaitRunnable() {
			
			@Override
			public void workContent() {
				LogUtil.debugLog("DevicePlayer##startRecord thread ID = %d",screenId);
				StringCache.getInstance().saveBusinessDate("thumbName",recordings.get(screenId));
				StringCache.getInstance().saveBusinessDate("thubmills",true);
				StringCache.getInstance().saveBusinessDate("cutWin",computePlayerId(screenId));
				StringCache.getInstance().saveBusinessDate("VideoCutWidth",pc.getWidth());
				StringCache.getInstance().saveBusinessDate("VideoCutHeight",pc.getHeight());
				NativeMediaPlayer.drawFrame(gl);
				NativeMediaPlayer.JniVideoPlayerStartRecord(computePlayerId(screenId), H264+recordings.get(screenId)+".h264");
			}
		});
		return true;
	}

	/**
	 * The pane must have a config. The worker stops native recording, then converts the .h264 file
	 * to an .mp4 file with the same base name; error runs the same work, so the stop is still sent
	 * on that path.
	 */
	@Override
	public boolean stopRecord(int screenId) {
		if(!recordings.containsKey(screenId))
		{
			return false;
		}
		LogUtil.debugLog("DevicePlayer##stopRecord ID = %d",screenId);
		final PlayerConfig config	=	configs.get(screenId);
		
		playerThreadSingPool.offerRunnable(config.isDirect()?config.getUrl():config.getDeviceId()+config.getChannel(), new WaitRunnable() {
			
			@Override
			public void workContent() {
				NativeMediaPlayer.JniVideoPlayerStopRecord(computePlayerId(screenId));
				FileUtil.getDir(mp4Path);
				String fileName	=	recordings.get(screenId);
				recordings.remove(screenId);
				int result	= NativeMediaPlayer.JniToMp4File(H264+fileName+".h264", mp4Path+fileName+".mp4", computePlayerId(screenId));
				LogUtil.debugLog("DevicePlayer##stopRecord thread ID = %d,h264 = %s,mp4path = %s,result = %d",screenId,H264,mp4Path,result);
				// Conversion failed: drop the thumbnail, the raw stream and the stored image entry
				if(result < 0 )	{
					File img	= new File(imgPath + fileName +".jpeg");
					File h264	= new File(H264 + fileName+".h264");
					if(img.exists())	{
						img.delete();
					}
					if(h264.exists())	{
						h264.delete();
					}
					dao.deleteImage(fileName);
				}
			}
			

			@Override
			public void error() {
				super.error();
				workContent();
			}
			
		});
		return true;
	}
	/**
	 * All three folders lie under the external storage root; init creates the video and h264
	 * folders.
	 */
	private final String mp4Path	= Environment.getExternalStorageDirectory().getPath()+"/p2p/video/";
	private final String imgPath	= Environment.getExternalStorageDirectory().getPath()+"/p2p/image/";
	private final String H264	= Environment.getExternalStorageDirectory().getPath()+"/p2p/h264/";

	
	public void rmConfig(int screenId)
	{
		configs.remove(screenId);
	}

	@Override
	public void closePlayer(int screenId) {
		closePlayer(screenId,false);		
	}
	
	/**
	 * Drops the pane's config, view and playing flag without sending any native close command.
	 */
	public void delResourse(Integer screenId){
		if(screenId == null){
			return;
		}
		configs.remove(screenId);
		playerViews.remove(screenId);
		isPlayings[computePlayerId(screenId)-1] = -1;
	}
	
	/**
	 * The order matters: closeVoice sends nothing once the playing flag is -1, so recording and
	 * audio are stopped first. Local state is then cleared at once, while the native close runs
	 * later on the pool.
	 */
	public void closePlayer(int screenId, final boolean isShouldDelConfig) {
		System.out.println("playerId is 111111111111112222   ::::"+computePlayerId(screenId)+" isPreView is ");
		resetScroll();
		if(isRecording(screenId))	{
			stopRecord(screenId);
		}			
		if(isOpeningVoice(screenId)){
			closeVoice(screenId);
		}
		
		playerViews.remove(screenId);
		isPlayings[computePlayerId(screenId) - 1]	=	-1;

		playbackNowRecordTimes.remove(screenId);
		
		LogUtil.debugLog("DevicePlayer##closePlayer close id = %d,compid = %d, playerviews = %s",screenId,computePlayerId(screenId),playerViews.toString());
		
		final PlayerConfig config	= configs.get(screenId);
		if(config == null){
			return;
		}
		playbackRecordTimes.remove(config.getDeviceId()+config.getChannel());			
		LogUtil.debugLog("555playbackRecordTimes##deviceid = %s , channel = %d",config.getDeviceId(),config.getChannel());

		// Zeroing the range makes the next playback open search today's records.
		config.setStartTime(0);
		config.setEndTime(0);
		final int ID	=	screenId;
		LogUtil.debugLog("DevicePlayer##closePlayer run close id = %d,compid = %d, playerviews = %s",screenId,computePlayerId(screenId),playerViews.toString());
		
		playerThreadSingPool.offerRunnable(config.isDirect()?config.getUrl():config.getDeviceId()+config.getChannel(), new WaitRunnable() {
			@Override
			public void workContent() {
				LogUtil.debugLog("DevicePlayer##closePlayer thread close id = %d,compid = %d,config = %s",ID,computePlayerId(ID),config.toString());
				
				Map<String, Object> jsonPlayPause	=	new HashMap<>();
				jsonPlayPause.put("cmd", config.isPlayback()?"cmd_stop_record_stream":"cmd_stop_live_video");
				jsonPlayPause.put("device_id", config.getDeviceId());
				jsonPlayPause.put("channel_id", config.getChannel());
				jsonPlayPause.put("stream_id", config.getStream());
				if(config.isLocalePlayer()) {
					jsonPlayPause.put("dev_local_ip", config.getLocaleDeviceIp());
					jsonPlayPause.put("dev_local_port", config.getLocaleDevicePost());
				}
				System.out.println("playerId is 11111111111111111111   ::::"+computePlayerId(ID));
				// Direct streams close with an empty request, and the other paths send a stop
				// command matching playback or live.
				if(config.isDirect()) {
					NativeMediaPlayer.JniCloseVideoPlay(computePlayerId(ID), "");
				} else if(config.isLocalePlayer()) {
					jsonPlayPause.put("dev_local_ip", config.getLocaleDeviceIp());
					jsonPlayPause.put("dev_local_port", config.getLocaleDevicePost());
					NativeMediaPlayer.JniCloseLocalVideoPlayer(computePlayerId(ID), JniRequestUtils.getRequestToJni(jsonPlayPause));
				} else {					
					NativeMediaPlayer.JniCloseVideoPlay(computePlayerId(ID),JniRequestUtils.getRequestToJni(jsonPlayPause));
				}
				
				// Only drop the slot if it was not reassigned to another device or channel meanwhile
				if(isShouldDelConfig &&
						configs.get(ID) != null && config.getDeviceId().equals(configs.get(ID).getDeviceId()) &&
						config.getChannel() == configs.get(ID).getChannel())	
				{
					configs.remove(ID);
					playerViews.remove(ID);	
					isPlayings[computePlayerId(ID) - 1]	=	-1;
				}
			}

			// On error the same close command is sent, but the config is removed without the
			// reassignment check, and the view and playing flag are always cleared.
			@Override
			public void error() {
				super.error();
				LogUtil.debugLog("DevicePlayer##closePlayer error thread close id = %d,compid = %d",ID,computePlayerId(ID));
				Map<String, Object> jsonPlayPause	=	new HashMap<>();
				jsonPlayPause.put("cmd", config.isPlayback()?"cmd_stop_record_stream":"cmd_stop_live_video");
				jsonPlayPause.put("device_id", config.getDeviceId());
				jsonPlayPause.put("channel_id", config.getChannel());
				jsonPlayPause.put("stream_id", config.getStream());
				if(config.isLocalePlayer()) {
					jsonPlayPause.put("dev_local_ip", config.getLocaleDeviceIp());
					jsonPlayPause.put("dev_local_port", config.getLocaleDevicePost());
				}
				System.out.println("playerId is 11111111111111111111  error ::::"+computePlayerId(ID));
				if(config.isDirect()) {
					NativeMediaPlayer.JniCloseVideoPlay(computePlayerId(ID), "");
				} else if(config.isLocalePlayer()) {
					jsonPlayPause.put("dev_local_ip", config.getLocaleDeviceIp());
					jsonPlayPause.put("dev_local_port", config.getLocaleDevicePost());
					NativeMediaPlayer.JniCloseLocalVideoPlayer(computePlayerId(ID), JniRequestUtils.getRequestToJni(jsonPlayPause));
				} else {
					NativeMediaPlayer.JniCloseVideoPlay(computePlayerId(ID), JniRequestUtils.getRequestToJni(jsonPlayPause));
				}
				
				if(isShouldDelConfig){
					configs.remove(ID);
				}
				playerViews.remove(ID);	
				isPlayings[computePlayerId(ID) - 1]	=	-1;
			}
			
		},screenId);
		
	}

	/**
	 * Closes every pane whose bit is not in the mask; mask 0x3 keeps panes 1 and 2 and closes the
	 * other fourteen.
	 */
	public void savePlayer(int exceptScreen) {
		for(int s : mScreenList)
		{
			if((s & exceptScreen) == 0)
			{
				LogUtil.debugLog("DevicePlayer##savePlayer close ID = %d",s);
				closePlayer(s);
			}
		}
		
	}
	
	
	/**
	 * Closes every pane whose bit is in the mask.
	 */
	public void closePlayerPosition(int screen)
	{
		for(int s : mScreenList)
		{
			if((s & screen) != 0)
			{
				closePlayer(s);
			}
		}
	}

	/**
	 * The status flag is set first so that replies arriving during the shutdown are ignored. The
	 * loop uses a copy of the view keys because closePlayer removes views.
	 */
	@Override
	public void closeAll() {
		closeAllStatus	= true;
		
		Map<Integer,GLPlayView> vs	=	new ConcurrentHashMap<Integer,GLPlayView>(16);
		vs.putAll(playerViews);
		System.out.println("11111111111111 close video player....... vs.keySet...");
		for (Integer s : vs.keySet()) {
			closePlayer(s);
		}
		playerThreadSingPool.clear();
	}

	/**
	 * Rebuilds only panes that still have a config but no view, as 7651 leaves them, and forces
	 * stream 1 before creating the player again.
	 */
	@Override
	public void reConnection(int screenId) {
		if(playerViews.containsKey(screenId) )
		{
			return ;
		}
		
		if(!configs.containsKey(screenId))
		{
			return ;
		}
		
		PlayerConfig config	= configs.get(screenId);
		if(config == null)
		{
			return ;
		}
		config.setStream(1);
		createPlayer(config, screenId);
		
	}
	
	/**
	 * Tries every configured pane; reConnection skips those that still have a view.
	 */
	public void reConnectionAll()
	{
		for(Integer screenId : configs.keySet())
		{
			reConnection(screenId);
		}
	}

	/**
	 * Toggles recording and returns 1 when stopped, 0 when started and -1 when neither worked,
	 * matching STOP_RECORD, START_RECORD and DEFAULT_RECORD.
	 */
	public int actionRecord(int screenId)
	{
		boolean isRecording	= isRecording(screenId);
		LogUtil.debugLog("DevicePlayer##actionRecord isRecording = "+isRecording);
		if(isRecording)
		{
			boolean result	=	stopRecord(screenId);
			LogUtil.debugLog("DevicePlayer##actionRecord stopRecord result = "+result);
			if(result)
			{
				return 1;
			}
		}else{
			boolean result	=	startRecord(screenId);
			LogUtil.debugLog("DevicePlayer##actionRecord startRecord result = "+result);
			if(result)
			{
				return 0;
			}
		}
		return -1;
	}
	
	@Override
	public boolean isRecording(int screenId) {
		return recordings.containsKey(screenId);
	}

	public boolean isOpeningVoice(int screenId)
	{
		LogUtil.debugLog("DevicePlayer##isOpeningVoice ID = %d , compute = %d,voice = %d",screenId,computePlayerId(screenId),voices[computePlayerId(screenId) - 1]);
		return voices[computePlayerId(screenId) - 1] == 1;
	}
	
	/**
	 * closeVoice does nothing for panes that are not playing or have no audio open, so calling it
	 * for every other pane is harmless.
	 */
	public void closeAllVoice(int exceptId)
	{
		for(int s : mScreenList)
		{
			if(s == exceptId)
			{
				continue;
			}
			closeVoice(s);
		}
	}
	
	/**
	 * Only one pane plays audio: any other open audio is closed first. The flag is set as soon as
	 * the work is queued, before the native call runs.
	 */
	@Override
	public boolean openVoice(final int screenId) {
		if(isPlayings[computePlayerId(screenId) - 1] != 1)
		{
			return false;
		}
		
		final PlayerConfig pc	= configs.get(screenId);
		if(pc == null){
			return false;
		}
		for(int i =0 ;i<voices.length;i++)
		{
			if(voices[i] == 1)
			{
				closeVoice(mScreenList[i]);
			}
		}
		final int ID	= screenId;
		LogUtil.debugLog("deviceplayer##openVoice offserRunnable");
	    playerThreadSingPool.offerRunnable(pc.isDirect()?pc.getUrl():pc.getDeviceId()+pc.getChannel(), new WaitRunnable() {
			
			@Override
			public void workContent() {
				Map<String, Object> jsonaudioPlay	=	new HashMap<>();
				jsonaudioPlay.put("cmd", "cmd_play_live_audio");
				jsonaudioPlay.put("device_id", pc.getDeviceId());
				jsonaudioPlay.put("channel_id", pc.getChannel());
				jsonaudioPlay.put("stream_id", pc.getStream());
				if(pc.isLocalePlayer()) {
					jsonaudioPlay.put("dev_local_ip", pc.getLocaleDeviceIp());
					jsonaudioPlay.put("dev_local_port", pc.getLocaleDevicePost());
					NativeMediaPlayer.JniLocalOpenAudio(computePlayerId(ID), JniRequestUtils.getRequestToJni(jsonaudioPlay));
				} else {
					NativeMediaPlayer.JniOpenAudio(computePlayerId(ID),JniRequestUtils.getRequestToJni(jsonaudioPlay));
					LogUtil.debugLog("deviceplayer##openVoice thread cmd");
				}
				
			}
		});
		
		voices[computePlayerId(screenId) - 1]	= 1;
		return true;
	}

	/**
	 * Returns false when the pane is not playing or its audio is not open. The flag is cleared
	 * even when no config exists and no command is sent.
	 */
	@Override
	public boolean closeVoice(int screenId) {
		LogUtil.debugLog("deviceplayer##closeVoice");
		if(isPlayings[computePlayerId(screenId) - 1] != 1)
		{
			return false;
		}
		
		if(voices[computePlayerId(screenId) - 1] != 1)
		{
			return false;
		}
		final PlayerConfig config = configs.get(screenId);
		if(config != null) {
			  playerThreadSingPool.offerRunnable(config.isDirect()?config.getUrl():config.getDeviceId()+config.getChannel(), new WaitRunnable() {
					
					@Override
					public void workContent() {
						Map<String, Object> jsonaudioPause	=	new HashMap<>();
						jsonaudioPause.put("cmd", "cmd_stop_live_audio");
						jsonaudioPause.put("device_id", config.getDeviceId());
						jsonaudioPause.put("channel_id", config.getChannel());
						jsonaudioPause.put("stream_id", config.getStream());
						if(config.isLocalePlayer()) {
							jsonaudioPause.put("dev_local_ip", config.getLocaleDeviceIp());
							jsonaudioPause.put("dev_local_port", config.getLocaleDevicePost());
						}
						NativeMediaPlayer.JniCloseAudio(computePlayerId(screenId), JniRequestUtils.getRequestToJni(jsonaudioPause));
						LogUtil.debugLog("deviceplayer##closeVoice");
					}
				});
			}
		voices[computePlayerId(screenId) - 1]	= 0;
		return true;
	}

	/**
	 * Does nothing unless the pane is open, playing and actually changing stream. Recording and
	 * audio are stopped first, then a stop and play pair is exchanged on the worker; the result is
	 * posted as message 0 or 1, and message 1 stores the new stream.
	 */
	public void changedStream(final int screenId,final int stream) {
		if(!playerViews.containsKey(screenId)) {
			return ;
		}
		if(isPlayings[computePlayerId(screenId) - 1] != 1)
		{
			return ;
		}
		LogUtil.debugLog("DevicePlayer##changedStream ID = %d, strream = %d",screenId,stream);
		final PlayerConfig pc	= configs.get(screenId);
		if(pc == null){
			return;
		}
		if(pc.getStream()	!= stream)
		{
			if(isRecording(screenId))	{
				stopRecord(screenId);
			}			
			if(isOpeningVoice(screenId))	{
				closeVoice(screenId);
			}
			playerThreadSingPool.offerRunnable(pc.isDirect()?pc.getUrl():pc.getDeviceId()+pc.getChannel(),new WaitRunnable() {
				
				@Override
				public void workContent() {
					int result	=	0;				
					
					Map<String, Object> jsonVideoPlayPause	=	new HashMap<>();
					jsonVideoPlayPause.put("cmd", "cmd_stop_live_video");
					jsonVideoPlayPause.put("device_id", pc.getDeviceId());
					jsonVideoPlayPause.put("channel_id", pc.getChannel());
					jsonVideoPlayPause.put("stream_id", pc.getStream());
					if(pc.isLocalePlayer()) {
						jsonVideoPlayPause.put("dev_local_ip", pc.getLocaleDeviceIp());
						jsonVideoPlayPause.put("dev_local_port", pc.getLocaleDevicePost());
					}
					
					Map<String, Object> jsonVideoPlay	=	new HashMap<>();
					jsonVideoPlay.put("cmd", "cmd_play_live_video");
					jsonVideoPlay.put("device_id", pc.getDeviceId());
					jsonVideoPlay.put("channel_id", pc.getChannel());
					jsonVideoPlay.put("stream_id", stream);
					jsonVideoPlay.put("dev_username", pc.getLocalName());
					jsonVideoPlay.put("dev_passwd", pc.getLocalPwd());
					jsonVideoPlayPause.put("stream_id", pc.getStream());
					if(pc.isLocalePlayer()){
						jsonVideoPlay.put("dev_local_ip", pc.getLocaleDeviceIp());
						jsonVideoPlay.put("dev_local_port", pc.getLocaleDevicePost());
						result	= NativeMediaPlayer.JniLocalVideoStreamExchange(computePlayerId(screenId), JniRequestUtils.getRequestToJni(jsonVideoPlayPause), JniRequestUtils.getRequestToJni(jsonVideoPlay));
					} else {
						result	= NativeMediaPlayer.JniVideoStreamExchange(computePlayerId(screenId), JniRequestUtils.getRequestToJni(jsonVideoPlayPause), JniRequestUtils.getRequestToJni(jsonVideoPlay));
					}
					
					LogUtil.debugLog("DevicePlayer##changedStream change result = %d",result);
					Message msg	= Message.obtain();
					msg.arg1	= screenId;
					if(result < 0){
						msg.what	= 0;
					} else {
						msg.what	= 1;
						msg.arg2	= stream;
					}
					if(handler != null) {
						handler.sendMessage(msg);
					}
					
				}
			});
		}
	}

	/**
	 * Toggles the pane's audio and returns 1 when closed, 0 when opened and 2 when neither worked.
	 */
	public int voiceAction(int screenId) {
		LogUtil.debugLog("deviceplayer##voiceAction ID = %d",screenId);
		for(int s : mScreenList) {
			if(s == screenId) {
				continue;
			}
			if(voices[computePlayerId(screenId) - 1] == 1) {
				LogUtil.debugLog("deviceplayer##voiceAction close id = %d",s);
				closeVoice(s);
			}
		}
		
		
		if(voices[computePlayerId(screenId) - 1] == 1){
			
			if(closeVoice(screenId))
			{
				return 1;
			}
		}else{
			
			if(openVoice(screenId))
			{
				return 0;
			}
		}
		
		return 2;
	}


	/**
	 * Types 0 to 5, each with operate 0 or 1, select one PTZ command value; any other combination
	 * sends nothing.
	 */
	@Override
	public void scale(int screenId,int type,int operate) {
		if(!playerViews.containsKey(screenId)) {
			return ;
		}
		if(isPlayings[computePlayerId(screenId) - 1] != 1)
		{
			return ;
		}	
		LogUtil.debugLog("DevicePlayer##scale ID = %d, scaleType = %d, status = %d",screenId,type,operate);
		PlayerConfig config	= configs.get(screenId);
		if(config == null)
		{
			return ;
		}
		// Map the scale type and press state to the device PTZ command
		int cmd	= -1;
		switch (type) {
		case 0:
			if(operate == 0)
			{
				cmd	= 0x11;
			}else if(operate == 1)
			{
				cmd	= 0x12;
			}
			break;
		case 1:
			if(operate == 0)
			{
				cmd	= 0x13;
			}else if(operate == 1)
			{
				cmd	= 0x14;
			}
			break;
		case 2:
			if(operate == 0)
			{
				cmd	= 0x01;
			}else if(operate == 1)
			{
				cmd	= 0x02;
			}
			break;
		case 3:
			if(operate == 0)
			{
				cmd	= 03;
			}else if(operate == 1)
			{
				cmd	= 04;
			}
			break;
		case 4:
			if(operate == 0)
			{
				cmd	= 05;
			}else if(operate == 1)
			{
				cmd	= 06;
			}
			break;
		case 5:
			if(operate == 0)
			{
				cmd	= 07;
			}else if(operate == 1)
			{
				cmd	= 0x08;
			}
			break;
		default:
			break;
		}
		if(cmd != -1){
			scaleCMD(cmd, screenId);	
		}
	}

	/**
	 * The PTZ request is addressed by device id and channel, not by native player id.
	 */
	private void scaleCMD(final int cmd,final int ID)	{
		if(!playerViews.containsKey(ID)){
			return;
		}

		final PlayerConfig config	= configs.get(ID);
		if(config == null){
			return ;
		}
		LogUtil.debugLog("DevicePlayer##scaleCMD cmd = %d, ID = %d",cmd,ID);
		playerThreadSingPool.offerRunnable(config.isDirect()?config.getUrl():config.getDeviceId()+config.getChannel(), new WaitRunnable() {
			
			@Override
			public void workContent() {
				Map<String, Object> jsonCtrlPTZ	=	new HashMap<>();
				jsonCtrlPTZ.put("cmd", "cmd_ptz_control");
				jsonCtrlPTZ.put("channel_id", config.getChannel());
				jsonCtrlPTZ.put("ptz_cmd", cmd);
				if(config.isLocalePlayer()) {
					jsonCtrlPTZ.put("dev_local_ip", config.getLocaleDeviceIp());
					jsonCtrlPTZ.put("dev_local_port", config.getLocaleDevicePost());
				}
				NativeMediaPlayer.JniPTZCmdControl(config.getDeviceId(), JniRequestUtils.getRequestToJni(jsonCtrlPTZ));
			}
		});
	}


	/**
	 * Toggles talk: the pane that already has talk open is closed, and any other usable pane is
	 * opened. DEFAULT_TALK_TAG comes back when the pane has no view, is not playing or has no
	 * config.
	 */
	public int voiceTalkAction(int openTalkDeviceID) {
		if(!playerViews.containsKey(openTalkDeviceID))
		{
			return DEFAULT_TALK_TAG;
		}
		if(isPlayings[computePlayerId(openTalkDeviceID) - 1] != 1)
		{
			return DEFAULT_TALK_TAG;
		}
		PlayerConfig config	=	configs.get(openTalkDeviceID);
		if(config == null)
		{
			return DEFAULT_TALK_TAG;
		}
		
		if(this.openTalkDeviceID == openTalkDeviceID) {
			int result	= closeTalk(openTalkDeviceID);
			if(result == CLOSE_TALK_TAG) {
				this.openTalkDeviceID	= -1;
			}
			return result;
		} else {
			int result	= openTalk(openTalkDeviceID);
			if(result == OPEN_TALK_TAG) {
				this.openTalkDeviceID	=openTalkDeviceID;
			} else {
				this.openTalkDeviceID	= -1;
			}
			return result;
		}
	}
	
	/**
	 * Closes talk on the pane recorded in openTalkDeviceID, if one is recorded.
	 */
	public void closeTalk()	{
		if(this.openTalkDeviceID != -1) {
			closeTalk(		this.openTalkDeviceID	);
		}	
	}
	
	/**
	 * Records the pane as talking before the work runs. The request carries the fixed audio
	 * settings: encode type 1, 8000 Hz, one channel and 8-bit samples.
	 */
	private int openTalk(int screenId)	{
		if(!playerViews.containsKey(screenId)) {
			return DEFAULT_TALK_TAG;
		}
		
		if(isPlayings[computePlayerId(screenId) - 1] != 1)	{
			return DEFAULT_TALK_TAG;
		}
		
		final PlayerConfig config	= configs.get(screenId);
		if(config == null){
			return DEFAULT_TALK_TAG;
		}
		final int ID	= screenId;
		openTalkDeviceID	=	screenId;
		playerThreadSingPool.offerRunnable(config.isDirect()?config.getUrl():config.getDeviceId()+config.getChannel(),new WaitRunnable() {
			
			@Override
			public void workContent() {	
				Map<String,Object> jsonOpenVoiceTalk	=	new HashMap<String, Object>();
				jsonOpenVoiceTalk.put("cmd", "cmd_start_voice_talk");
				jsonOpenVoiceTalk.put("device_id", config.getDeviceId());
				jsonOpenVoiceTalk.put("channel_id", config.getChannel());
				jsonOpenVoiceTalk.put("audioencodetype", EAudioEcodeType);
				jsonOpenVoiceTalk.put("samplerate", SampleRate);
				jsonOpenVoiceTalk.put("audiochannelnum", ChannelNum);
				jsonOpenVoiceTalk.put("audiobitwidth", BitWidth);
				jsonOpenVoiceTalk.put("stream_id", config.getStream());
				
				LogUtil.debugLog("DevicePlayer##openTalk intent action down start ");
				int result	= config.isLocalePlayer()?NativeMediaPlayer.JniOpenLocalVoiceTalk(computePlayerId(ID), JniRequestUtils.getRequestToJni(jsonOpenVoiceTalk)):
					NativeMediaPlayer.JniOpenVoiceTalk(computePlayerId(ID), JniRequestUtils.getRequestToJni(jsonOpenVoiceTalk));
				LogUtil.debugLog("DevicePlayer##openTalk intent action down ret = "+result);
				
			}
		});
		return OPEN_TALK_TAG;
	}
	
	/**
	 * Clears the talking pane at once and queues the stop command; it returns CLOSE_TALK_TAG once
	 * queued.
	 */
	private int closeTalk(int screenId)	{
		if(!playerViews.containsKey(screenId) ) {
			return DEFAULT_TALK_TAG;
		}
		
		if(isPlayings[computePlayerId(screenId) - 1] != 1)	{
			return DEFAULT_TALK_TAG;
		}
		
		final PlayerConfig config	= configs.get(screenId);
		if(config == null){
			return DEFAULT_TALK_TAG;
		}
		final int ID	= screenId;
		openTalkDeviceID	=	-1;
		playerThreadSingPool.offerRunnable(config.isDirect()?config.getUrl():config.getDeviceId()+config.getChannel(),new WaitRunnable() {
			
			@Override
			public void workContent() {	
				Map<String,Object> jsonCloseVoiceTalk	=	new HashMap<String, Object>();
				jsonCloseVoiceTalk.put("cmd", "cmd_stop_voice_talk");
				jsonCloseVoiceTalk.put("device_id", config.getDeviceId());
				jsonCloseVoiceTalk.put("channel_id", config.getChannel());
				jsonCloseVoiceTalk.put("stream_id", config.getStream());
				
				LogUtil.debugLog("DevicePlayer##closeTalk intent action down start ");
				int result	= config.isLocalePlayer()?NativeMediaPlayer.JniCloseLocalVoiceTalk(computePlayerId(ID), JniRequestUtils.getRequestToJni(jsonCloseVoiceTalk)):
					NativeMediaPlayer.JniCloseVoiceTalk(computePlayerId(ID), JniRequestUtils.getRequestToJni(jsonCloseVoiceTalk));
				LogUtil.debugLog("DevicePlayer##closeTalk intent action down ret = "+result);
				
			}
		});
		return CLOSE_TALK_TAG;
	}

	/**
	 * Closes all panes, then drops every view, config, playing flag and recording name, and the
	 * handler. Later posts from workers find a null handler and skip sending where they check for
	 * it.
	 */
	@Override
	public void clear(){
		closeAll();
		playerViews.clear();
		configs.clear();
		isPlayings	= new int[16];
		recordings.clear();
		playerThreadSingPool.clear();
		handler	= null;
	}
	
	/**
	 * Produces year-MM-DD!hh,mm,ss. The month gets one added because Calendar months start at 0,
	 * and the "!" is what message 7526 checks for.
	 */
	public String getCurrentTime(){
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR)+"-"+formatTime(c.get(Calendar.MONTH)+1)+"-"+formatTime(c.get(Calendar.DAY_OF_MONTH))+"!"
				+formatTime(c.get(Calendar.HOUR_OF_DAY))+","
				+formatTime(c.get(Calendar.MINUTE))+","
				+formatTime(c.get(Calendar.SECOND));
	
	}
	/**
	 * Pads values below 10 with a leading zero: 7 gives "07", 12 gives "12".
	 */
	private String formatTime(int number){
		return (number>=10?"":"0")+number;
	}
	
	/**
	 * Return codes of voiceAction, actionRecord and the talk methods.
	 */
	public static final int CLOSE_VOICE_OK_MODE		= 0x00000001;
	public static final int OPEN_VOICE_OK_MODE			= 0x00000000;
	public static final int DEFAULT_VOICE_MODE		= 0x00000002;
	public static final int DEFAULT_TALK_TAG			= 0x00000003;
	public static final int DEFAULT_RECORD				= -1;
	public static final int START_RECORD				= 0;
	public static final int STOP_RECORD				= 1;
	public static final int OPEN_TALK_TAG			= 1;
	public static final int CLOSE_TALK_TAG			= 2;
	/**
	 * Message code handled as a reconnect request; arg1 carries the native player id.
	 */
	public static final int	RECONNECT_JNI_MSG_TAG	= 4040;
	/**
	 * Sent in the player_action extra when a session or search reply has code 6 or 402.
	 */
	public static final int SHOW_CHANGED_ACCOUNT_DIALOG	= 10022;
	private static final int	RECORDSTREAMTEMP	=	0x0000000A;
	/**
	 * Audio settings sent with every voice talk start request.
	 */
	private static final int EAudioEcodeType= 1;
	private static final int SampleRate		= 8000;
	private static final int ChannelNum		= 1;
	private static final int BitWidth		= 8;
	/**
	 * Sent as file_type in every record search request.
	 */
	private static final int fileType	= 4;
}
