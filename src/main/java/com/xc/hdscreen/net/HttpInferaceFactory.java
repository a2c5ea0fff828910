/*
 * Sends a POST whose body is a JSON envelope built from a string map, and reports the outcome
 * through a callback. getPostResponse opens the connection and sets its headers, including a
 * Cookie that carries a language code from getSystemLanguage and, for every URL except the
 * getCookie address, the session id cached under "cookie". It then writes the body built by
 * getPostNameParma. A 200 reply is read in full and passed to responseSuccess; any other status,
 * or an exception, calls responseError. The whole exchange runs synchronously on the calling
 * thread.
 */
package com.xc.hdscreen.net;

import com.xc.hdscreen.utils.StringCache;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class HttpInferaceFactory {
	/**
	 * Receives the outcome of getPostResponse on the thread that called it.
	 */
	public static interface postCallBack{
		public void responseSuccess(String result);
		public void responseError(int errorCode);
	} 
	
	/**
	 * 获取http 的post请求 response 结果 
	 * @param urlString
	 * @param param
	 * @param callBack
	 */
	public static void getPostResponse(String urlString, Map<String, String> param, postCallBack callBack) {
		System.out.println("post Url ==" +urlString);
		HttpURLConnection conn = null;
		try {  
            URL url = new URL(urlString);  
            conn = (HttpURLConnection)url.openConnection();  
            conn.setDoInput(true);  
            conn.setDoOutput(true);  
            conn.setUseCaches(false);  
            //设置请求模式 为 POST  
            conn.setRequestMethod("POST");  
          //设置输入 可以添加请求参数  
             conn.setRequestProperty("Content-Type","application/octet-stream");  
            conn.setRequestProperty("Connection", "Keep-Alive");
            // 设置Chart-Set请求编码  
            conn.setRequestProperty("Charset", "UTF-8");
            // Only the getCookie address is sent without a PHPSESSID; every other URL also carries
            // the value cached under "cookie".
            if(urlString.equals("http://www.vendor-service.example/as/account/getCookie")){
                conn.setRequestProperty("Cookie", "language="+getSystemLanguage());  
            	
            }else{
            	 conn.setRequestProperty("Cookie", "language="+getSystemLanguage()+";PHPSESSID="+StringCache.getInstance().queryCache("cookie", ""));

            }
            //提交参数
            String params = getPostNameParma(param);
            System.out.println("httpResponse==== request param::::"+params);
            // The body is written and the stream closed before getResponseCode, which sends the
            // request and waits for the reply.
            OutputStream os = conn.getOutputStream();
            try {
              os.write(params.getBytes());
            } finally {
              os.close();
            }
            
            int result_code = conn.getResponseCode();
            System.out.println("result code :::::::::"+result_code);
            if (HttpURLConnection.HTTP_OK == result_code) {  
              StringBuffer sb = new StringBuffer();  
              BufferedReader br = new BufferedReader(  
                           new InputStreamReader(conn.getInputStream(),"UTF-8"));  
              String readLine = "";  
              // Lines are joined without separators, so any line breaks in the reply are lost.
              while ((readLine = br.readLine()) != null) {  
                sb.append(readLine);  
              }  
              br.close();  
              System.out.println("httpResponse==== response result::::"+sb.toString());
              callBack.responseSuccess(sb.toString());
            }else{
            	System.out.println("httpResponse =======url=response ==error ");
            	// A non-200 status and a thrown exception both report the same code 7514, so
            	// callers cannot tell them apart.
            	callBack.responseError(7514);
            }
          } catch (Exception e) {
        	System.out.println("httpResponse =======url=response ==Exception error:::"+e.getMessage());
        	callBack.responseError(7514);
            e.printStackTrace();  
          } finally {
            // The connection is released on every path, after the callback has already run.
            if (conn != null) {
              conn.disconnect();
            }
          }  
	}  
	/**
	 * Wraps params as {"requestNo": current millis as text, "liveTime": "30", "param": ...}. A
	 * null or empty map gives "param" the value "". A single entry stores only its value, so
	 * {"id":"5"} yields "param":"5". Two or more entries yield a nested object, so
	 * {"a":"1","b":"2"} yields "param":{"a":"1","b":"2"}. If building the JSON throws, the result
	 * is "".
	 */
	public static String getPostNameParma(Map<String, String> params) {
		try {
			JSONObject json = new JSONObject();
			json.put("requestNo", "" + System.currentTimeMillis());
			json.put("liveTime", "30");

			if (null == params) {
				json.put("param", "");
				return json.toString();
			}

			boolean isString = false;
			Set<Map.Entry<String, String>> set = params.entrySet();
			Iterator<Map.Entry<String, String>> iterator = set.iterator();
			if (!iterator.hasNext()) {
				json.put("param", "");
				return json.toString();
			}

			JSONObject paramsJson = new JSONObject();
			while (iterator.hasNext()) {
				Map.Entry<String, String> param = iterator
						.next();
				paramsJson.put(param.getKey(), param.getValue());
				// set.size() does not change inside the loop, so with one entry this runs on the
				// only pass and paramsJson is then discarded.
				if (set.size() == 1) {
					json.put("param", param.getValue());
					isString = true;
				}
			}

			if (isString) {
				return json.toString();
			}

			json.put("param", paramsJson);
			return json.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 获取当前系统的语言  之类支持中文等
	 * @return
	 */
	private static String getSystemLanguage(){
		// Maps the default locale's language to the server's code: zh becomes cn, ru becomes py,
		// pt becomes por and es stays es; en and every other language give en. The locale is read
		// on each request, so a locale change applies from the next call.
		String lan = Locale.getDefault().getLanguage();
		System.out.println("language=====lan==="+lan);
		String httpLan = "en";
		if(lan.equals("zh")){
			httpLan = "cn";
		}else if(lan.equals("ru")){//俄语
			httpLan = "py";
		}else if(lan.equals("pt")){//葡萄牙语
			httpLan = "por";
		}else if(lan.equals("en")){//英语
			httpLan = "en";
		}else if(lan.equals("es")){//西班牙语
			httpLan = "es";
		}else{
			httpLan = "en";
		}
		return httpLan;
		

	}
	
}
