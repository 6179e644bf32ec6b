/*
 * Shows a ranked list of games fetched page by page, with a search box, voice input and a
 * back-to-top button. onActivityCreated binds the views, attaches listeners and requests page 1.
 * loadData fetches a page on a worker thread and posts the outcome to GamesHandler with a message
 * code for refresh, load-more, no-more or error. The public methods flashDataSucess and
 * flashDataError switch the screen between the list and a tappable empty-state background.
 * tempPage is a page counter shared by the pull listeners and the worker thread, and two scroll
 * flags decide when the back-to-top button appears.
 */
package com.veltafen.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.app.veltafen.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.veltafen.app.activity.MainActivity;
import com.veltafen.app.activity.SearchActivity;
import com.veltafen.app.adapter.HeatGameAdapter;
import com.veltafen.app.bean.GameInfo;
import com.veltafen.app.handler.GamesHandler;
import com.veltafen.app.net.NetServer;
import com.veltafen.app.utils.MessageWhatManager;
import com.veltafen.app.utils.MyVoiceDialogListener;
import com.veltafen.app.utils.Utils;
import com.veltafen.app.utils.VoiceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HeatGameFragment extends Fragment{
    public static final int INT_RANKGAMES = 0;
    private static final String TAG = HeatGameFragment.class.getSimpleName();
    private PullToRefreshListView listView;
    /**
     * 初始化页面第几页是1 1页数据
     */
    private int curPage = 1;
    /**
     * Page size passed to every getGamesRank call, for both refresh and load-more.
     */
    private int curPageCount = 20;

    /**
     * Last page asked for by pull-up. Refresh and retry reset it to 1, and each pull-up raises it
     * by one.
     */
    private int tempPage = 1;
    /**
     * The adapter holds this same list object, so it must be changed in place rather than replaced
     * for notifyDataSetChanged to show new items.
     */
    public ArrayList<GameInfo> gameInfoList = new ArrayList<GameInfo>();
    private HeatGameAdapter adapter;
    /**
     * Constructed with this fragment, and every message built in loadData is delivered through it.
     */
    private GamesHandler handler = new GamesHandler(this);
    private MainActivity activity;
    private RelativeLayout layout_progress;
    private RelativeLayout rl_content;
    private RelativeLayout searchBar;
    /**
     * 顶部图标
     */
    private ImageView toTop;
    /**
     * 搜索文本框
     */
    private EditText editText;
    /**
     * 语音
     */
    private ImageView voice;
    /**
     * 搜索
     */
    private ImageView searchBtn;
    /**
     * 语音控件
     */
    private RecognizerDialog voiceDialog;
    /**
     * 语音搜索回调
     */
    private MyVoiceDialogListener voiceListener;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in a field because initView looks up its children later, in
        // onActivityCreated. Inflating with a null parent means no container layout parameters are
        // applied to the root.
        view = inflater.inflate(R.layout.fragment_heat_game ,null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast ties this fragment to MainActivity; any other host activity throws
        // ClassCastException here.
        activity = (MainActivity) getActivity();
        // initView must run first: setMyViewListener attaches to the fields it assigns, and
        // results are shown through the adapter it creates.
        initView();
        setMyViewListener();
        //加载数据
        loadData(MessageWhatManager.INT_TYPE_GAME_RANK_DEFAULT, curPage, curPageCount);
    }
    /**
     * 初始化view
     */
    private void initView() {
        listView = (PullToRefreshListView)view.findViewById(R.id.game_listview);
        layout_progress = (RelativeLayout)view.findViewById(R.id.loading_progress);
        rl_content = (RelativeLayout)view.findViewById(R.id.rl_content);
        searchBar = (RelativeLayout)view.findViewById(R.id.search_bar);
        editText= (EditText)view.findViewById(R.id.gamesEdit);
        voice = (ImageView)view.findViewById(R.id.games_voice);
        searchBtn = (ImageView)view.findViewById(R.id.gamesok);
        toTop = (ImageView)view.findViewById(R.id.to_top);

        adapter = new HeatGameAdapter(activity, gameInfoList);
        listView.setAdapter(adapter);
        // Mode BOTH enables both gestures, so the refresh listener gets pull-down for reloading
        // page 1 and pull-up for the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        // The voice listener is given the search box, and the same listener is handed to the
        // dialog again each time it is shown.
        voiceListener = new MyVoiceDialogListener(editText);
        voiceDialog = new RecognizerDialog(activity, voiceListener);

        VoiceUtils voiceUtils = new VoiceUtils();
        voiceUtils.setParameter(activity);
    }
    /**
     * 设置view监听
     */
    private void setMyViewListener() {
         /*
        监听刷新，上拉和下拉
         */
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            /**
             * 下拉刷新
             */
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Resets the load-more counter so the next pull-up asks for page 2 again. curPage
                // is still 1 here, so a refresh reloads the first page.
                tempPage = 1;
                loadData(MessageWhatManager.INT_TYPE_GAME_RANK_DEFAULT, curPage, curPageCount);
            }
            /**
             * 上拉
             */
            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The pre-increment means the first load-more asks for page 2. tempPage steps back
                // when the request fails or returns nothing.
                loadData(MessageWhatManager.INT_TYPE_GAME_RANK_MORE, ++tempPage, curPageCount);
            }
        });
        /*
        设置背景点击
         */
        rl_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reachable after flashDataError has made rl_content clickable. Showing the
                // progress view gives feedback while the first page is fetched again.
                layout_progress.setVisibility(View.VISIBLE);
                tempPage = 1;
                loadData(MessageWhatManager.INT_TYPE_GAME_RANK_DEFAULT, curPage, curPageCount);
            }
        });
        /*
        语音监听
         */
        voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示
                voiceDialog.setListener(voiceListener);
                voiceDialog.show();
            }
        });
        /*
        监听搜索按钮
         */
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchGame();
            }
        });
        /*
        返回顶部监听
         */
           toTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the first row of the inner ListView without a scroll animation.
                listView.getRefreshableView().setSelection(0);
            }
        });
        /*
        监听滑动
         */
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // True while the user drags or the list flings, false once it comes to rest. onScroll
            // uses it to hide the button during motion.
            boolean isScroll = false;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Nothing happens until flashDataSucess has seen more than 40 items, so short
                // lists never show the button.
                if(itemsEnoughToTop){
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    isScroll = true;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    isScroll = false;
                    // For example, stopping with item 36 at the top shows the button, while
                    // stopping at item 10 hides it.
                    if (firstEnoughToTop) {
                        toTop.setVisibility(View.VISIBLE);
                    } else {
                        toTop.setVisibility(View.GONE);
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    isScroll = true;
                    break;
                }}
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                if (itemsEnoughToTop) {
                    // firstVisibleItem is zero-based, so at least 36 rows must be above the screen
                    // before the button can show.
                    if (firstVisibleItem > 35) {
                        firstEnoughToTop = true;
                    if (isScroll) {
                        toTop.setVisibility(View.GONE);
                    }else{
                        toTop.setVisibility(View.VISIBLE);
                    }
                } else {
                    firstEnoughToTop = false;
                    toTop.setVisibility(View.GONE);
                }
                }

            }
        });

    }
    /**
     * 获取数据
     * @param type 消息类型，刷新或加载更多
     * @param curPage 当前页
     * @param curCount 当前条数
     */
    private void loadData(final int type, final int curPage, final int curCount) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The message is taken from the handler so that sendToTarget delivers it there.
                // Its what is set on every path below, but obj only for a non-empty page.
                Message msg = handler.obtainMessage();
                NetServer server = new NetServer();
                try {
                    List<GameInfo> tempList = server.getGamesRank(curPage, curCount);
                    // A non-empty list carries the requested type and the list. An empty list
                    // means no more pages, and null or an exception means an error.
                    if (tempList != null) {
                        if (tempList.size() > 0) {
                            msg.what = type;
                            msg.obj = tempList;
                        } else if (tempList.size() == 0) {
                            msg.what = MessageWhatManager.INT_TYPE_GAME_RANK_WITOUT_MORE;
                        }
                    } else {
                        msg.what = MessageWhatManager.INT_TYPE_GAME_RANK_ERROR;
                    }
                } catch (Exception e) {
                    msg.what = MessageWhatManager.INT_TYPE_GAME_RANK_ERROR;
                    e.printStackTrace();
                }
                // Example: if page 3 comes back empty or fails, tempPage drops to 2, so the next
                // pull-up asks for page 3 again.
                if (type == MessageWhatManager.INT_TYPE_GAME_RANK_MORE && msg.obj == null) {
                    tempPage--;
                }
                // tempPage is changed on this worker thread before the message is sent.
                msg.sendToTarget();
            }
        }).start();
    }
    /**
     * Set by flashDataSucess once the list holds more than 40 items; it gates both scroll
     * callbacks.
     */
    private   boolean itemsEnoughToTop=false;
    /**
     * Whether the first visible row was past index 35 at the last scroll event; it is read when
     * scrolling stops.
     */
    private   boolean firstEnoughToTop=false;
    /**
     * 刷新数据
     */
    public void flashDataSucess(boolean hadMore) {
        // When hadMore is false, a toast is shown, but the list is still refreshed and the normal
        // layout restored.
        searchBar.setVisibility(View.VISIBLE);
        layout_progress.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        rl_content.setBackgroundResource(android.R.color.white);
        // Ends the pull-to-refresh animation for whichever gesture started this load.
        listView.onRefreshComplete();
        adapter.notifyDataSetChanged();
        // Turns off the retry tap that flashDataError enables on the background.
        rl_content.setClickable(false);
        if (!hadMore) {
            Utils.toast(activity, "抱歉,没有更多数据!!");
        }
        if(gameInfoList.size()>40){
            itemsEnoughToTop=true;
        }else{
            // This branch only hides the button; itemsEnoughToTop keeps whatever value it already
            // had.
            toTop.setVisibility(View.GONE);
        }
    }
    /**
     * 刷新数据失败，隐藏相关view
     */
    public void flashDataError() {
        searchBar.setVisibility(View.GONE);
        layout_progress.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        // The empty-data image on rl_content replaces the hidden list and search bar. Making
        // rl_content clickable below lets a tap trigger the reload in its click listener.
        rl_content.setBackgroundResource(R.drawable.ic_data_null);
        listView.onRefreshComplete();
        adapter.notifyDataSetChanged();
        rl_content.setClickable(true);
    }
    /**
     * 搜索游戏
     */
    private void searchGame() {
        String keyword = editText.getText().toString();
        // TextUtils.isEmpty already covers null, so only empty text is rejected here;
        // whitespace-only text goes through to the search.
        if (TextUtils.isEmpty(keyword) || keyword == null) {
            Utils.toast(activity, "请输入关键字");
            return;
        } else {
            // The keyword and a game-search marker travel to SearchActivity as extras, with
            // searchGameType fixed at 0.
            Intent intent = new Intent(activity, SearchActivity.class);
            intent.putExtra("searchType", SearchActivity.SEARCH_FROM_GAME);
            intent.putExtra("searchText", keyword);
            intent.putExtra("searchGameType", 0);
            startActivity(intent);
            // The box is cleared after the search starts, so returning to this screen shows an
            // empty field.
            editText.setText("");
        }
    }

    // -------------友盟统计---------
    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is keyed by the class's simple name, and onPause ends the same page so
        // each start has a matching end.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
