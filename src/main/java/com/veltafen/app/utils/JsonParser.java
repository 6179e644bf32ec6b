package com.veltafen.app.utils;

import com.veltafen.app.bean.GetGiftInfo;
import com.veltafen.app.bean.NetResultInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json解析
 */
public class JsonParser {

	/**
	 * 解析领取礼包成功(code为"1")的返回：result 为 {"code":礼包码,"name":礼包名称,"iconUrl":礼包图片}，
	 * msg 为提示信息
	 * 
	 * @param info getgift 的返回结果
	 * @return 礼包码信息
	 * @throws JSONException
	 */
	public static GetGiftInfo parseGetGiftCode(NetResultInfo info) throws JSONException {
		JSONObject result = new JSONObject(info.getResult());
		GetGiftInfo giftInfo = new GetGiftInfo();
		giftInfo.setCode(result.getString(JsonKeyManager.JSON_GIFT_GET_CODE));
		giftInfo.setName(result.getString(JsonKeyManager.JSON_GIFT_NAME));
		giftInfo.setIconUrl(result.getString(JsonKeyManager.JSON_GIFT_ICONURL));
		giftInfo.setMsg(info.getMsg());
		return giftInfo;
	}

	/**
	 * 讯飞听写结果转为文字：把 ws 中每个词的第一个候选 cw[0].w 依次连起来
	 * 
	 * @param json 听写结果，如 {"sn":1,"ls":true,"bg":0,"ed":0,"ws":[{"bg":0,"cw":[{"sc":0,"w":"词"}]}]}
	 * @return 识别出的文字，解析失败时为已解析的部分
	 */
	public static String parseIatResult(String json) {
		StringBuilder text = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
				text.append(candidates.getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return text.toString();
	}
}
