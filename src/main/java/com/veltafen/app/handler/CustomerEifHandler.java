/*
 * Applies messages to a customer-service screen on the handler's thread. A received CustomerInfo
 * is added to the chat list, the list is redrawn and the message is saved through CustomerEifDao;
 * a flash message makes the activity load older history.
 */
package com.veltafen.app.handler;

import android.os.Handler;
import android.os.Message;

import com.veltafen.app.activity.CustomerServiceActivity;
import com.veltafen.app.bean.CustomerInfo;
import com.veltafen.app.dao.CustomerEifDao;

/**
 * Kind of message handler
 * 
 * 1、Receive A message
 * 2、History message
 *
 */
public class CustomerEifHandler extends Handler {

	private CustomerServiceActivity activity;

	public CustomerEifHandler(CustomerServiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case CustomerServiceActivity.INT_SET_DATA://接收消息
				// For INT_SET_DATA, obj must be a CustomerInfo.
				CustomerInfo customer = (CustomerInfo) msg.obj;
				activity.chatUserList.add(customer);
				activity.flashData();

				// 记录聊天记录
				CustomerEifDao dao = new CustomerEifDao(activity);
				dao.insertData(customer.getGameId(), customer.getUsername(),
						customer.getMessage(), customer.getType(),
						customer.getMilltime());
				break;
			case CustomerServiceActivity.INT_FLASH_DATA://查询历史记录
				activity.loadMoreData();
				break;
		}
	}
}
