/*
 * Stand-in for the iFlytek speech SDK (MSC), which no registry serves. There is no microphone and no
 * speech service here, so the dialog lets the words be typed: on confirm it hands its listener the
 * words as one final result in iFlytek's dictation (IAT) JSON format,
 * {"sn":1,"ls":true,"bg":0,"ed":0,"ws":[{"bg":0,"cw":[{"sc":0,"w":"word"}]},...]}, or, when nothing
 * was typed, the error iFlytek gives when nobody spoke (10118).
 */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognizerDialog extends Dialog {
	private static final int ERROR_NO_SPEECH = 10118;

	private RecognizerDialogListener listener;
	private final EditText words;

	public RecognizerDialog(Context context, InitListener initListener) {
		super(context);
		setTitle("语音输入");
		words = new EditText(context);
		words.setHint("请输入要说的话");
		Button confirm = new Button(context);
		confirm.setText("确定");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recognize();
			}
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(words, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(confirm, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
		// The typed input needs no engine, so the recogniser is ready at once.
		if (initListener != null) {
			initListener.onInit(0);
		}
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	private void recognize() {
		String text = words.getText().toString();
		words.setText("");
		dismiss();
		if (listener == null) {
			return;
		}
		if (text.trim().length() == 0) {
			listener.onError(new SpeechError(ERROR_NO_SPEECH, "您好像没有说话哦."));
			return;
		}
		// There is always exactly one onResult here, with isLast true. iFlytek's dialog, fed real
		// speech, commonly delivers several results and flags only the last.
		listener.onResult(new RecognizerResult(toIatJson(text)), true);
	}

	/**
	 * One ws entry per word, each word keeping the blanks that follow it, so that the words put
	 * back together give the typed text.
	 */
	private static String toIatJson(String text) {
		try {
			JSONArray ws = new JSONArray();
			for (String word : text.split("(?<=\\s)(?=\\S)")) {
				JSONObject cw = new JSONObject();
				cw.put("sc", 0);
				cw.put("w", word);
				JSONObject item = new JSONObject();
				item.put("bg", 0);
				item.put("cw", new JSONArray().put(cw));
				ws.put(item);
			}
			JSONObject result = new JSONObject();
			result.put("sn", 1);
			result.put("ls", true);
			result.put("bg", 0);
			result.put("ed", 0);
			result.put("ws", ws);
			return result.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
