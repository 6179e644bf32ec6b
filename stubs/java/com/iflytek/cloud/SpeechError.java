/*
 * Stand-in for the iFlytek speech SDK (MSC), which no registry serves: a recognition error; its
 * message is iFlytek's description with the error code.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {

	/**
	 * Unlike iFlytek's SpeechError, there is no getErrorCode here; the code survives only inside
	 * the message.
	 */
	public SpeechError(int errorCode, String description) {
		super(description + "(错误码:" + errorCode + ")");
	}
}
