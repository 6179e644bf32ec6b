/*
 * Static HTTP helpers built on Apache HttpClient, plus instance methods that upload and download
 * the user avatar. Every request builds a fresh DefaultHttpClient, so no connection or cookie
 * store is shared between calls. The only state carried across requests is the static jsessionid:
 * getUserContent reads it from response cookies, and both getUserContent and submitUserIcon send
 * it back as a Cookie header. getContent returns the body only for HTTP 200 and otherwise returns
 * the status line as the response text.
 */
package com.veltafen.app.net;

import android.content.Context;
import android.net.ParseException;

import com.veltafen.app.utils.SharedPreferenceUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NetBase {

	public static final String KEY_JSESSIONID = "JSESSIONID"; // cookie缓存
	public static final String KEY_GAMEID = "gameId"; // 游戏Id
	/**
	 * The authtoken parameter is posted only when a non-empty token is stored.
	 */
	public static final String KEY_AUTHTOKEN = "authtoken";
	
	public static final String KEY_PAYSDK_VERSION_CODE = "paySdkVersionCode"; // SDK版本号
	public static final String KEY_PAYSDK_VERSION_NAME = "paySdkVersionName"; // SDK版本名称

	/**
	 * This version code and name are posted with every getUserContent request.
	 */
	public static final int PAYSDK_VERSION_CODE = 1; // SDK代码(版本号)
	public static final String PAYSDK_VERSION_NAME = "1.0.0"; // SDK名称(版本名称)

	/**
	 * 连接超时
	 */
	public static final int CONNECTION_TIMEOUT = 10000;
	/**
	 * 缓冲区大小(字节)
	 */
	public static final int SOCKET_BUFFER_SIZE = 8 * 1024;

	/**
	 * cookie缓存 服务器更新时，会更新cookie
	 */
	static String jsessionid = null;
	/**
	 * Reloaded from SharedPreferenceUtils at the start of each getUserContent call.
	 */
	static String authtoken = null;

	public static void setJsessionid(String jsessionid) {
		NetBase.jsessionid = jsessionid;
	}

	/**
	 * The same 10,000 ms limit applies to connecting and to socket reads, the buffer is 8 KB, and
	 * redirects are followed.
	 */
	private static DefaultHttpClient getHttpClient() {

		HttpParams httpParams = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(httpParams, SOCKET_BUFFER_SIZE);

		HttpClientParams.setRedirecting(httpParams, true);

		return new DefaultHttpClient(httpParams);
	}

	public static String getContent(final String url, List<NameValuePair> parameters)
			throws ClientProtocolException, IOException {

		DefaultHttpClient httpClient = getHttpClient();

		HttpPost post = new HttpPost(url);

		// Null parameters send a POST with no body; otherwise the pairs are sent as a UTF-8
		// url-encoded form.
		if (parameters != null) // 发送参数
			post.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));

		HttpResponse res = httpClient.execute(post);
		if (res.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK)
			return EntityUtils.toString(res.getEntity(), HTTP.UTF_8);

		// On a non-200 reply the caller gets text such as "HTTP/1.1 404 Not Found" instead of a
		// body, and a JSON parser will reject it.
		return res.getStatusLine().toString();
	}

	/**
	 * Works like the overload above, but each map entry is added as a request header, so map must
	 * be non-null. The result is also printed to standard output.
	 */
	public static String getContent(final String url, Map<String, String> map,
			List<NameValuePair> parameters) throws ClientProtocolException, IOException {

		DefaultHttpClient httpClient = getHttpClient();

		HttpPost post = new HttpPost(url);

		/*** 设置头部数据 ***/
		for (Map.Entry<String, String> entry : map.entrySet()) {
			post.addHeader(entry.getKey(), entry.getValue());
		}
		/*** 设置头部数据 ***/

		if (parameters != null) // 发送参数
			post.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
		HttpResponse res = httpClient.execute(post);
		String result = null;
		if (res.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK)
			result = EntityUtils.toString(res.getEntity(), HTTP.UTF_8);
		else
			result = res.getStatusLine().toString();
		System.out.println("结果:" + result);
		return result;
	}

	/**
	 * 获得用户在线相关信息
	 * 
	 * @param context
	 * @param strUrl
	 * @param params
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 */
	public static String getUserContent(Context context, String strUrl,
			List<NameValuePair> params) throws ParseException, IOException {

		authtoken = SharedPreferenceUtils.getInstance(context).getAuthToken();
		DefaultHttpClient client = getHttpClient();

		HttpPost request = new HttpPost(strUrl);

		// Asks the server to close the connection after this response.
		request.setHeader("Connection", "close");

		if (jsessionid != null && !"".equals(jsessionid))
			request.setHeader("Cookie", KEY_JSESSIONID + "=" + jsessionid);

		// A null list is replaced by a new one; a list passed in is extended in place with the
		// entries below.
		if (params == null)
			params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair(KEY_PAYSDK_VERSION_CODE,
				String.valueOf(NetBase.PAYSDK_VERSION_CODE))); // 版本号
		params.add(new BasicNameValuePair(KEY_PAYSDK_VERSION_NAME,
				NetBase.PAYSDK_VERSION_NAME)); // 版本号
		// A fixed game id and both version fields are added to every request; the token is added
		// only when it is non-empty.
		params.add(new BasicNameValuePair(KEY_GAMEID, "198")); // 游戏ID
		if (authtoken != null && !"".equals(authtoken))
			params.add(new BasicNameValuePair(KEY_AUTHTOKEN, authtoken)); // AuthToken

		request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

		HttpResponse response = client.execute(request);

		// The fresh client's cookie store now holds only cookies set during this call. The first
		// one named JSESSIONID (any case) replaces the cached id; if none is found, the old id
		// stays.
		List<Cookie> cookies = client.getCookieStore().getCookies();

		for (Cookie c : cookies) {
			if (KEY_JSESSIONID.equalsIgnoreCase(c.getName())) {
				NetBase.setJsessionid(c.getValue());
				break;
			}
		}

		// Unlike getContent, the body is returned whatever the status code.
		return EntityUtils.toString(response.getEntity(), "utf-8");
	}

	/**
	 * 检测apk是否需要更新
	 * 
	 * @param url
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static InputStream getApkUpdata(String url) throws ClientProtocolException,
			IOException {
		// The status is not checked, and the open entity stream is returned, so the caller must
		// close it.
		HttpClient client = getHttpClient();
		HttpGet get = new HttpGet(url);

		HttpResponse response = client.execute(get);

		return response.getEntity().getContent();
	}

	/**
	 * 把两部分合二为一 先是图片的上传 然后进行请求的拼接
	 */
	public boolean submitUserIcon(Context context, File imageFile) throws IOException,
			JSONException {
		// The method returns false when imageFile is null, when the status is not 200, or when
		// respCode is not "success".
		boolean submitResult = false;
		String uploadUrl = "http://pay.paysdk.example/paysdk/appuser/avatar.do";
		String twoHyphens = "--";
		String end = "\r\n";
		// The multipart body is laid out as: a "--*****" line, the part headers, a blank line, the
		// file bytes, a CRLF, then a closing "--*****--" line.
		String boundary = "*****";

		HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL(uploadUrl)
				.openConnection();

		// 请求的头部信息
		httpUrlConnection.setDoInput(true);
		httpUrlConnection.setDoOutput(true);
		httpUrlConnection.setUseCaches(false);

		httpUrlConnection.setRequestMethod("POST");

		if (jsessionid != null && !"".equals(jsessionid))
			httpUrlConnection.setRequestProperty("Cookie", KEY_JSESSIONID + "=" + jsessionid);

		httpUrlConnection.setRequestProperty("Connection", "keep_alive");
		httpUrlConnection.setRequestProperty("Charset", "UTF-8");
		httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary="
				+ boundary);

		if (imageFile != null) {
			DataOutputStream dataOutStream = new DataOutputStream(
					httpUrlConnection.getOutputStream());
			StringBuffer stringBuffer = new StringBuffer();

			stringBuffer.append(twoHyphens);
			stringBuffer.append(boundary);
			stringBuffer.append(end);

			stringBuffer.append("Content-Disposition: form-data; name=\"img\";filename=\""
					+ imageFile.getName() + "\"" + end);
			stringBuffer.append("Content-Type: image/pjpeg; charset=UTF-8" + end);

			stringBuffer.append(end);

			// getBytes with no argument uses the platform default charset for the part headers.
			dataOutStream.write(stringBuffer.toString().getBytes());
			InputStream is = new FileInputStream(imageFile);
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				dataOutStream.write(buffer, 0, len);
			}
			is.close();

			dataOutStream.write(end.getBytes());
			byte[] end_data = (twoHyphens + boundary + twoHyphens + end).getBytes();
			dataOutStream.write(end_data);
			dataOutStream.flush();
			dataOutStream.close();
			int resCode = httpUrlConnection.getResponseCode();
			if (resCode == HttpURLConnection.HTTP_OK) {
				InputStream in = httpUrlConnection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuffer sb = new StringBuffer();
				String line = "";
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				String result = sb.toString();

				JSONObject jsonObject = new JSONObject(result);
				String respCode = jsonObject.getString("respCode");
				// On success, the local file's length is saved as the user photo length.
				if ("success".equals(respCode)) {
					SharedPreferenceUtils shared = SharedPreferenceUtils.getInstance(context);
					shared.setUserPhotoLength(imageFile.length());
					return true;
				} else {
					return false;
				}
			}
		}

		return submitResult;
	}

	/**
	 * 通过这个方法下载图片
	 */
	public void downloadUserIcon(Context context, File file, String userIconUrl)
			throws ClientProtocolException, IOException {
		DefaultHttpClient httpClient = getHttpClient();
		HttpGet httpGet = new HttpGet(userIconUrl);
		HttpResponse response = httpClient.execute(httpGet);
		if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
			SharedPreferenceUtils shared = SharedPreferenceUtils.getInstance(context);
			// getContentLength is -1 when the server sends no length, and that value is stored as
			// well; it is saved before the body is written.
			shared.setUserPhotoLength(response.getEntity().getContentLength());
			InputStream inputStream = response.getEntity().getContent();
			byte[] b = new byte[1024];
			int len = 0;
			// Any existing content of the file is overwritten.
			FileOutputStream fos = new FileOutputStream(file);
			while ((len = inputStream.read(b)) != -1) {
				fos.write(b, 0, len);
			}
			fos.flush();
			fos.close();
			inputStream.close();

		}
	}

}
