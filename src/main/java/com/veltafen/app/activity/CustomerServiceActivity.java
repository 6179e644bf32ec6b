/*
 * A chat screen for one game's customer service. The game name and id from the intent key rows in
 * a local CustomerEifDao store. A first visit seeds a greeting, and later visits reload the saved
 * rows into chatUserList, which the CustomerEifAdapter shows. Sending a message adds the user's
 * line to the list and the store. A worker thread then asks NetServer for a reply and posts it to
 * CustomerEifHandler as INT_SET_DATA. Pulling down the list posts INT_FLASH_DATA after a delay.
 * Voice input goes through a RecognizerDialog, and a popup menu can clear the conversation.
 */
package com.veltafen.app.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.veltafen.R;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.veltafen.app.adapter.CustomerEifAdapter;
import com.veltafen.app.application.MyApplication;
import com.veltafen.app.bean.CustomerInfo;
import com.veltafen.app.dao.CustomerEifDao;
import com.veltafen.app.handler.CustomerEifHandler;
import com.veltafen.app.net.NetServer;
import com.veltafen.app.utils.MyVoiceDialogListener;
import com.veltafen.app.utils.Utils;
import com.veltafen.app.utils.VoiceUtils;
import com.veltafen.app.view.PullDownListview;
import com.veltafen.app.view.SlidingFinishView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * 美女客服系统
 */
