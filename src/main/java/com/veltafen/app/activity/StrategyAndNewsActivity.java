/*
 * Shows a pull-to-refresh list of one game's guide or news entries, with a category drop-down menu
 * and a keyword search. The game id, game name and list type come from the starting intent. Every
 * load runs on its own background thread through NetServer and reports back as a Message sent to
 * RaiderNewsHandler. Two sets of paging state are kept: browse (sclassid, tempPage) and search
 * (searchSclassId, searchKeyWord, searchTempPage), and isSearchMode picks which set the pull
 * gestures use. The category names and ids come from the first non-empty browse response, and both
 * the menu and the search depend on them.
 */
package com.veltafen.app.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.veltafen.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltafen.app.adapter.RaiderAndNewsAdapter;
import com.veltafen.app.adapter.RaiderAndNewsMenuAdapter;
import com.veltafen.app.application.MyApplication;
import com.veltafen.app.bean.RaiderNewsInfo;
import com.veltafen.app.handler.RaiderNewsHandler;
import com.veltafen.app.net.NetServer;
import com.veltafen.app.utils.MessageWhatManager;
import com.veltafen.app.utils.RequestParamsManager;
import com.veltafen.app.utils.Utils;
import com.veltafen.app.view.SlidingFinishView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StrategyAndNewsActivity extends BaseFinishActivity implements View.OnClickListener {

    /**
     * Extras the starter must supply: the game id and name are read as strings, and the type is
     * read as an int that is compared with RequestParamsManager.INT_RAIDER and INT_NEWS.
     */
    public static final String INTENT_KEY_GAMENAME    = "gameName";
    public static final String INTENT_KEY_GAMEID      = "gameid";
    public static final String INTENT_KEY_RAIDER_NEWS = "raiderOrNews";

    private static final String TAG = StrategyAndNewsActivity.class.getSimpleName();

    private ImageView back;
    /**
     * Made clickable only by errorData, so a tap on it can retry the browse load;
     * flashTheDeafultData turns that off again.
     */
    private RelativeLayout rl_content;
    /**
     * Spinner shown while a first-page or retry load runs; flashTheDeafultData and errorData both
     * hide it.
     */
    private RelativeLayout loading_progress;

    private LinearLayout content;
    private TextView type;
    private EditText editText;
    private ImageView actionSearch;
    private PullToRefreshListView listView;
    private TextView name;

    /** 默认启动当前页面的时候，要显示的攻略或者新闻的当前页数 */
    private int curPage    = 1;
    /** 每一页要显示的"攻略或者新闻"的数目 */
    private int curPageCount = 30;
    /** 当前页面引发onPullUpToRefresh的页数 */
    private int tempPage   = 1;

    /** 默认启动当前页面的时候，当搜索攻略或者新闻的时候，要显示的攻略或者新闻的当前页数 */
    private int searchCurPage    = 1;
    /** 搜索模式下引发onPullUpToRefresh的页数 */
    private int searchTempPage   = 1;

    /** 存放返回的攻略和新闻的列表 */
    public List<RaiderNewsInfo> raiderNewsList = new ArrayList<RaiderNewsInfo>();
    /**
     * Holds raiderNewsList itself, so new entries must be added to that same list object before
     * flashTheDeafultData notifies the adapter; this class never writes to the list.
     */
    public RaiderAndNewsAdapter adapter;

    /**
     * Created in loadDefaultData, and loadData and loadSearchData take their messages from it, so
     * no load may start before that call.
     */
    private RaiderNewsHandler handler;
    /** 首次获取攻略或者新闻数据的时候，是否需要获取到所有类型 */
    private boolean needGetAllType = true;
    /** 存放攻略所有类型的集合 */
    private ArrayList<String> keyStrings = new ArrayList<String>();
    /** 存放攻略所有类型的hashmap */
    private HashMap<String, String> allHashMap = new HashMap<String, String>();
    /** 当前正在浏览分类ID */
    private String  sclassid = "0";
    /** 游戏ID */
    private String  gameId;
    /** 游戏名称 */
    private String  gameName;
    /** 是否加載搜索出來的類型 */
    private boolean isSearchMode;

    /**
     * -1 when the extra is missing; then no title is set, but the value is still passed to every
     * request.
     */
    private int type_raiderOrNews;

    /**
     * Set only when a search starts, then reused by pull-down and pull-up while isSearchMode is
     * true.
     */
    private String searchSclassId;

    private String searchKeyWord;

    @Override
    public void setContentView(SlidingFinishView slidingFinishView) {
        // The passed view is not used; the layout resource is set instead.
        setContentView(R.layout.activity_strategy_news);
        MyApplication.getInstance().addActivity(this);
        PushAgent.getInstance(this).onAppStart();
        Utils.closeKeyBroad(this);
        Intent intent = getIntent();
        // getExtras() is dereferenced directly, so the starting intent must carry an extras
        // bundle.
        gameId = intent.getExtras().getString(INTENT_KEY_GAMEID);
        gameName = intent.getExtras().getString(INTENT_KEY_GAMENAME);
        type_raiderOrNews = intent.getExtras().getInt(INTENT_KEY_RAIDER_NEWS, -1);
    }

    @Override
    public void initViews() {
        back = (ImageView) findViewById(R.id.gamenews_back);
        name = (TextView) findViewById(R.id.gamenews_gamename);
        listView = (PullToRefreshListView) findViewById(R.id.gamenews_listview);
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        loading_progress = (RelativeLayout) findViewById(R.id.loading_progress);
        content = (LinearLayout) findViewById(R.id.content);

        type = (TextView) findViewById(R.id.gamenews_type);
        editText = (EditText) findViewById(R.id.gamenews_edit);
        actionSearch = (ImageView) findViewById(R.id.gamenews_ok);
    }

    @Override
    public void loadDefaultData() {
        // Any type other than these two leaves the title text unchanged.
        if (type_raiderOrNews == RequestParamsManager.INT_RAIDER) {
            name.setText(gameName + "攻略");
        } else if (type_raiderOrNews == RequestParamsManager.INT_NEWS) {
            name.setText(gameName + "新闻");
        }
        // Added first so "全部" stays at index 0 of the menu; setMap appends the parsed names after
        // it.
        keyStrings.add("全部");
        adapter = new RaiderAndNewsAdapter(this, raiderNewsList, gameName);
        listView.setAdapter(adapter);
        // BOTH enables pull-down (reload page 1) and pull-up (next page), which are handled in
        // initMyViewListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        handler = new RaiderNewsHandler(this);
        // First browse load: page 1, with sclassid "0", the id later mapped to "全部".
        loadData(MessageWhatManager.INT_TYPE_LOAD_DEAFULT_DATA, curPage, curPageCount, gameId, type_raiderOrNews, sclassid);
    }

    @Override
    public void initMyViewListener() {
        back.setOnClickListener(this);
        rl_content.setOnClickListener(this);
        type.setOnClickListener(this);
        actionSearch.setOnClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads page 1 of the active mode; searchCurPage is reset to 1 by
                // every search, and both load paths then reset their pull-up counter.
                if (isSearchMode) {
                    loadSearchData(MessageWhatManager.INT_TYPE_SEARCH_DEFAULT, searchCurPage, curPageCount, type_raiderOrNews, searchSclassId, gameId, searchKeyWord);
                } else {
                    loadData(MessageWhatManager.INT_TYPE_REFLASH_DATA, curPage, curPageCount, gameId, type_raiderOrNews, sclassid);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                if (isSearchMode) {
                    // Pre-increment, so the first pull-up asks for page 2, since page 1 is already
                    // shown. A request that fails or brings nothing steps the counter back.
                    loadSearchData(MessageWhatManager.INT_TYPE_SEARCH_MORE_DATA, ++searchTempPage, curPageCount, type_raiderOrNews, searchSclassId, gameId, searchKeyWord);
                } else {
                    // Example: after two good pull-ups tempPage is 3; a third pull-up asks for
                    // page 4, and if nothing arrives loadData steps it back to 3.
                    loadData(MessageWhatManager.INT_TYPE_LOAD_MORE_DATA, ++tempPage, curPageCount, gameId, type_raiderOrNews, sclassid);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page timing is keyed by TAG and ended in onPause.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.closeKeyBroad(StrategyAndNewsActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reached only after errorData made the view clickable; leaves search mode and retries
            // browse page 1 with the current category.
            case R.id.rl_content:
                isSearchMode = false;
                loadData(MessageWhatManager.INT_TYPE_LOAD_DEAFULT_DATA, curPage, curPageCount, gameId, type_raiderOrNews, sclassid);
                break;
            case R.id.gamenews_back:
                finish();
                //关闭activity动画
                overridePendingTransition(0, R.anim.anim_translate_to_right);
                break;
            case R.id.gamenews_type:
                Utils.closeKeyBroad(this);
                // The popup's dismiss listener turns the arrow back down.
                showMoreType((TextView) v);
                /**在点击type的时候将其中的箭头改为箭头朝上*/
                ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pop_up, 0);
                break;
            case R.id.gamenews_ok:
                // A new search always restarts search paging at page 1.
                searchCurPage = 1;
                searchTempPage = 1;

                // The category label on screen is the key used to look up the category id in
                // allHashMap.
                String typeText = type.getText().toString();
                String edit = editText.getText().toString();
                searchRaiderOrNews(typeText, edit, searchCurPage);
                // Cleared only after searchRaiderOrNews has taken the keyword as a string.
                editText.setText("");
                Utils.closeKeyBoard(StrategyAndNewsActivity.this, editText);
                break;
            default:
                break;
        }
    }

    private void searchRaiderOrNews(String typeString, String editString, int currPage) {
        if ("".equals(editString) || editString == null) {
            Utils.toast(StrategyAndNewsActivity.this, "请输入关键字");
            return;
        }
        // Until a non-empty browse response has filled allHashMap, every lookup returns null and
        // the search does nothing; the same happens for a label that is not in the map.
        String sclassId = allHashMap.get(typeString);
        if (sclassId != null) {
            sclassId = sclassId.trim();
            loadSearchData(MessageWhatManager.INT_TYPE_SEARCH_DEFAULT, currPage, curPageCount, type_raiderOrNews, sclassId, gameId, editString);
            // Set after the thread starts; the category id and keyword are kept so that pull
            // gestures repeat the same query.
            isSearchMode = true;
            searchSclassId = sclassId;
            searchKeyWord = editString;
        }
    }

    private void showMoreType(final TextView theView) {
        // A new window and adapter are built on each tap; both share the keyStrings list.
        final PopupWindow window = new PopupWindow(StrategyAndNewsActivity.this);
        View view = LayoutInflater.from(StrategyAndNewsActivity.this).inflate(R.layout.pupopwindow_raiderornews_type, null);

        window.setContentView(view);
        // A quarter of the screen width and half its height, e.g. 270 by 960 pixels on a 1080 by
        // 1920 screen.
        window.setWidth((int) (Utils.getWidthPixels(StrategyAndNewsActivity.this) * 0.25));
        window.setHeight(Utils.getHeightPixels(StrategyAndNewsActivity.this) / 2);
        window.setAnimationStyle(R.style.popupWindow_anim_style);
        ListView moreType = (ListView) view.findViewById(R.id.more_type);
        moreType.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        final RaiderAndNewsMenuAdapter adapter = new RaiderAndNewsMenuAdapter(StrategyAndNewsActivity.this, keyStrings);
        moreType.setAdapter(adapter);
        // A background, together with focusable and outside-touchable, lets a touch outside the
        // window dismiss it.
        ColorDrawable colorDrawable = new ColorDrawable();
        window.setBackgroundDrawable(colorDrawable);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        // 在type的正下方偏移5个像素显示
        window.showAsDropDown(theView, 5, 5);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                /**在type点击以后将其中的箭头朝下*/
                theView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pop_down, 0);
            }
        });
        moreType.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the category already shown only closes the menu without reloading.
                if (!theView.getText().equals(keyStrings.get(position))) {
                    theView.setText(adapter.getItem(position).toString());
                    // 这个是接口需要的id值,每一次分类以后就要刷新攻略和新闻
                    sclassid = allHashMap.get(keyStrings.get(position));
                    // Browse page 1 in the new category; curPage is never changed here, so it is
                    // always 1.
                    loadData(MessageWhatManager.INT_TYPE_LOAD_DEAFULT_DATA, curPage, curPageCount, gameId, type_raiderOrNews, sclassid);
                    isSearchMode = false;
                }
                window.dismiss();
            }

        });
    }

    /**
     * The parameters shadow the fields of the same names, so inside this method curPage is the
     * requested page. Only the default and error states hide the list behind the spinner; refresh
     * and load-more keep the list visible.
     */
    private void loadData(final int state, final int curPage, final int curPageCount, final String gameId, final int raiderOrNews, final String sclassid) {
        if (state == MessageWhatManager.INT_TYPE_LOAD_DEAFULT_DATA || state == MessageWhatManager.INT_TYPE_LOAD_ERROR) {
            rl_content.setBackgroundResource(android.R.color.white);
            listView.setVisibility(View.GONE);
            loading_progress.setVisibility(View.VISIBLE);
        }
        // A load of the first page starts the pull-up paging again.
        if (state != MessageWhatManager.INT_TYPE_LOAD_MORE_DATA) {
            // Default and refresh loads pass page 1, so tempPage goes back to 1.
            tempPage = curPage;
        }

        // Each call starts its own thread; nothing cancels or orders threads that are running at
        // the same time.
        new Thread(new Runnable() {

            @Override
            public void run() {
                NetServer server = new NetServer();
                // A null or empty result is sent with the requested state and no obj, so the
                // refresh still ends and the list is kept.
                Message msg = handler.obtainMessage(state);
                try {
                    final List<RaiderNewsInfo> tempList = server.getTheGameRaider(curPage, curPageCount, gameId, raiderOrNews, sclassid);
                    if (tempList != null && tempList.size() > 0) {
                        msg.obj = tempList;
                        // Categories are parsed only from the first non-empty response, read from
                        // its first item's allType. Later responses leave allHashMap and
                        // keyStrings unchanged. The UI thread does it, as the menu shows keyStrings.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (needGetAllType) {
                                    String allType = tempList.get(0).getAllType();
                                    needGetAllType = false;
                                    // allType holds comma-separated name and id pairs; setMap also
                                    // appends the names to keyStrings.
                                    String[] all = allType.split(",");
                                    allHashMap = setMap(all);
                                    // Put after setMap, so "0" replaces any parsed entry with the
                                    // same name.
                                    allHashMap.put("全部", "0");
                                }
                            }
                        });
                        msg.what = state;
                    }
                } catch (Exception e) {
                    // obj stays null, so a failed load-more also steps tempPage back below.
                    msg.what = MessageWhatManager.INT_TYPE_LOAD_ERROR;
                }
                // Covers both an exception and an empty result, because obj is set only when items
                // arrive.
                if (state == MessageWhatManager.INT_TYPE_LOAD_MORE_DATA && msg.obj == null) {
                    tempPage--;
                }

                // Delivered to RaiderNewsHandler on the thread it is bound to, not on this worker
                // thread.
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * Unlike loadData, this method never shows the spinner or hides the list.
     */
    private void loadSearchData(final int state, final int curPage, final int curPageCount, final int raiderOrNews, final String sclassId, final String gameId, final String editString) {
        if (state == MessageWhatManager.INT_TYPE_SEARCH_DEFAULT) {
            // A new search resets the counter, so the next pull-up asks for page 2.
            searchTempPage = curPage;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                NetServer server = new NetServer();
                // No what is given here, so a null result leaves what at 0 and obj null.
                Message msg = handler.obtainMessage();
                try {
                    List<RaiderNewsInfo> tempList = server.getTheGameRaiderFromSearch(curPage, curPageCount, raiderOrNews, sclassId, gameId, editString);
                    if (tempList != null && tempList.size() > 0) {
                        msg.obj = tempList;
                        msg.what = state;
                        isSearchMode = true;
                    } else if (tempList != null && tempList.size() == 0) {
                        // 搜索了但是没搜到关键字相关的数据
                        msg.what = MessageWhatManager.INT_TYPE_SEARCH_WITHOUT_MORE;

                    }
                } catch (Exception e) {
                    msg.what = MessageWhatManager.INT_TYPE_LOAD_ERROR;
                }
                // Example: searchTempPage is 2, a pull-up asks for page 3, nothing comes back, and
                // the counter returns to 2.
                if (state == MessageWhatManager.INT_TYPE_SEARCH_MORE_DATA && msg.obj == null) {
                    searchTempPage--;
                }
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * Shows the content and list, hides the spinner, turns off the retry tap, notifies the adapter
     * and ends any pull-refresh.
     */
    public void flashTheDeafultData() {
        rl_content.setBackgroundResource(android.R.color.white);
        content.setVisibility(View.VISIBLE);
        loading_progress.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        rl_content.setClickable(false);
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
    }

    /**
     * Replaces the content with the empty-data image on rl_content and makes it clickable, so a
     * tap retries through onClick.
     */
    public void errorData() {
        loading_progress.setVisibility(View.GONE);
        content.setVisibility(View.GONE);
        rl_content.setBackgroundResource(R.drawable.ic_data_null);
        rl_content.setClickable(true);
        listView.onRefreshComplete();
    }

    /**
     * Only tells the user and ends the pull-refresh; the list and page counters are unchanged
     * here.
     */
    public void withoutMore() {
        Utils.toast(StrategyAndNewsActivity.this, "没有数据了");
        listView.onRefreshComplete();
    }

    /**
     * Each odd index i pairs name all[i-1] with id all[i]. Example: "A,1,B,2,C" gives A→1 and B→2,
     * and the trailing C is dropped. A repeated name overwrites its map entry but is added to
     * keyStrings again.
     */
    private HashMap<String, String> setMap(String[] all) {
        // all数组格式如下：{”精英攻略“，”1234“，”新手攻略“，”2456“例如}偶数位是标题，其后的奇数位为对应的分类ID
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < all.length; i++) {
            if (i % 2 != 0) {
                map.put(all[i - 1].trim(), all[i].trim());
                keyStrings.add(all[i - 1].trim());
            }
        }
        return map;
    }
}
