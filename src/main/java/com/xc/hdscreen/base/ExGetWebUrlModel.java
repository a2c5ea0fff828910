/*
 * Builds a token URL in three steps. It signs the device credentials with an MD5-based sign and
 * posts them as a form body to a registration endpoint. It then reads data.credential from the
 * JSON reply and encrypts it with AES, Base64-encoding the result. Each failing step yields null
 * rather than throwing, including a null info object, a failed request and a malformed reply.
 */
package com.xc.hdscreen.base;

import android.content.Context;

import com.xc.hdscreen.utils.ExDeviceUuidFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class ExGetWebUrlModel {

    public String showUrl (Context context, ExDeviceInfo exDeviceInfo) {
        if (exDeviceInfo == null) {
            return null;
        }
        String appKey = exDeviceInfo.appKey;
        String appSecret = exDeviceInfo.appSecret;
        String dv_names = exDeviceInfo.dv_names;
        String gid = exDeviceInfo.gid;
        String org_serials = exDeviceInfo.org_serials;
        String signts = getTimestamp();
        String sign = getSign(appKey, appSecret, signts);
        if (sign == null) {
            return null;
        }
        // The device UUID is stripped of dashes before sending, so "1234-abcd" becomes "1234abcd".
        ExDeviceUuidFactory deviceUuid = new ExDeviceUuidFactory(context);
        String uuid = deviceUuid.getDeviceUuidString();
        //移除uuid 中的- 分割符号
        uuid = uuid.replace("-", "");

        // appkey, sign, signts and udid are sent unencoded, while the other three values go
        // through urlEncode. A null field is sent as the text "null".
        String params = "appkey=" + appKey;
        params += "&dv_names=" + urlEncode(dv_names);
        params += "&gid=" + urlEncode(gid);
        params += "&org_serials=" + urlEncode(org_serials);
        params += "&sign=" + sign;
        params += "&signts=" + signts;
        params += "&udid=" + uuid;
        String token = null;
        try {
            // If SendPost fails it returns an empty string, or whatever partial text it read.
            // Parsing that throws JSONException, which leaves token null.
            JSONObject json = new JSONObject(SendPost("http://member.extremevision.com.cn/api/v1/account/3rd/register/udid", params).toString());
            JSONObject data = json.getJSONObject("data");
            String credential = data.getString("credential");
            // Encrypts the credential with a fixed 32-character key string. A 32-byte key gives
            // AES-256, and a null result from Aes256Encode ends up as the text "null" in the URL.
            String encryptedCredential = Aes256Encode(credential, "AES_KEY_PLACEHOLDER_32_BYTES_000");
            token = "http://highfive.extremevision.com.cn/?token=" + encryptedCredential;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     * Writes param as the request body and joins the response lines without newline characters.
     * Any exception is printed, and the text read so far is returned.
     */
    private static String SendPost (String url, String param) {
        String result = "";
        PrintWriter out = null;
        BufferedReader in = null;
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            URLConnection conn = realUrl.openConnection();
            // 设置通用的请求属性
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            out = new PrintWriter(conn.getOutputStream());
            out.print(param);
            // flush输出流的缓冲
            out.flush();
            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            System.out.println("SendPost ERROR:" + e);
            e.printStackTrace();
        }
        //使用finally块来关闭输出流、输入流
        finally {
            // Both streams are closed here whether or not the request succeeded.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    private String getTimestamp () {
        Date d = new Date();
        // Current time in whole seconds since the epoch, as a decimal string. The same value goes
        // into the sign and the signts field.
        return Long.toString(d.getTime() / 1000);
    }

    private static String urlEncode (String value) {
        try {
            // String.valueOf turns null into "null". UTF-8 is always available on Java, so the
            // fallback branch is effectively unreachable.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    private String getSign (String appKey, String appSecret, String timestamp) {
        // Example: the raw string "k1_s1_123" is hashed. The sign is the first 8 hex characters,
        // then "k1", then the last 8 hex characters. The MD5 hex is always 32 characters, so both
        // substrings fit.
        String rawString = appKey + "_" + appSecret + "_" + timestamp;
        try {
            String md5String = getMD5(rawString);
            return md5String.substring(0, 8) + appKey + md5String.substring(md5String.length() - 8);
        } catch(StringIndexOutOfBoundsException e) {
            return null;
        }

    }

    private static String getMD5 (String val){
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Hashes the string's bytes in the platform default charset.
            md5.update(val.getBytes());
            byte[] m = md5.digest();//计算摘要
            return byteArrayToHex(m);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static String byteArrayToHex (byte[] byteArray){
        char[] hexDigits = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
        char[] resultCharArray =new char[byteArray.length * 2];
        int index = 0;
        for (byte b : byteArray) {
            // The byte is widened to an int before shifting, so the mask keeps only the high
            // nibble. Example: byte -1 gives (0x0FFFFFFF & 0xf) = 15, so it becomes "ff", and 0x3C
            // becomes "3c".
            resultCharArray[index++] = hexDigits[b>>> 4 & 0xf];
            resultCharArray[index++] = hexDigits[b& 0xf];
        }
        return new String(resultCharArray);
    }

    public static String Aes256Encode (String content, final String password) {
        try {
            //添加支持
            Security.addProvider(new BouncyCastleProvider());
            SecretKeySpec key = new SecretKeySpec(password.getBytes("UTF-8"), "AES");
            // ECB mode with PKCS7 padding from the BouncyCastle "BC" provider. Any failure, such
            // as a key that is not 16, 24 or 32 bytes, is printed and returns null.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
            byte[] byteContent = content.getBytes("utf-8");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] result = cipher.doFinal(byteContent);
            return encodeBase64(result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64 编码
     */
    private static String encodeBase64 (final byte[] value){
        // Base64 encodes the ciphertext bytes and turns them into a string with the default
        // charset.
        byte[] encoded = Base64.encode(value);
        return new String(encoded);
    }
}
