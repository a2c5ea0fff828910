/*
 * Sends a profile picture and feedback text to the account server and reports each outcome as a
 * local broadcast. init must receive a Context first, because every result, including early
 * failures, is broadcast through it. sendImage finds the file, shrinks it into the picture cache
 * folder of LocaleFileManager and uploads that copy. SendSugMsg posts four form fields. Both use
 * the same codes: 200 for success, 401 with the server's msg, 601 for a parse or network failure,
 * and 701 from sendImage when no file is found.
 */
package com.xc.hdscreen.manage;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.utils.HTTPClient;
import com.xc.hdscreen.utils.LogUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SendSuggManager {

    private Context context;
    private static SendSuggManager suggManager;
    /**
     * Creates the shared instance lazily under the class lock; it is not usable until init has
     * stored a Context.
     */
    public static SendSuggManager getinstance(){
        synchronized (SendSuggManager.class)
        {
            if(suggManager == null){
                suggManager = new SendSuggManager();
            }
            return suggManager;
        }

    }

    public void init(Context ctx){
        this.context = ctx;
    }

    public void sendImage(final String imgPath){
        // An empty path fails at once with code 701, before any thread starts.
        if (android.text.TextUtils.isEmpty(imgPath)) {
            Action.actionBroadcast(context, 701, "com.longse.freeip.setPic");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {

                File f = new File(imgPath);
                // When no file exists at the raw string, it is parsed as a URI and its path part
                // is tried, so a file URI string still finds the file on disk.
                if (!f.exists()) {
                    boolean fileError = true;
                    Uri fileUri = Uri.parse(imgPath);
                    if (fileUri != null) {
                        String path = fileUri.getPath();
                        if (path != null) {
                            LogUtil.debugLog("##SendSuggManager   sendImage  path = %s", path);
                            f = new File(path);
                            if (f.exists()) {
                                fileError = false;
                            }
                        }
                    }
                    if (fileError) {
                        LogUtil.debugLog("##SendSuggManager   sendImage  file is no exists");
                        Action.actionBroadcast(context, 701, "com.longse.freeip.setPic");
                        return;
                    }
                }
                // The shrunk copy keeps the source file name, so it replaces any cached file with
                // that name.
                String tmpPath = LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_PIC_CACHE_PATH) + File.separator + f.getName();
                // Uses target size 100 and JPEG quality 50. This runs on the worker thread, so the
                // upload starts only after the copy is written.
                LocaleFileManager.compressImageByPixel(f.getAbsolutePath(), 100, tmpPath);
                final File delFile = new File(tmpPath);
                Map<String, File> files = new HashMap<>();
                // The file is sent as the multipart field imageFile; the params map stays empty.
                files.put("imageFile", delFile);
                Map<String, String> params = new HashMap<>();
                new HTTPClient("http://www.server.example/as/account/setPic", files, params, new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.debugLog("##SendSuggManager   sendImage  okok===" + response);
                        try {
                            JSONObject responseDataJson = new JSONObject(response);
                            // optInt gives 0 when code is missing, so a reply without code counts
                            // as success. The temporary copy is deleted only on this path; after
                            // any other outcome it stays in the picture cache.
                            if (responseDataJson.optInt("code") == 0) {
                                if (delFile != null) {
                                    delFile.delete();
                                }
                                String responseData = responseDataJson.optString("data");
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("responseDatakey", responseData);
                                Action.actionBroadcast(context, 200, "com.longse.freeip.setPic", bundle);
                            } else {
                                // getString throws when msg is absent; the catch then broadcasts
                                // 601.
                                String msg = responseDataJson.getString("msg");
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("responseDatakey", msg);
                                Action.actionBroadcast(context, 401, "com.longse.freeip.setPic", bundle);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Action.actionBroadcast(context, 601, "com.longse.freeip.setPic");
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (e != null) {
                            LogUtil.debugLog("##SendSuggManager   sendImage error = %s", e.getMessage());
                        } else {
                            LogUtil.debugLog("##SendSuggManager   sendImage error = null" + id);
                        }
                        Action.actionBroadcast(context, 601, "com.longse.freeip.setPic");
                    }
                }, "imageFile", null);
            }
        }).start();

    }

    /**
     * Posts message, pic, email and phone as form fields and broadcasts the result on the
     * feedbackMessage action.
     */
    public void SendSugMsg(String msg,String pic,String email,String phone){
        Map<String, String> params = new HashMap<>();
        params.put("message", msg);
        params.put("pic", pic);
        params.put("email", email);
        params.put("phone", phone);
        new HTTPClient(HTTPClient.POST_METHOD, "http://www.server.example/common/account/feedbackMessage", params, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                    LogUtil.debugLog("##SendSugMsg sendmsg  okok"+ response);
                    try {
                        JSONObject responseDataJson = new JSONObject(response);
                        LogUtil.debugLog("##json==="+responseDataJson);
                        // A reply without code also reads as 0 here and broadcasts success.
                        if (responseDataJson.optInt("code") == 0) {
                            Action.actionBroadcast(context, 200, "com.longse.freeip.feedbackMessage");
                        } else {
                            String msg = responseDataJson.getString("msg");
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("responseDatakey", msg);
                            Action.actionBroadcast(context, 401, "com.longse.freeip.feedbackMessage", bundle);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Action.actionBroadcast(context, 601, "com.longse.freeip.feedbackMessage");
                    }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Action.actionBroadcast(context, 601, "com.longse.freeip.feedbackMessage");
            }
        }, null);
    }
}
