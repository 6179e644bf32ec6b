/*
 * Feeds speech recognition results into a keyword EditText; recognition errors and init codes are
 * ignored.
 */
package com.veltafen.app.utils;

import android.widget.EditText;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;

public class MyVoiceDialogListener implements RecognizerDialogListener , InitListener{
    private EditText editText;
    public MyVoiceDialogListener(EditText keywordEditText) {
        this.editText = keywordEditText;
    }
    public void onError(SpeechError error) {
    }
    public void onResult(RecognizerResult recognizerResult, boolean isLast) {
        // Each result, partial or last, is appended rather than replacing the text, and the cursor
        // moves to the end so typing continues after it.
        String text = JsonParser.parseIatResult(recognizerResult.getResultString());
        editText.append(text);
        editText.setSelection(editText.length());
    }
    public void onInit(int code) {
        
    }
}
