/*
 * Stand-in for the iFlytek speech SDK (MSC), which no registry serves: one recognition result, as
 * the dictation (IAT) JSON text.
 */
package com.iflytek.cloud;

public class RecognizerResult {
	private final String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