public class CustomerServiceActivity extends BaseFinishActivity implements View.OnClickListener{
    private ImageView back;
    private ImageView menu;
    private EditText message;
    private TextView send;
    private PullDownListview listView;
    /**
     * Codes sent to handler: INT_SET_DATA carries a CustomerInfo reply in obj, and INT_FLASH_DATA
     * is sent empty after a pull-down refresh.
     */
    public static final int INT_SET_DATA=1;
    public static final int INT_FLASH_DATA=2;
    private String gameName;
    private String gameId;
    public static final String INTENT_KEY_GAMENAME="gameName";
    public static final String INTENT_KEY_GAMEID="gameId";
    private CustomerEifAdapter adapter;
    /**
     * Built when the field is initialized, so it exists before onCreate runs any hook.
     */
    private CustomerEifHandler handler=new CustomerEifHandler(this);
    private RecognizerDialog voiceDialog;
    private MyVoiceDialogListener voiceListener;
    /**
     * Handed to the adapter in loadDefaultData. Code here changes this list in place (add, addAll,
     * clear) and then notifies the adapter; it never assigns a new list.
     */
    public List<CustomerInfo> chatUserList=new ArrayList<CustomerInfo>();
    private TextView tv_gameName;
    private ImageView voice;
    private PopupWindow window;
    private TextView menu_clean;
    private static final String TAG = CustomerServiceActivity.class.getSimpleName();
    @Override
    public void setContentView(SlidingFinishView view) {
        setContentView(R.layout.activity_customer_service);
        MyApplication.getInstance().addActivity(this);
        // 集成推送
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        // 关闭软键盘
        Utils.closeKeyBroad(CustomerServiceActivity.this);

        // Both extras are required; gameId keys every store query and the reply request.
        Intent intent=getIntent();
        gameName=intent.getExtras().getString(INTENT_KEY_GAMENAME);
        gameId=intent.getExtras().getString(INTENT_KEY_GAMEID);
    }
    @Override
    public void initViews() {
        back=(ImageView)findViewById(R.id.chat_back);
        menu=(ImageView)findViewById(R.id.customer_menu);
        message=(EditText)findViewById(R.id.chat_edittext);
        send=(TextView)findViewById(R.id.chat_send);
        listView=(PullDownListview)findViewById(R.id.chat_content);
        tv_gameName=(TextView)findViewById(R.id.chat_gamename);
        voice=(ImageView)findViewById(R.id.customer_voice);
    }
    @Override
    public void loadDefaultData() {
        tv_gameName.setText(gameName);
        adapter = new CustomerEifAdapter(this, chatUserList, gameId);
        listView.setAdapter(adapter);

        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        //获得语音的回调
        voiceListener = new MyVoiceDialogListener(message);
        //实例化dialog
        voiceDialog = new RecognizerDialog(CustomerServiceActivity.this,voiceListener);
        //设置参数
        new VoiceUtils().setParameter(CustomerServiceActivity.this);

        // Runs after the adapter is created, because setDefaultData reads adapter.getCount() to
        // scroll to the last row.
        setDefaultData();
    }
    @Override
    public void initMyViewListener() {
        //事件的监听

        back.setOnClickListener(CustomerServiceActivity.this);
        send.setOnClickListener(CustomerServiceActivity.this);
        menu.setOnClickListener(CustomerServiceActivity.this);
        voice.setOnClickListener(CustomerServiceActivity.this);
        // Waits two seconds on a background thread, then sends INT_FLASH_DATA. If the sleep is
        // interrupted, no message is sent.
        listView.setOnRefreshListener(new PullDownListview.OnRefreshListener() {
            @Override
            public void toRefresh() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            handler.sendEmptyMessage(INT_FLASH_DATA);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG); // 保证 onPageEnd 在onPause 之前调用
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {// 退出关闭软键盘
        Utils.closeKeyBroad(CustomerServiceActivity.this);
        super.onDestroy();
    }

    /**
     * queryHadTheData tells a first visit from a return. On a first visit the greeting is written
     * to the store and shown. Otherwise the saved rows for gameId are loaded. Either way the list
     * then scrolls to its last row.
     */
    private void setDefaultData() {
        CustomerEifDao helper=new CustomerEifDao(CustomerServiceActivity.this);
        boolean had_the_data=helper.queryHadTheData(gameId);
        if (!had_the_data) {
            long re=helper.insertData(gameId, gameName, "您好，有什么问题呢？", 0, System.currentTimeMillis()+"");
            // A positive insert result counts as success. Only then is the greeting added to the
            // in-memory list, so a failed write leaves the list empty.
            if (re>0) {
                CustomerInfo kefu=new CustomerInfo();
                kefu.setUsername(gameName);
                kefu.setMessage("您好，有什么问题呢？");
                kefu.setMilltime(System.currentTimeMillis()+"");
                // Type 0 marks the service's side and type 1 (in sendMessage) marks the user's.
                // The same values are written to the store.
                kefu.setType(0);
                chatUserList.add(kefu);
            }
        }else {
            chatUserList.addAll(helper.queryDefaultData(gameId));
        }
        if (adapter.getCount() > 0) {
            listView.setSelection(adapter.getCount()-1);
        }
    }

    private void sendMessage(String messageString) {
        // "".endsWith(s) is true only when s is empty, so just the exact empty string is rejected.
        // Text made only of spaces is still sent.
        if ("".endsWith(messageString) || messageString == null) {
            Utils.toast(CustomerServiceActivity.this, "不能发送空消息喔");
        }else {
            CustomerInfo users=new CustomerInfo();
            users.setUsername("用户");
            users.setMessage(messageString);
            users.setType(1);
            users.setMilltime(System.currentTimeMillis()+"");
            // The list and edit box are updated before the store write and the network request, so
            // the user's line appears at once.
            chatUserList.add(users);
            message.setText("");
            adapter.notifyDataSetChanged();
            CustomerEifDao dao=new CustomerEifDao(this);
            dao.insertData(gameId, "用户", messageString, 1, System.currentTimeMillis()+"");
            getAnswer(messageString);
        }

    }

    /**
     * 从服务器获取答案
     */
    private void getAnswer(final String messageString) {
        // Only ClientProtocolException, IOException and JSONException are caught. On any of these
        // no message is sent, so no reply row is added.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetServer server=new NetServer();
                try {
                    Message msg=handler.obtainMessage();
                    CustomerInfo info=new CustomerInfo();
                    info=server.getAnswer4Eif(
                            gameId,
                            messageString,
                            gameName
                    );
                    msg.obj=info;
                    msg.what=INT_SET_DATA;
                    msg.sendToTarget();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                   e.printStackTrace();
                } catch (JSONException e) {
                   e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 显示上方菜单
     */
    private void showMenu() {
        window=new PopupWindow(this);
        // The popup is one third of the screen width; for example, 1080 px gives 360 px.
        window.setWidth(Utils.getWidthPixels(this)/3);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        View contentView=LayoutInflater.from(this).inflate(R.layout.popupwindow_customereif_menu, null);
        window.setContentView(contentView);
        window.setAnimationStyle(R.style.popupWindow_anim_style);
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        //设置背景
        ColorDrawable colorDrawable=new ColorDrawable();
        window.setBackgroundDrawable(colorDrawable);
        window.showAsDropDown(menu);

        // The clean item is routed to this activity's onClick, where the R.id.menu_clean case
        // handles it.
        menu_clean=(TextView) contentView.findViewById(R.id.menu_clean);
        menu_clean.setOnClickListener(CustomerServiceActivity.this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_back:
                finish();
                overridePendingTransition(0, R.anim.anim_translate_to_right);
                break;
            case R.id.customer_menu:
                showMenu();
                break;
            case R.id.chat_send:
                sendMessage(message.getText().toString());
                listView.setSelection(adapter.getCount()-1);
                Utils.closeKeyBoard(CustomerServiceActivity.this, message);
                break;
            case R.id.customer_voice://语音助理
                voiceDialog.setListener(voiceListener);
                voiceDialog.show();
                break;
            // Deletes the stored rows for gameId. Only when at least one row was deleted is the
            // list cleared and refilled. setDefaultData then finds no data and writes the greeting
            // again. The popup is dismissed in every case.
            case R.id.menu_clean:
                CustomerEifDao dao=new CustomerEifDao(this);
                int i=dao.deleteAllData(gameId);
                if (i > 0) {
                    chatUserList.clear();
                    setDefaultData();
                    adapter.notifyDataSetChanged();
                }
                window.dismiss();
                break;
        }
    }

    /**
     * Refreshes the list and scrolls to the last row, but only when there is one, so an empty list
     * is never scrolled to -1.
     */
    public void flashData() {
        adapter.notifyDataSetChanged();
        if (adapter.getCount()>0) {
            listView.setSelection(adapter.getCount()-1);
        }
    }

    /**
     * The number of rows the next getMoreData call asks for. It starts at 20 and grows by 10 each
     * time a load brings in older rows.
     */
    private int recordCount=20;
    /**
     * Expects at least one row, because getItem(0) is read first. If the first id was 15 and the
     * reloaded list starts at 5, older rows arrived: the adapter is notified and recordCount goes
     * from 20 to 30. An equal id means nothing older, and a toast says so. The refresh header is
     * finished on every path.
     */
    public void loadMoreData() {
        CustomerEifDao dao=new CustomerEifDao(this);
        int oldID=((CustomerInfo)adapter.getItem(0)).get_id();

        List<CustomerInfo> tempList=dao.getMoreData(recordCount,gameId);
        if (tempList!=null&&tempList.size()>0) {
            chatUserList.clear();
            chatUserList.addAll(tempList);
            int newID=chatUserList.get(0).get_id();
            if (oldID>newID) {
                adapter.notifyDataSetChanged();
                recordCount+=10;
            }else if (oldID==newID) {
                Utils.toast(this, "没有了");
            }
        }
        listView.onRefreshFinished();
    }
}
