/*
 * Stand-in for the iFlytek speech SDK (MSC), which no registry serves: receives what the recogniser
 * dialog heard (isLast true on the last part) or its error.
 */
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public interface RecognizerDialogListener {
	void onResult(RecognizerResult result, boolean isLast);

	void onError(SpeechError error);
}
