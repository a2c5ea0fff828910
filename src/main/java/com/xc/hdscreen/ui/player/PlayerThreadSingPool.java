/*
 * Runs player work in order for each device-and-channel key. Every public method posts a task to
 * one single-thread executor, so the key-to-worker map and the play-id records are only read and
 * changed in call order, on that executor's thread. The offerRunnable overloads remove dead
 * workers, find or create the worker for a key and hand it the WaitRunnable; they differ in when
 * an existing worker is reused. sendMessage sends a JniResponseBean to the worker for its key or,
 * for session status, to every worker of the device. clear asks each worker to clear and then
 * empties the map.
 */
package com.xc.hdscreen.ui.player;

import android.text.TextUtils;

import com.xc.hdscreen.bean.JniResponseBean;
import com.xc.hdscreen.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlayerThreadSingPool {
	
	/**
	 * Passed to WeakHashMap only as its initial capacity; nothing here limits the number of
	 * workers to 16.
	 */
	private static final int MAX_THREAD = 16;
	
	/**
	 * Key is the device id followed by the channel id. In a WeakHashMap an entry can disappear
	 * once its key string is no longer strongly reachable elsewhere, so a later lookup can miss
	 * and create a new worker.
	 */
	private Map<String, PlayerQueueWaitThread> list;
	
	/**
	 * Maps a play id to the key it was last switched to; a plain HashMap is enough because only
	 * executor tasks touch it.
	 */
	private Map<Integer, String> switchRecords;
	
	private ExecutorService service ;
	
	public PlayerThreadSingPool(){
		list = Collections.synchronizedMap(new WeakHashMap<String, PlayerQueueWaitThread>(MAX_THREAD));
		switchRecords = new HashMap<Integer, String>();
		// With one thread, tasks run in call order and no two tasks ever change the maps at the
		// same time.
		service = Executors.newSingleThreadExecutor();
	}
	
	public synchronized void clear(){
		// Runs after every task already queued, so earlier offers reach their workers before those
		// workers are cleared.
		service.execute(new Runnable() {
			
			@Override
			public void run() {
				Iterator<Entry<String, PlayerQueueWaitThread>> it = list.entrySet().iterator();
				while(it.hasNext()){
					Entry<String, PlayerQueueWaitThread> entry = it.next();
					if(entry.getValue() != null){
						entry.getValue().clear();
					}
				}
				list.clear();
			}
		});
		
	}
	
	/**
	 * 分发消息
	 * @param deviceIdAndChannel
	 * @param runnable
	 * @param closePlayer
	 */
	public synchronized void offerRunnable(final String deviceIdAndChannel, final WaitRunnable runnable, final boolean closePlayer){
		// A null runnable is dropped before anything is queued, so nothing is removed or created
		// for it.
		if(runnable == null)return;
		service.execute(new Runnable() {
			
			@Override
			public void run() {
				LogUtil.debugLog("PlayerThreadSingPool##offerRunnable playerid = %s , list size = %d", deviceIdAndChannel,list.size());
				List<String> remove_list = new ArrayList<String>();
				Iterator<Entry<String, PlayerQueueWaitThread>> it = list.entrySet().iterator();
				while(it.hasNext()){
					Entry<String, PlayerQueueWaitThread> entry = it.next();
					// Dead keys are collected here and removed after the loop, because removing
					// from the map while iterating its entry set would throw
					// ConcurrentModificationException.
					if(entry.getValue() != null && entry.getValue().isAlive()){						
					}else{
						remove_list.add(entry.getKey());
					}
				}
				Iterator<String> it2 = remove_list.iterator();
				while(it2.hasNext()){
					String key = it2.next();
					list.remove(key);
				}
				PlayerQueueWaitThread t = list.get(deviceIdAndChannel);
				if(t != null){
					// The existing worker is cleared before the new runnable is offered, never
					// after.
					if(closePlayer){
						t.clear();
					}
					// Reuse needs the state to be exactly RUNNABLE. A live worker that is waiting,
					// blocked or sleeping is dropped from the map and replaced, unlike the
					// two-argument overload, which reuses any live worker.
					if(t.getState() == Thread.State.RUNNABLE){
						t.offerRunnable(runnable);
						return;
					}else{
						list.remove(deviceIdAndChannel);
						t = null;
					}				
				}
				if(t == null){
					LogUtil.debugLog("PlayerThreadSingPool##offerRunnable create thread playerid = %s", deviceIdAndChannel);
					t = new PlayerQueueWaitThread(deviceIdAndChannel);
					list.put(deviceIdAndChannel, t);				 
				}
				t.offerRunnable(runnable);
				LogUtil.debugLog("PlayerThreadSingPool##offerRunnable playerid = %s , offer list size = %d", deviceIdAndChannel,list.size());
			}
		});
		
	}
	
	/**
	 * 分发消息
	 * @param deviceIdAndChannel
	 * @param runnable
	 */
	public synchronized void offerRunnable(final String deviceIdAndChannel, final WaitRunnable runnable){
		if(runnable == null)return;
		service.execute(new Runnable() {
			
			@Override
			public void run() {
				LogUtil.debugLog("PlayerThreadSingPool##offerRunnable playerid = %s , list size = %d", deviceIdAndChannel,list.size());
				List<String> remove_list = new ArrayList<String>();
				Iterator<Entry<String, PlayerQueueWaitThread>> it = list.entrySet().iterator();
				while(it.hasNext()){
					Entry<String, PlayerQueueWaitThread> entry = it.next();
					if(entry.getValue() != null && entry.getValue().isAlive()){
						
					}else{
						remove_list.add(entry.getKey());
					}
				}
				Iterator<String> it2 = remove_list.iterator();
				while(it2.hasNext()){
					String key = it2.next();
					list.remove(key);
				}
				PlayerQueueWaitThread t = list.get(deviceIdAndChannel);
				// Any live worker is reused, whatever its thread state.
				if(t != null && !t.isAlive()){
					list.remove(deviceIdAndChannel);
					t = null;
				}				
				if(t == null){
					LogUtil.debugLog("PlayerThreadSingPool##offerRunnable create thread playerid = %s", deviceIdAndChannel);
					t = new PlayerQueueWaitThread(deviceIdAndChannel);
					list.put(deviceIdAndChannel, t);				 
				}
				t.offerRunnable(runnable);
				LogUtil.debugLog("PlayerThreadSingPool##offerRunnable playerid = %s , offer list size = %d", deviceIdAndChannel,list.size());
			}
		});
	}
	
	/**
	 * 切换流管理
	 * @param deviceIdAndChannel
	 * @param runnable
	 * @param playid
	 */
	public synchronized void offerRunnable(final String deviceIdAndChannel, final WaitRunnable runnable,final int playid){
		if(runnable == null)return;
		service.execute(new Runnable() {
			
			@Override
			public void run() {
				LogUtil.debugLog("PlayerThreadSingPool##offerRunnable playerid = %s , list size = %d", deviceIdAndChannel,list.size());
				// If this playid already switched to a key whose thread is RUNNABLE, the runnable
				// goes to that same thread, and the thread is re-keyed under the new key. The
				// record is updated to the new key.
				String old_key = switchRecords.get(playid);
				if(!TextUtils.isEmpty(old_key)){
					PlayerQueueWaitThread t_old_key = list.get(old_key);
					if(t_old_key != null && (t_old_key.getState() == Thread.State.RUNNABLE)){
						LogUtil.debugLog("PlayerThreadSingPool##offerRunnable switchrevord dev = %s,playid = %d",deviceIdAndChannel,playid);
						t_old_key.offerRunnable(runnable);
						list.remove(old_key);
						list.put(deviceIdAndChannel, t_old_key);
						switchRecords.put(playid, deviceIdAndChannel);
						return;
					}else{
						// A recorded key whose worker is gone or not RUNNABLE is forgotten, and
						// the call falls through to the normal find-or-create path.
						switchRecords.remove(playid);
					}
				}
				List<String> remove_list = new ArrayList<String>();
				Iterator<Entry<String, PlayerQueueWaitThread>> it = list.entrySet().iterator();
				while(it.hasNext()){
					Entry<String, PlayerQueueWaitThread> entry = it.next();
					if(entry.getValue() != null && entry.getValue().isAlive()){
						
					}else{
						remove_list.add(entry.getKey());
					}
				}
				for(String key : remove_list){
					list.remove(key);
				}
				PlayerQueueWaitThread t = list.get(deviceIdAndChannel);
				if(t != null && !t.isAlive()){
					list.remove(deviceIdAndChannel);
					t = null;
				}
				if(t == null){
					LogUtil.debugLog("PlayerThreadSingPool##offerRunnable create thread playerid = %s", deviceIdAndChannel);
					t = new PlayerQueueWaitThread(deviceIdAndChannel);
					list.put(deviceIdAndChannel, t);		
				}
				// Recorded even when an existing worker was reused, so the next call with this
				// play id can follow the worker to a new key.
				switchRecords.put(playid, deviceIdAndChannel);
				t.offerRunnable(runnable);
				LogUtil.debugLog("PlayerThreadSingPool##offerRunnable playerid = %s , offer list size = %d", deviceIdAndChannel,list.size());
			}
		});
	}
	
	
	/**
	 * 给播放消息线程发送消息
	 * @param msg
	 */
	public synchronized void sendMessage(final JniResponseBean msg){
		if(msg == null){
			return;
		}
		service.execute(new Runnable() {
			
			@Override
			public void run() {
				// Built the same way as the offer keys, e.g. device "d7" and channel "2" give
				// "d72".
				String playerid = msg.getDeviceId()+msg.getChannelId();
				if(TextUtils.isEmpty(playerid)){
					return;
				}
				LogUtil.debugLog("PlayerThreadSingPool##sendMessage playerid = %s , msg = %s", playerid,msg);
			
					// Session status goes to every worker whose key starts with the device id,
					// i.e. each channel of that device.
					if("session_status".equals(msg.getType())){						
						List<String> remove_list = new ArrayList<String>();
						Iterator<Entry<String, PlayerQueueWaitThread>> it = list.entrySet().iterator();
						while(it.hasNext()){
							Entry<String, PlayerQueueWaitThread> entry = it.next();
							if(entry.getKey().startsWith(msg.getDeviceId())){
								LogUtil.debugLog("PlayerThreadSingPool##sendMessage for playerid = %s", entry.getKey());
								if(entry.getValue() != null && entry.getValue().isAlive()){
									LogUtil.debugLog("PlayerThreadSingPool##sendMessage for playerid = %s send value threadid = %s", entry.getKey(),entry.getValue().getId()+"");
									entry.getValue().sendMessage(msg);
									LogUtil.debugLog("PlayerThreadSingPool##sendMessage for playerid = %s send value222", entry.getKey());
								}else{
									// Dead workers found during the scan are removed after it, as
									// in the offer methods.
									remove_list.add(entry.getKey());
								}
							}
						}
						for(String remkey:remove_list){
							list.remove(remkey);
						}
			
					}else{
						// Other messages go only to an existing worker for the exact key; none is
						// created, so a message for a key with no worker is dropped.
						PlayerQueueWaitThread t = list.get(playerid);
						if(t != null){
							t.sendMessage(msg);
						}
					}
				LogUtil.debugLog("PlayerThreadSingPool##sendMessage list size = %d", list.size());
			}
		});
	
	}
}
