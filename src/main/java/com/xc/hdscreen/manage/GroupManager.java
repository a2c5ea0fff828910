/*
 * Builds a flat list of DeviceNode entries for groups, their devices and optionally each device's
 * channels, from two server lists plus direct devices read from the local database. A request
 * method records the page type and starts a thread that posts a group request and a device
 * request; each successful response reaches the handler, which stores it in Catelist or Devicelist
 * and calls getResult. getResult waits until both lists exist, sorts them, builds the nodes on an
 * AsyncTask, caches them in StringCache, broadcasts code 0 and drops both lists. Failures
 * broadcast 601, and init must supply the Context first.
 */
package com.xc.hdscreen.manage;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.bean.CateItem;
import com.xc.hdscreen.bean.DeviceNode;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.bean.RtspDeviceInfo;
import com.xc.hdscreen.db.DAO;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.net.HttpInferaceFactory;
import com.xc.hdscreen.utils.HTTPClient;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupManager {

	/**
	 * Created lazily by getInstance under the class lock, so every caller shares one set of lists,
	 * one page type and one handler.
	 */
	private static GroupManager manager;
	/**
	 * GET_GROUP_DEVICE_TYPE goes into Message.what from both request methods; the other two go
	 * into arg1 to say whether the payload is the group list or the device list.
	 */
	private static final int GET_GROUP_DEVICE_TYPE = 0;
	private static final int GET_SING_GROUP_TYPE = 1;
	private static final int GET_SING_DEVICE_TYPE = 2;
	/**
	 * Page types stored in fromType. Any value other than PLAYBACK_TAG merges direct devices into
	 * the tree. Channel nodes are built only for PLAYBACK_TAG and COMMON_TAG, so DEFAULT_TAG
	 * yields group and device nodes alone.
	 */
	public final static int DEFAULT_TAG = -1;
	public final static int COMMON_TAG = 0;
	public final static int PLAYBACK_TAG = 1;
	
	/**
	 * Carried as hasChannel in Message.arg2. The handler treats only NO_SHOULD_CHANNEL as "no
	 * channels", so any other value, SHOULD_CHANNEL included, builds channel nodes.
	 */
	public static final int SHOULD_CHANNEL = 1;
	public static final int NO_SHOULD_CHANNEL = 2;
	
	/**
	 * Set only through init and used for the database, resource strings and broadcasts, so init
	 * has to run before any request reaches those calls.
	 */
	private Context ctx;
	private String TAG = "GroupManager";
	
	private int requestType = -1;//请求类型
	/**
	 * Read when the nodes are built on the AsyncTask, not when the request starts, so it is the
	 * latest value given to a request method that counts.
	 */
	private int fromType = -1;//页面类型
	
	/**
	 * Filled by the handler from the group response (Catelist) and the device response
	 * (Devicelist). Null means that response has not arrived for the current request pair, and a
	 * finished build sets both back to null.
	 */
	private List<CateItem> Catelist;
	private List<EqupInfo> Devicelist;
	/**
	 * Guards replacing and reading the two list references across the handler thread, the request
	 * methods and the AsyncTask; the lists' own monitors are also taken around single edits.
	 */
	private final Object listLock = new Object();
	
	/**
	 * Created with no Looper argument, so it is bound to the Looper of the thread that first calls
	 * getInstance, and handleMessage runs there whatever thread the HTTP callback used.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// Only GET_GROUP_DEVICE_TYPE is handled. Both request methods copy their type argument
			// into what, and every caller passes it.
			if (msg.what == GET_GROUP_DEVICE_TYPE) {

				Bundle bundle = msg.getData();

				synchronized (listLock) {
				// Each response replaces the list with a new one, so a repeated group or device
				// response overwrites the earlier data rather than appending to it.
				if (msg.arg1 == GET_SING_GROUP_TYPE) {
					Catelist = new CopyOnWriteArrayList<CateItem>();
					if (bundle != null) {

						List<CateItem> tempDate = (List<CateItem>) bundle
								.getSerializable("responseDatakey");
						if (tempDate != null) {
							synchronized (Catelist) {
								Catelist.addAll(tempDate);
							}
						}
					}
				} else if (msg.arg1 == GET_SING_DEVICE_TYPE) {

					Devicelist = new CopyOnWriteArrayList<EqupInfo>();
					if (bundle != null) {

						List<EqupInfo> tempDate = (List<EqupInfo>) bundle
								.getSerializable("responseDatakey");
						if (tempDate != null) {
							synchronized (Devicelist) {
								Devicelist.addAll(tempDate);
							}
						}
					}
				}

				// Called after either response. Because getResult returns while the other list is
				// still null, only the second response of a pair leads to a build, whichever order
				// they arrive in.
				if (msg.arg2 == NO_SHOULD_CHANNEL) {
					getResult(false);
				} else {
					getResult(true);
				}
				}
				
			}
		}
	};

	private GroupManager() {

	}

	/**
	 * The null check and the creation both run under the class monitor, so two threads calling at
	 * once still get one instance.
	 */
	public static GroupManager getInstance() {
		synchronized (GroupManager.class) {
			if (manager == null) {
				manager = new GroupManager();
			}
			return manager;
		}

	}

	public void init(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Maps a numeric model string to a channel count by range, with both bounds exclusive. For
	 * example "2150" gives 8, "4350" gives 25, "2100" still gives 4, and a model outside every
	 * range such as "3000" keeps the default 4. Integer.parseInt throws NumberFormatException for
	 * a non-numeric string, and it is not caught here.
	 */
	private int createTotalChannel(String equoModle){
		
		int totalChannel = 4;
		
		int equpModel = Integer.parseInt(equoModle);
		if ((equpModel > 2000 && equpModel < 2101) || (equpModel > 4000 && equpModel < 4101)) {
			totalChannel = 4;
		} else if ((equpModel > 2100 && equpModel < 2201) || (equpModel > 4100 && equpModel < 4201)) {
			totalChannel = 8;
		} else if ((equpModel > 2200 && equpModel < 2301) || (equpModel > 4200 && equpModel < 4301)) {
			totalChannel = 16;
		} else if ((equpModel > 2300 && equpModel < 2401)) {
			totalChannel = 24;
		} else if ((equpModel > 2400 && equpModel < 2501)|| (equpModel > 4400 && equpModel < 4501)) {
			totalChannel = 32;
		}//25画面
		else if ((equpModel > 4500 && equpModel < 4601)||(equpModel > 4300 && equpModel < 4401)) {
			totalChannel = 25;
		}//9画面
		else if ((equpModel > 4600 && equpModel < 4701)) {
			totalChannel = 9;
		}
		else if ((equpModel > 4700 && equpModel < 4801)) {
			totalChannel = 36;
		}
		else if ((equpModel > 4800 && equpModel < 4901)) {
			totalChannel = 64;
		}
		
		return totalChannel;
	}
	
	/**
	 * Combines the two lists into the node list off the main thread. The early return means the
	 * first response of a pair does nothing and the second one starts the task.
	 */
	private void getResult(final boolean hasChannel) {
		if (Catelist == null || Devicelist == null) {
			return;
		}
		
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				if (Devicelist == null) {
					return null;
				}
				// listLock is held for the whole build so the handler cannot swap in a new list
				// midway. Both lists are checked again because a request method may have cleared
				// them since the first check.
				synchronized (listLock) {
					if (Catelist == null || Devicelist == null) {
						return null;
					}

					int j = 0;

					List<DeviceNode> tempList = new ArrayList<DeviceNode>();
					
					// Except on the playback page, each locally stored direct device joins a
					// synthetic group with id "-1" and order "-1". That order makes the group sort
					// ahead of any group with a non-negative order number.
					if(fromType != PLAYBACK_TAG) {//直连设备添加到分组中
						DAO dao = new DAO(ctx);
						List<RtspDeviceInfo> rtspDeviceInfoList = dao.getRtspDevices();
						// The database is closed right after reading, before any node is built.
						dao.closeDB();
						LogUtil.e("直连设备==", rtspDeviceInfoList+"");
						if (rtspDeviceInfoList.size() != 0) {
							CateItem itemTemp = new CateItem();
							itemTemp.setCateId("-1");
							itemTemp.setCateName(ctx.getString(R.string.direct_devices));
							itemTemp.setOrder_num("-1");
							synchronized (Catelist) {
								Catelist.add(itemTemp);
							}
							EqupInfo info = null;
							for (int i = 0; i < rtspDeviceInfoList.size(); i++) {
								// Each stored device is converted to an EqupInfo, placed in group
								// "-1" and flagged as direct.
								info = rtspDeviceInfoList.get(i).toConnetcinfo().toChooseItem().getInfo();
								info.setCateId("-1");
								info.setDirect(true);
								synchronized (Devicelist) {
									Devicelist.add(info);
								}
							}
						}
						LogUtil.e("直连设备==sss", Devicelist+"");
					}


					// With no groups, the cache is cleared and listeners still receive code 0.
					if (Catelist == null || Catelist.size() == 0) {

						StringCache.getInstance().saveBusinessDate(
								"com.longse.freeip.getdevicegroup", null);
						Action.actionBroadcast(ctx,
								0, "com.longse.freeip.getdevicegroup");
						synchronized (listLock) {
							Catelist = null;
							Devicelist = null;
						}
						return null;
					}
					
					List<CateItem> tempCatelist = null;
					
					synchronized (Catelist) {
						tempCatelist = new ArrayList<CateItem>();
						tempCatelist.addAll(Catelist);
						
						// Sorts a copy by numeric order_num, ascending, and writes it back into
						// the same list object; orders "-1", "2", "1" become "-1", "1", "2". An
						// order that fails to parse makes the comparator return 0, so that entry
						// compares as equal.
						Collections.sort(tempCatelist, new Comparator<CateItem>() {
							@Override
							public int compare(CateItem arg0, CateItem arg1) {
								try {
									String sOrder = arg0.getOrder_num();
									String sOrder1 = arg1.getOrder_num();
									
									int iOrder = Integer.valueOf(sOrder);
									int iOrder1 = Integer.valueOf(sOrder1);
									
									if (iOrder > iOrder1) {
										return 1;
									}
									if (iOrder < iOrder1) {
										return -1;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								return 0;
							}
						});
						
						Catelist.clear();
						Catelist.addAll(tempCatelist);
					}
					
					
					List<EqupInfo> tempDeviceList = null;
					
					synchronized (Devicelist) {
						tempDeviceList = new ArrayList<EqupInfo>();
						tempDeviceList.addAll(Devicelist);
						
						// Devices are sorted by the same rule, so within each group they appear in
						// ascending order_num.
						Collections.sort(tempDeviceList, new Comparator<EqupInfo>() {
							@Override
							public int compare(EqupInfo arg0, EqupInfo arg1) {
								try {
									String sOrder = arg0.getOrder_num();
									String sOrder1 = arg1.getOrder_num();
									
									int iOrder = Integer.valueOf(sOrder);
									int iOrder1 = Integer.valueOf(sOrder1);
									
									if (iOrder > iOrder1) {
										return 1;
									}
									if (iOrder < iOrder1) {
										return -1;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								return 0;
							}
						});
						
						Devicelist.clear();
						Devicelist.addAll(tempDeviceList);
					}
					
					
					// Sizes are taken after the direct devices were added, so they include the
					// direct group and its devices.
					int cateSize = Catelist.size();
					int deviceSize = 0;
					if (Devicelist != null) {
						deviceSize = Devicelist.size();
					}

					
					// Ids fall into three bands. Groups take 1 to cateSize, devices take the
					// following numbers as they are matched, and channels start after cateSize +
					// deviceSize. With 2 groups and 3 devices, groups are 1 and 2, devices 3 to 5,
					// and the first channel is 6.
					j += cateSize;

					//通道节点id排在分组和设备节点之后
					int channelId = j + deviceSize;
					
					int k = 0;
					EqupInfo equpInfo = null;
					CateItem item = null;
					DeviceNode node = null;
					DeviceNode child = null;

					// For each group, devices are matched by cateId with a full scan of
					// Devicelist; a device whose cateId matches no group gets no node.
					for (int i = 0; i < cateSize; i++) {
						item = Catelist.get(i);
						node = new DeviceNode();
						// Group node: its id is the 1-based position, its parent is 0, its type is
						// 0, and it holds an EqupInfo carrying only the group's id, name and
						// order.
						node.setId(i + 1);
						node.setpId(0);
						node.setLabel(item.getCateName());
						node.setType(0);
						EqupInfo info = new EqupInfo();
						info.setCateId(item.getCateId());
						info.setCateName(item.getCateName());
						info.setGroupOrderNum(item.getOrder_num());
						node.setDeviceInfo(info);
						int onlineNum = 0;

						int childCount = 0;
						for (k = 0; k < deviceSize; k++) {

							equpInfo = (EqupInfo) Devicelist.get(k);

							if (item.getCateId().equals(equpInfo.getCateId()) ) {
								childCount++;
								
								j += 1;
								// Only the exact string "1" counts as online.
								if (equpInfo.getIfOnLine().equals("1")) {
									onlineNum++;
								}
								child = new DeviceNode();
								child.setId(j);
								child.setpId(i + 1);

								child.setLabel(equpInfo.getDeviceName());
								// Writes the group's id and name back into the shared EqupInfo
								// object, which the device node and its channel nodes then
								// reference.
								equpInfo.setCateId(item.getCateId());
								equpInfo.setCateName(item.getCateName());
								child.setDeviceInfo(equpInfo);
								child.setIfOnLine(equpInfo.getIfOnLine());
								child.setType(1);
								tempList.add(child);
								// Devices whose model string is "IPC" get a device node but no
								// channel nodes; continue moves on to the next device.
								if (equpInfo.getEquoModleStr().equals("IPC")) {
									continue;
								}

								if(hasChannel) {
									
									int channelSize = createTotalChannel(equpInfo.getEquoModle());
									
									// Channel nodes for one device: each takes the next channelId,
									// has the device node's id as parent and type 2, and uses a
									// 1-based number in its label and a 0-based mode. Only the
									// last carries channelSize as groupPosition, the rest carry
									// -1; an 8-channel device gets modes 0 to 7, and only the
									// eighth has 8.
									if (fromType == PLAYBACK_TAG) {
										List<DeviceNode> childs = new ArrayList<DeviceNode>();
										for (int m = 1; m <= channelSize; m++) {
											channelId += 1;
											DeviceNode childNew = new DeviceNode();
											if (m == channelSize) {
												childNew.setGroupPosition(channelSize);
											}else {
												childNew.setGroupPosition(-1);
											}
											childNew.setId(channelId);
											childNew.setpId(j);
	
											childNew.setLabel(ctx
													.getString(R.string.device_mode_name) + m);
											equpInfo.setCateId(item.getCateId());
											equpInfo.setCateName(item.getCateName());
											childNew.setDeviceInfo(equpInfo);
											child.setIfOnLine(equpInfo.getIfOnLine());
											childNew.setMode(m - 1);
											childNew.setType(2);
											childs.add(childNew);
										}
	
										// Sorted by order_num under the same rule as groups and
										// devices; nodes whose order does not parse compare as
										// equal.
										Collections.sort(childs,
												new Comparator<DeviceNode>() {
	
													@Override
													public int compare(DeviceNode arg0,
																	   DeviceNode arg1) {
														try {
															String sOrder = arg0
																	.getOrder_num();
															String sOrder1 = arg1
																	.getOrder_num();
	
															int iOrder = Integer
																	.valueOf(sOrder);
															int iOrder1 = Integer
																	.valueOf(sOrder1);
	
															if (iOrder > iOrder1) {
																return 1;
															}
															if (iOrder < iOrder1) {
																return -1;
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
														return 0;
													}
												});
										// Channels are appended straight after their device node,
										// so tempList reads device, its channels, then the next
										// device.
										tempList.addAll(childs);
									}else if (fromType == COMMON_TAG) {
										List<DeviceNode> childs = new ArrayList<DeviceNode>();
										for (int m = 1; m <= channelSize; m++) {
											channelId += 1;
	
											DeviceNode childNew = new DeviceNode();
											if (m == channelSize) {
												childNew.setGroupPosition(channelSize);
											}else {
												childNew.setGroupPosition(-1);
											}
											childNew.setId(channelId);
											childNew.setpId(j);
	
											childNew.setLabel(ctx
													.getString(R.string.device_mode_name) + m);
											equpInfo.setCateId(item.getCateId());
											equpInfo.setCateName(item.getCateName());
											childNew.setDeviceInfo(equpInfo);
											child.setIfOnLine(equpInfo.getIfOnLine());
											childNew.setMode(m - 1);
											childNew.setType(2);
											childs.add(childNew);
										}
	
										Collections.sort(childs,
												new Comparator<DeviceNode>() {
	
													@Override
													public int compare(DeviceNode arg0,
																	   DeviceNode arg1) {
														try {
															String sOrder = arg0
																	.getOrder_num();
															String sOrder1 = arg1
																	.getOrder_num();
	
															int iOrder = Integer
																	.valueOf(sOrder);
															int iOrder1 = Integer
																	.valueOf(sOrder1);
	
															if (iOrder > iOrder1) {
																return 1;
															}
															if (iOrder < iOrder1) {
																return -1;
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
														return 0;
													}
												});
										tempList.addAll(childs);
									}
								}
							}

						}
						// The online and total counts cover only the devices matched to this
						// group.
						node.setOnlineDeviceNum(onlineNum);
						node.setDeviceNum(childCount);
						// Stores the device count on the group's last device node. The childCount
						// check keeps a group without devices from touching the previous group's
						// last device, which child still points to.
						if (child != null && childCount > 0) {
							child.setGroupPosition(childCount);
						}
						// The group node is appended after all its devices and channels, so each
						// group follows its own entries in tempList.
						tempList.add(node);
					}
					// Only the finished list is cached. Listeners are then told with code 0 under
					// the same action string that failures use with 601.
					StringCache.getInstance().saveBusinessDate(
							"com.longse.freeip.getdevicegroup", tempList);
					
					Action.actionBroadcast(ctx,
							0, "com.longse.freeip.getdevicegroup");
					LogUtil.debugLog("group device data response parse ok");
					
					// Both lists are dropped so the next request pair starts empty and getResult
					// again waits for both responses.
					synchronized (Catelist) {
						Catelist = null;
						Devicelist = null;
					}
				}
				
				return null;
			}
		}.execute();
	}
	
	/**
	 * Builds the node list from direct devices alone, with no server request. It sets the common
	 * page type, clears the cache, and runs the same grouping, sorting and id layout as getResult
	 * on an AsyncTask. Channel nodes are built for every non-IPC device, because this path has no
	 * hasChannel switch.
	 */
	public void getDaodata(){
		fromType = COMMON_TAG;
		Catelist = new CopyOnWriteArrayList<CateItem>();
		Devicelist = new CopyOnWriteArrayList<EqupInfo>();
		// The cache is cleared before the task runs, so readers see no data until the broadcast
		// arrives.
		StringCache.getInstance().saveBusinessDate(
				"com.longse.freeip.getdevicegroup", null);
		if (Catelist == null || Devicelist == null) {
			return;
		}
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					if (Devicelist == null) {
						return null;
					}
					synchronized (Devicelist) {

						int j = 0;

						List<DeviceNode> tempList = new ArrayList<DeviceNode>();

						if(fromType != PLAYBACK_TAG) {//直连设备添加到分组中
							DAO dao = new DAO(ctx);
							List<RtspDeviceInfo> rtspDeviceInfoList = dao.getRtspDevices();
							dao.closeDB();
							LogUtil.e("直连设备==", rtspDeviceInfoList+"");
							// With no direct devices there is nothing to show: the lists are
							// dropped and code 0 is broadcast while the cache is still empty.
							if (rtspDeviceInfoList.size() == 0) {
								synchronized (Catelist) {
									Catelist = null;
									Devicelist = null;
								}

								LogUtil.e(TAG, "device===null");
								Action.actionBroadcast(ctx,
										0, "com.longse.freeip.getdevicegroup");
								return null;
							}else {
								CateItem itemTemp = new CateItem();
								itemTemp.setCateId("-1");
								itemTemp.setCateName(ctx.getString(R.string.direct_devices));
								itemTemp.setOrder_num("-1");
								synchronized (Catelist) {
									Catelist.add(itemTemp);
								}


								EqupInfo info = null;
								for (int i = 0; i < rtspDeviceInfoList.size(); i++) {
									info = rtspDeviceInfoList.get(i).toConnetcinfo().toChooseItem().getInfo();
									info.setCateId("-1");
									info.setDirect(true);
									synchronized (Devicelist) {
										Devicelist.add(info);
									}
								}

							}

						}

						if (Catelist == null || Catelist.size() == 0) {

							Action.actionBroadcast(ctx,
									0, "com.longse.freeip.getdevicegroup");
							synchronized (Catelist) {
								Catelist = null;
								Devicelist = null;
							}
							return null;
						}

						List<CateItem> tempCatelist = null;

						synchronized (Catelist) {
							tempCatelist = new ArrayList<CateItem>();
							tempCatelist.addAll(Catelist);

							Collections.sort(tempCatelist, new Comparator<CateItem>() {
								@Override
								public int compare(CateItem arg0, CateItem arg1) {
									try {
										String sOrder = arg0.getOrder_num();
										String sOrder1 = arg1.getOrder_num();

										int iOrder = Integer.valueOf(sOrder);
										int iOrder1 = Integer.valueOf(sOrder1);

										if (iOrder > iOrder1) {
											return 1;
										}
										if (iOrder < iOrder1) {
											return -1;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									return 0;
								}
							});

							Catelist.clear();
							Catelist.addAll(tempCatelist);
						}


						List<EqupInfo> tempDeviceList = null;

						synchronized (Devicelist) {
							tempDeviceList = new ArrayList<EqupInfo>();
							tempDeviceList.addAll(Devicelist);

							Collections.sort(tempDeviceList, new Comparator<EqupInfo>() {
								@Override
								public int compare(EqupInfo arg0, EqupInfo arg1) {
									try {
										String sOrder = arg0.getOrder_num();
										String sOrder1 = arg1.getOrder_num();

										int iOrder = Integer.valueOf(sOrder);
										int iOrder1 = Integer.valueOf(sOrder1);

										if (iOrder > iOrder1) {
											return 1;
										}
										if (iOrder < iOrder1) {
											return -1;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									return 0;
								}
							});

							Devicelist.clear();
							Devicelist.addAll(tempDeviceList);
						}


						int cateSize = Catelist.size();
						int deviceSize = 0;
						if (Devicelist != null) {
							deviceSize = Devicelist.size();
						}


						// Same id bands as in getResult: groups first, then devices, then
						// channels.
						j += cateSize;

						//通道节点id排在分组和设备节点之后
						int channelId = j + deviceSize;

						int k = 0;
						EqupInfo equpInfo = null;
						CateItem item = null;
						DeviceNode node = null;
						DeviceNode child = null;

						for (int i = 0; i < cateSize; i++) {
							item = Catelist.get(i);
							node = new DeviceNode();
							node.setId(i + 1);
							node.setpId(0);
							node.setLabel(item.getCateName());
							node.setType(0);
							EqupInfo info = new EqupInfo();
							info.setCateId(item.getCateId());
							info.setCateName(item.getCateName());
							info.setGroupOrderNum(item.getOrder_num());
							node.setDeviceInfo(info);
							int onlineNum = 0;

							int childCount = 0;
							for (k = 0; k < deviceSize; k++) {

								equpInfo = (EqupInfo) Devicelist.get(k);

								if (item.getCateId().equals(equpInfo.getCateId()) ) {
									childCount++;

									j += 1;
									if (equpInfo.getIfOnLine().equals("1")) {
										onlineNum++;
									}
									child = new DeviceNode();
									child.setId(j);
									child.setpId(i + 1);

									child.setLabel(equpInfo.getDeviceName());
									equpInfo.setCateId(item.getCateId());
									equpInfo.setCateName(item.getCateName());
									child.setDeviceInfo(equpInfo);
									child.setIfOnLine(equpInfo.getIfOnLine());
									child.setType(1);
									tempList.add(child);
									if (equpInfo.getEquoModleStr().equals("IPC")) {
										continue;
									}

										// The channel count comes from createTotalChannel on the
										// model number; fromType was set to COMMON_TAG at the
										// start of this method.
										int channelSize = createTotalChannel(equpInfo.getEquoModle());

										if (fromType == PLAYBACK_TAG) {
											List<DeviceNode> childs = new ArrayList<DeviceNode>();
											for (int m = 1; m <= channelSize; m++) {
												channelId += 1;
												DeviceNode childNew = new DeviceNode();
												if (m == channelSize) {
													childNew.setGroupPosition(channelSize);
												}else {
													childNew.setGroupPosition(-1);
												}
												childNew.setId(channelId);
												childNew.setpId(j);

												childNew.setLabel(ctx
														.getString(R.string.device_mode_name) + m);
												equpInfo.setCateId(item.getCateId());
												equpInfo.setCateName(item.getCateName());
												childNew.setDeviceInfo(equpInfo);
												child.setIfOnLine(equpInfo.getIfOnLine());
												childNew.setMode(m - 1);
												childNew.setType(2);
												childs.add(childNew);
											}

											Collections.sort(childs,
													new Comparator<DeviceNode>() {

														@Override
														public int compare(DeviceNode arg0,
																		   DeviceNode arg1) {
															try {
																String sOrder = arg0
																		.getOrder_num();
																String sOrder1 = arg1
																		.getOrder_num();

																int iOrder = Integer
																		.valueOf(sOrder);
																int iOrder1 = Integer
																		.valueOf(sOrder1);

																if (iOrder > iOrder1) {
																	return 1;
																}
																if (iOrder < iOrder1) {
																	return -1;
																}
															} catch (Exception e) {
																e.printStackTrace();
															}
															return 0;
														}
													});
											tempList.addAll(childs);
										}else if (fromType == COMMON_TAG) {
											List<DeviceNode> childs = new ArrayList<DeviceNode>();
											for (int m = 1; m <= channelSize; m++) {
												channelId += 1;

												DeviceNode childNew = new DeviceNode();
												if (m == channelSize) {
													childNew.setGroupPosition(channelSize);
												}else {
													childNew.setGroupPosition(-1);
												}
												childNew.setId(channelId);
												childNew.setpId(j);

												childNew.setLabel(ctx
														.getString(R.string.device_mode_name) + m);
												equpInfo.setCateId(item.getCateId());
												equpInfo.setCateName(item.getCateName());
												childNew.setDeviceInfo(equpInfo);
												child.setIfOnLine(equpInfo.getIfOnLine());
												childNew.setMode(m - 1);
												childNew.setType(2);
												childs.add(childNew);
											}

											Collections.sort(childs,
													new Comparator<DeviceNode>() {

														@Override
														public int compare(DeviceNode arg0,
																		   DeviceNode arg1) {
															try {
																String sOrder = arg0
																		.getOrder_num();
																String sOrder1 = arg1
																		.getOrder_num();

																int iOrder = Integer
																		.valueOf(sOrder);
																int iOrder1 = Integer
																		.valueOf(sOrder1);

																if (iOrder > iOrder1) {
																	return 1;
																}
																if (iOrder < iOrder1) {
																	return -1;
																}
															} catch (Exception e) {
																e.printStackTrace();
															}
															return 0;
														}
													});
											tempList.addAll(childs);
										}

								}

							}
							node.setOnlineDeviceNum(onlineNum);
							node.setDeviceNum(childCount);
							if (child != null) {
								child.setGroupPosition(childCount);
							}
							tempList.add(node);
						}
						// Cached and broadcast as in getResult, after which the lists are dropped.
						StringCache.getInstance().saveBusinessDate(
								"com.longse.freeip.getdevicegroup", tempList);

						Action.actionBroadcast(ctx,
								0, "com.longse.freeip.getdevicegroup");
						LogUtil.debugLog("group device data response parse ok");

						synchronized (Catelist) {
							Catelist = null;
							Devicelist = null;
						}
					}

					return null;
				}
			}.execute();

	}

	/**
	 * Clears any earlier lists under listLock, then on a new thread posts the group request
	 * followed by the device request. type is passed on to pick the device endpoint: 2 selects the
	 * VR list, 3 selects local devices, and any other value selects all devices.
	 */
	public void getGroupDevice(final int fromType, final int type, final int hasChannel){
		
		this.fromType = fromType;
		System.out.println("3333333333333333type =="+type);
		// Either list left from an earlier request pair is dropped, so it cannot join this pair's other list.
		synchronized (listLock) {
		if(Devicelist != null) {
			synchronized (Devicelist) {
				Devicelist = null;
			}
		}
		if(Catelist != null) {
			synchronized (Catelist) {
				Catelist = null;
			}
		}
		}
		// Whatever order the two responses reach the handler in, the build waits until both lists
		// are present.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(type == 4){
					getGroupFromServer("com.longse.freeip.getdevicegroup", GET_GROUP_DEVICE_TYPE, hasChannel);

				}else {
					getGroupFromServer("com.longse.freeip.getdevicegroup", GET_GROUP_DEVICE_TYPE, hasChannel);

				}

				getDeviceLiset("com.longse.freeip.getdevicegroup", GET_GROUP_DEVICE_TYPE, type, hasChannel);
			}
		}).start();
	}
	/**
	 * Same pair of requests as getGroupDevice, but without clearing the lists first.
	 */
	public void getVrGroupDevice(final int fromType, final int type, final int hasChannel){

		this.fromType = fromType;

		new Thread(new Runnable() {
			@Override
			public void run() {
					getGroupFromServer("com.longse.freeip.getdevicegroup", GET_GROUP_DEVICE_TYPE, hasChannel);


				getDeviceLiset("com.longse.freeip.getdevicegroup", GET_GROUP_DEVICE_TYPE, type, hasChannel);
			}
		}).start();
	}

	/**
	 * Clears both lists and requests the groups plus the full device list, since equipType 0
	 * selects the all-devices endpoint.
	 */
	public void getGroupDeviceFreeIp(final int fromType, final int hasChannel){
		
		this.fromType = fromType;
		
		synchronized (listLock) {
		if(Devicelist != null) {
			synchronized (Devicelist) {
				Devicelist = null;
			}
		}
		if(Catelist != null) {
			synchronized (Catelist) {
				// Empties the list object before dropping the reference, so anything still holding
				// that same instance sees it empty as well.
				Catelist.clear();
				Catelist = null;
			}
		}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {

				getGroupFromServer("com.longse.freeip.getdevicegroup", GET_GROUP_DEVICE_TYPE, hasChannel);


				getDeviceLiset("com.longse.freeip.getdevicegroup", GET_GROUP_DEVICE_TYPE, 0, hasChannel);
			}
		}).start();
	}
	
	/**
	 * Posts an empty parameter map and, on code 0, parses each entry of the "data" array with
	 * CateItem.parse, skipping null results. The list travels to the handler in a Bundle, with
	 * what set to the caller's type, arg1 marking it as the group list and arg2 carrying
	 * hasChannel.
	 */
	private void getGroupFromServer(final String action, final int type, final int hasChannel) {
		Map<String, String> params = new HashMap<>();

		HttpInferaceFactory.getPostResponse("http://server.example/as/deviceCate/getFenZuList", params, new HttpInferaceFactory.postCallBack() {
			@Override
			public void responseSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					if(object.getInt("code")== 0){
						JSONArray json_array = object.getJSONArray("data");

						CateItem item = null;
						List<CateItem> cateTemp = new ArrayList<>();
						for (int i = 0; i < json_array.length(); i++) {
							JSONObject json_item = json_array.getJSONObject(i);
							item = CateItem.parse(json_item);
							if (item != null) {
								cateTemp.add(item);
							}
						}

						Bundle bundle = new Bundle();
						// The cast holds because ArrayList implements Serializable.
						bundle.putSerializable("responseDatakey", (Serializable) cateTemp);

						Message msg = Message.obtain();
						msg.what = type;
						msg.arg1 = GET_SING_GROUP_TYPE;

						msg.arg2 = hasChannel;
						msg.setData(bundle);

						handler.sendMessage(msg);
						LogUtil.debugLog(TAG + "##getGroupList response parse ok");
					}else {
						// A non-zero code, a parse exception and a transport error all broadcast
						// 601 under the action and send no Message, so Catelist is not filled for
						// this pair.
						Action.actionBroadcast(ctx, 601, action);
					}
				} catch (Exception e) {
					Action.actionBroadcast(ctx, 601, action);
					e.printStackTrace();
				}
			}

			@Override
			public void responseError(int error) {
				Action.actionBroadcast(ctx, 601, action);
			}
		});
	}

	/**
	 * Chooses the device endpoint from equipType, then parses the "data" array with
	 * EqupInfo.parse, skipping null objects and null results, and sends the list to the handler
	 * with arg1 marking it as the device list.
	 */
	private void getDeviceLiset(final String action, final int type, int equipType, final int hasChannel) {
		Map<String, String> params = new HashMap<>();
		String url = null;
		// equipType 2 selects the VR device list and 3 the local device list; every other value,
		// including 0 from getGroupDeviceFreeIp, selects all devices.
		if(equipType==GET_SING_DEVICE_TYPE){
			url = "http://server.example/as/device/getVrDevices";
		}else if(equipType==3){
			//本地设备
			url = "http://server.example/as/device/getLocaleDevices";
		}else {
			//全部设备
			url = "http://server.example/as/device/getAllDevices";
		}
		HttpInferaceFactory.getPostResponse(url, params, new HttpInferaceFactory.postCallBack() {
			@Override
			public void responseSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					if(object.getInt("code")== 0){
						JSONArray jsonArray = object.getJSONArray("data");
						JSONObject json_object = null;

						EqupInfo da = null;
						List<EqupInfo> temp = new ArrayList<>();

						for (int i = 0; i < jsonArray.length(); i++) {
							json_object = jsonArray.getJSONObject(i);
							if (json_object != null) {
								da = EqupInfo.parse(json_object);
								if (da != null) {
									temp.add(da);
								}
							}
						}

						Bundle bundle = new Bundle();
						bundle.putSerializable("responseDatakey",
								(Serializable) temp);

						Message msg = Message.obtain();
						msg.what = type;
						msg.arg1 = GET_SING_DEVICE_TYPE;
						msg.arg2 = hasChannel;
						msg.setData(bundle);
						handler.sendMessage(msg);

						LogUtil.debugLog(TAG
								+ "##getDeviceList response parse ok");
					}else {
						// Failures are reported as in getGroupFromServer: 601 under the action,
						// and Devicelist stays unfilled.
						Action.actionBroadcast(ctx, 601, action);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Action.actionBroadcast(ctx, 601, action);
				}
			}
			@Override
			public void responseError(int error) {
				Action.actionBroadcast(ctx, 601, action);
			}
		});
	}

	/**
	 * Builds the parameters and passes them, with the URL and an action string, to a new
	 * HTTPClient. Null arguments become empty strings, so every key is always present.
	 */
	public void updateGroupOrder(String orderNew, String cateId){

		Map<String, String> params = new HashMap<String, String>();
		params.put("new_order", orderNew == null ? "" : orderNew);
		params.put("cate_id", cateId == null ? "" : cateId);
		
		new HTTPClient(ctx,
				"http://server.example/as/deviceCate/changeCateOrder", params,"com.longse.freeip.updategrouporder");
	}
	
	/**
	 * Same pattern for a device's order inside a group, keyed by device_id and cate_id, with nulls
	 * sent as empty strings.
	 */
	public void updateDeviceOrder(String deviceId, String groupId, String orderNum) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("device_id", deviceId == null ? "" : deviceId);
		params.put("cate_id", groupId == null ? "" : groupId);
		params.put("order_num", orderNum == null ? "" : orderNum);
		
		new HTTPClient(ctx,
				"http://server.example/as/device/changeDeviceOrderNumInCate", params,"com.longse.freeip.updategroupdeviceorder");

	}
	
	/**
	 * Same pattern for one channel's order on a device, keyed by device_id and channel, with nulls
	 * sent as empty strings.
	 */
	public void updateDeviceChannelOrder(String deviceId, String channel, String orderNum) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("device_id", deviceId == null ? "" : deviceId);
		params.put("channel", channel == null ? "" : channel);
		params.put("order_num", orderNum == null ? "" : orderNum);
		
		new HTTPClient(ctx,
				"http://server.example/as/device/changeChannelOrder", params,"com.longse.freeip.updategroupdevicechannelorder");
		
	}
}
