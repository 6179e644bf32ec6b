/*
 * Stand-in for the iFlytek speech SDK (MSC), which no registry serves: told when the recogniser is
 * ready, with 0 for success.
 */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
