/*
 * Turns JSON responses from NetBase into result beans. The build4Result overloads read code,
 * result and msg from getContent output, while buildUserResult reads respCode and respMsg from
 * getUserContent output. A non-200 reply from getContent is a status line, so it fails JSON
 * parsing with a JSONException.
 */
package com.veltafen.app.net;

import android.content.Context;
import android.net.ParseException;

import com.veltafen.app.bean.NetResultInfo;
import com.veltafen.app.bean.NetUserResultInfo;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class NetGetResult {
	//基本设置
	private String json_code="code";
	private String json_result="result";
	private String json_msg="msg";

	// 用户中心设置 平台币相关
	private String json_respCode = "respCode";
	private String json_respMsg = "respMsg";


	/**
	 * getString throws a JSONException when a key is missing, so all three keys must be present; a
	 * numeric value comes back in its string form.
	 */
	public NetResultInfo build4Result(String url, List<NameValuePair> parameters) throws ClientProtocolException, IOException, JSONException{
		String result = NetBase.getContent(url, parameters);
		JSONObject jsonObject = new JSONObject(result);
		NetResultInfo bean = new NetResultInfo();
		bean.setCode(jsonObject.getString(json_code));
		bean.setResult(jsonObject.getString(json_result));
		bean.setMsg(jsonObject.getString(json_msg));
		
		return bean;
	}
	
	/**
	 * Goes through the session path, so the cached session id may be refreshed as a side effect.
	 */
	public NetUserResultInfo buildUserResult(Context context, String url, List<NameValuePair> parameters) throws ParseException, IOException, JSONException{
		String result = NetBase.getUserContent(context, url, parameters);
		JSONObject jsonObject = new JSONObject(result);
		NetUserResultInfo bean = new NetUserResultInfo();
		bean.setRespCode(jsonObject.getString(json_respCode));
		bean.setRespMsg(jsonObject.getString(json_respMsg));
		
		return bean;
	}
	
	/**
	 * Same as the first build4Result, except that each map entry is sent as a request header.
	 */
	public NetResultInfo build4Result(String url, Map<String, String> map, List<NameValuePair> parameters) throws ClientProtocolException, IOException, JSONException {
		String result = NetBase.getContent(url, map, parameters);
		JSONObject jsonObject = new JSONObject(result);
		NetResultInfo bean = new NetResultInfo();
		bean.setCode(jsonObject.getString(json_code));
		bean.setResult(jsonObject.getString(json_result));
		bean.setMsg(jsonObject.getString(json_msg));
		
		return bean;
	}
}
