/*
 * Shows the replies of one feedback conversation as a two-line list and lets the user add a new
 * reply. setContentView chooses the conversation, and loadDefaultData binds replyList to a
 * SimpleAdapter and fills it. Each send adds the trimmed text to the conversation, then rebuilds
 * replyList from the conversation's full reply list. replyList is the adapter's backing list, so
 * it is cleared and refilled in place rather than replaced.
 */
package com.veltafen.app.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.app.veltafen.R;
import com.veltafen.app.application.MyApplication;
import com.veltafen.app.view.SlidingFinishView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 意见反馈界面：显示反馈会话中已有的回复，并可发送新的意见
 */
public class FeedBackActivity extends BaseFinishActivity implements View.OnClickListener {
	private static final String TAG = FeedBackActivity.class.getSimpleName();
	private TextView btn_back;
	private ListView lv_reply;
	private EditText et_content;
	private Button btn_send;
	// MoreContentActivity passes the id of the default conversation; without it that one is shown.
	private Conversation conversation;
	/**
	 * Each map holds the keys content and time, and the adapter reads them on every refresh.
	 */
	private List<Map<String, String>> replyList = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;
	/**
	 * Formats reply times to the minute, without seconds. The lint suppression is for using the
	 * default-locale constructor.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	public void setContentView(SlidingFinishView view) {
		setContentView(R.layout.activity_feedback);
		MyApplication.getInstance().addActivity(this);
		PushAgent.getInstance(this).onAppStart();

		FeedbackAgent agent = new FeedbackAgent(this);
		// Only a null extra selects the default conversation; any non-null id, even an empty one,
		// goes to getConversationById.
		String conversation_id = getIntent().getStringExtra("conversation_id");
		if (conversation_id != null) {
			conversation = agent.getConversationById(conversation_id);
		} else {
			conversation = agent.getDefaultConversation();
		}
	}

	@Override
	public void initViews() {
		btn_back = (TextView) findViewById(R.id.btn_back_feedback_activity);// 返回
		lv_reply = (ListView) findViewById(R.id.lv_reply_feedback_activity);// 回复列表
		et_content = (EditText) findViewById(R.id.et_content_feedback_activity);// 反馈内容
		btn_send = (Button) findViewById(R.id.btn_send_feedback_activity);// 发送
	}

	@Override
	public void loadDefaultData() {
		// The keys content and time map, in order, onto text1 and text2 of simple_list_item_2, so
		// each row shows the reply text above its time.
		adapter = new SimpleAdapter(this, replyList, android.R.layout.simple_list_item_2,
				new String[] { "content", "time" }, new int[] { android.R.id.text1, android.R.id.text2 });
		lv_reply.setAdapter(adapter);
		// refreshReplies calls notifyDataSetChanged on adapter, so it can only run once the
		// adapter has been created just above.
		refreshReplies();
	}

	@Override
	public void initMyViewListener() {
		btn_back.setOnClickListener(this);
		btn_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_feedback_activity:
			finish();
			// Slides this screen out to the right; 0 means the screen underneath gets no enter
			// animation.
			overridePendingTransition(0, R.anim.anim_translate_to_right);
			break;
		case R.id.btn_send_feedback_activity:// 发送意见
			// Trimming means input made only of spaces counts as empty and is rejected with the
			// toast.
			String content = et_content.getText().toString().trim();
			if ("".equals(content)) {
				Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
				break;
			}
			// The reply is added before the input is cleared and the list rebuilt, so the new text
			// appears as the last row.
			conversation.addUserReply(content);
			et_content.setText("");
			refreshReplies();
			break;
		}
	}

	// 重新读取会话中的回复，最新的在最下面
	private void refreshReplies() {
		replyList.clear();
		for (Reply reply : conversation.getReplyList()) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("content", reply.content);
			// new Date reads created_at as milliseconds since the epoch.
			item.put("time", format.format(new Date(reply.created_at)));
			replyList.add(item);
		}
		adapter.notifyDataSetChanged();
		// The guard keeps setSelection from receiving -1 when the conversation has no replies.
		if (replyList.size() > 0) {
			lv_reply.setSelection(replyList.size() - 1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
