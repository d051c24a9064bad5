/*
 * Shows another user's profile page with two switchable tabs: impressions others left about them
 * and their score records, each loaded page by page from the server. The friend object passed in
 * the starting intent fills the header, and show() or disshow() switches tabs, shows the waiting
 * dialog and starts a fetch. getDataFromServer runs each request on a new thread, parses the JSON
 * reply with fastjson, stores the rows in activity fields and posts a message code to mHandler,
 * which on the UI thread updates adapters, ends the pull-to-refresh and shows toasts. The
 * impression tab runs in a fixed order: label counts are fetched first, and only when they arrive
 * does the handler build the tag strip, install pull-to-refresh and request the first page.
 * Expanding an impression row starts another fetch for that account's comments, shown in a nested
 * list whose height is set to fit all of them.
 */
package com.synetec.demo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synetec.demo.R;
import com.synetec.demo.entity.GetLableNumEntity;
import com.synetec.demo.entity.GetScoreDetailsEntity;
import com.synetec.demo.entity.MyImpressionEntity;
import com.synetec.demo.entity.PingLunEntity;
import com.synetec.demo.entity.XiaoLiFriendsEntity;
import com.synetec.demo.library.PullToRefreshBase;
import com.synetec.demo.library.PullToRefreshListView;
import com.synetec.demo.utils.BaseHttpRequest;
import com.synetec.demo.utils.ImageSetConfig;
import com.synetec.demo.utils.ShareUtil;
import com.synetec.demo.utils.ToastUtil;
import com.synetec.demo.utils.dialog.WaitingDialog;
import com.synetec.demo.utils.popupWindow.PingLunPopupWindow;
import com.synetec.demo.view.CircleImageView;
import com.synetec.demo.view.XListView.XListView;
import com.synetec.demo.view.tag.Tag;
import com.synetec.demo.view.tag.TagListView;

import java.util.ArrayList;
import java.util.List;

public class HisHomeActivity extends Activity implements View.OnClickListener {

    @ViewInject(R.id.hishome_head)
    private CircleImageView mHisHead;

    @ViewInject(R.id.hishome_name)
    private TextView mHisName;

    @ViewInject(R.id.hishome_score)
    private TextView mScore;

    @ViewInject(R.id.hishome_impression)
    private TextView mImpression;

    @ViewInject(R.id.hishome_back)
    private ImageView mBack;

    @ViewInject(R.id.hishome_hisscore)
    private TextView mHisScore;

    @ViewInject(R.id.hishome_hisimpression)
    private TextView mHisImpression;

    @ViewInject(R.id.hishome_bt_impression)
    private Button mBt_impression;

    @ViewInject(R.id.hishome_bt_score)
    private Button mBt_score;

    @ViewInject(R.id.hishome_impressionlist)
    private PullToRefreshListView mListHisImpression;

    @ViewInject(R.id.hishome_scorelist)
    private PullToRefreshListView mListHisscore;

    @ViewInject(R.id.hishome_layoutsongli)
    private RelativeLayout mSendPresent;

    @ViewInject(R.id.hishome_list_tagview)
    private TagListView tagListView;

    /**
     * Both list adapters stay null until the first successful page; the handler creates each one
     * then and later only swaps its list.
     */
    private HisImpressionAdapter hisImpressionAdapter;
    private HisScoreAdapter adapter1;

    private Intent intent;

    private BaseHttpRequest httpGet;
    private WaitingDialog waitingDialog;

    //心吖好友数据模型
    private XiaoLiFriendsEntity xiaoLiFriendsEntity;
    private List<String> fileTypeList;
    private ShareUtil shareUtil;

    /**
     * Shared by the header avatar and every score row, built once in onCreate.
     */
    private DisplayImageOptions options;

    private PingLunPopupWindow pingLunPopupWindow;

    /**
     * Written by the comment-fetch thread and read by the PINGLUN_SUCCESS case; when several
     * fetches overlap, the last one to assign it is what the handler shows.
     */
    private List<PingLunEntity.ResponseEntity.CommentsEntity> commentEntities;
    /**
     * One list object reused by every impression row: getView clears and refills it before each
     * setTags call.
     */
    private List<Tag> hisimression = new ArrayList<>();
    private List<String> allImression = new ArrayList<>();
    /**
     * Compared with i + 1 in HisScoreAdapter.getView; at -1 no row can match because i + 1 is at
     * least 1, so every score row stays collapsed.
     */
    private int currentPosition = -1;
    /**
     * Set by the impression list's item click; getView expands the row whose i + 1 equals it and
     * collapses all others.
     */
    private int myimpressioncurrentPosition = -1;
    private int count;

    /**
     * Message codes for mHandler; all of them and GET_LABLENUM are distinct, so the handler's
     * switch picks exactly one case per message.
     */
    private final static int SCORE_SUCCESS = 0x10000;
    private final static int SCORE_ERROR = 0x100000;
    private final static int IMPRESSION_SUCCESS = 0x100;
    private final static int IMPRESSION_ERROR = 0x1000;
    private final static int PINGLUN_SUCCESS = 0x1000000;
    private final static int PINGLUN_ERROR = 0x10000000;
    private final static int NO_DATA = 0x11100000;
    private final static int SCORRY_NODATA = 0x11110000;

    /**
     * Request selectors for getDataFromServer and ListRefresh.
     */
    private final static int GET_SCORE = 1;
    private final static int GET_IMPTESSION = 16;
    /**
     * Used twice: as the request selector passed to getDataFromServer and as the message code that
     * thread posts once the labels are stored, which the handler's GET_LABLENUM case relies on.
     */
    private final static int GET_LABLENUM = 0x11000000;

    /**
     * Page counters: reset to 1 by a tab switch or pull-down refresh, raised by one each time the
     * last row shows; an empty or failed page does not lower them, so the next scroll asks for the
     * following number.
     */
    private int impressPageNum = 1;
    private int scorePageNum = 1;
    private int myimpressioncount;

    private List<Tag> allTags = new ArrayList<>();
    /**
     * Created with the no-argument constructor in a field initializer, so it binds to the looper
     * of the thread building the activity, the UI thread; every case below runs there and may
     * touch views, while worker threads only post codes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SCORE_SUCCESS://积分总详情数据请求成功
                    waitingDialog.dismiss();
                    mListHisscore.onRefreshComplete();
                    // The first success builds the adapter around the current list; later
                    // successes hand the adapter the list the worker just assigned and redraw.
                    if (adapter1 == null) {
                        adapter1 = new HisScoreAdapter(HisHomeActivity.this, scoreEntities);
                        mListHisscore.setAdapter(adapter1);
                    } else {
                        // The worker assigns a new list object rather than changing the shown one,
                        // so the adapter sees new rows only from this assignment onward.
                        adapter1.fileTypeList = scoreEntities;
                        adapter1.notifyDataSetChanged();
                    }
                    break;

                case SCORE_ERROR://积分总详情数据请求失败
                    waitingDialog.dismiss();
                    mListHisscore.onRefreshComplete();
                    ToastUtil.toast(HisHomeActivity.this, "数据请求失败");
                    break;

                case IMPRESSION_SUCCESS://印象总详情数据请求成功
                    waitingDialog.dismiss();
                    mListHisImpression.onRefreshComplete();
                    if (hisImpressionAdapter == null) {
                        hisImpressionAdapter = new HisImpressionAdapter(HisHomeActivity.this, impressionsEntities);
                        mListHisImpression.setAdapter(hisImpressionAdapter);
                    } else {
                        hisImpressionAdapter.fileTypeList = impressionsEntities;
                        hisImpressionAdapter.notifyDataSetChanged();
                    }

                    break;

                case IMPRESSION_ERROR://印象总详情数据请求失败
                    waitingDialog.dismiss();
                    mListHisImpression.onRefreshComplete();
                    ToastUtil.toast(HisHomeActivity.this, "数据请求失败");
                    break;

                case PINGLUN_SUCCESS:
                    // msg.obj carries the ViewHolder of the row that started the comment fetch, so
                    // the comments land in that row's nested list.
                    HisImpressionAdapter.ViewHolder holder = (HisImpressionAdapter.ViewHolder) msg.obj;
                    holder.hisimpression_zi_list.setAdapter(new HisImpressionZiAdapter(HisHomeActivity.this, commentEntities));
                    // Sizes the nested list to all its rows so the whole comment thread shows
                    // inside the expanded row.
                    setListViewHeightBasedOnChildren(holder.hisimpression_zi_list);
                    break;

                case PINGLUN_ERROR:
                    // Only a toast; the expanded row's nested list is left as it was.
                    ToastUtil.toast(HisHomeActivity.this, "对不起，暂无评论");
                    break;

                case NO_DATA://数据全部请求完毕，请不要继续上拉了
                    // Does not end the refresh indicator itself; the success message posted right
                    // after NO_DATA does that.
                    waitingDialog.dismiss();
                    ToastUtil.toast(HisHomeActivity.this, "没有更多数据了");
                    break;

                // Shown when a request returns no rows; it stops both lists' refresh indicators.
                case SCORRY_NODATA:
                    waitingDialog.dismiss();
                    mListHisscore.onRefreshComplete();
                    mListHisImpression.onRefreshComplete();
                    ToastUtil.toast(HisHomeActivity.this, "亲,暂时无数据哦~~");
                    break;

                // Turns each label into "content+count", for example content "kind" with count 3
                // gives "kind+3", then shows them as tags.
                case GET_LABLENUM:
                    List<String> lables = new ArrayList<>();
                    for (int i = 0; i < lableEntities.size(); i++) {
                        lables.add(lableEntities.get(i).getContent() + "+" + lableEntities.get(i).getCount());
                    }
                    setUpData(lables);
                    tagListView.setTags(allTags);
                    // The impression list's pull-down refresh is installed here, after labels
                    // arrive, not in show().
                    ListRefresh(mListHisImpression, GET_IMPTESSION);
                    // Requests whatever page impressPageNum holds; show() set it to 1 before
                    // asking for labels.
                    getDataFromServer(GET_IMPTESSION, impressPageNum, false);
                    break;
            }
        }
    };
    private List<MyImpressionEntity.ResponseEntity.ImpressDetailsEntity> impressionsEntities = new ArrayList<>();//印象总详情实体对象
    private List<GetLableNumEntity.ResponseEntity.ImpressesEntity> lableEntities = new ArrayList<>();//印象数量实体对象
    private List<GetScoreDetailsEntity.ResponseEntity.ScoreDetailsEntity> scoreEntities = new ArrayList<>();//积分总详情实体对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_hishome_page);
        ViewUtils.inject(this);
        shareUtil = new ShareUtil(this);
        intent = getIntent();
        // The intent must carry "friend"; init dereferences it without a check.
        xiaoLiFriendsEntity = (XiaoLiFriendsEntity) intent.getSerializableExtra("friend");
        httpGet = new BaseHttpRequest();
        waitingDialog = new WaitingDialog(this, "正在加载中...", true);
        options = new ImageSetConfig().options;
        init();

        fileTypeList = new ArrayList<>();
        for (int i = 0; i < 13; i++) {
            fileTypeList.add("Test" + i);
        }

        // A non-empty "hisimpression" extra opens the impression tab; a missing or empty one opens
        // the score tab.
        if (intent.getStringExtra("hisimpression") != null && !intent.getStringExtra("hisimpression").equals("")) {
            show();
        } else {
            disshow();
        }
    }

    /**
     * Fills the header from the friend object: the nickname if present, otherwise the contacts
     * nickname.
     */
    public void init() {
        if (xiaoLiFriendsEntity.getNickname() != null && !xiaoLiFriendsEntity.getNickname().equals("")) {
            mHisName.setText((xiaoLiFriendsEntity.getNickname()));
        } else {
            mHisName.setText(xiaoLiFriendsEntity.getContacts_nickname());
        }
        // Concatenating with an empty string passes text to setText; a bare int would be taken as
        // a string resource id.
        mScore.setText(xiaoLiFriendsEntity.getScore() + "");
        mImpression.setText(xiaoLiFriendsEntity.getType());

        // A null or empty avatar URL leaves the head image the layout defines.
        if (xiaoLiFriendsEntity.getAvatar_url() != null && !xiaoLiFriendsEntity.getAvatar_url().equals("")) {
            ImageLoader.getInstance().displayImage(xiaoLiFriendsEntity.getAvatar_url(), mHisHead, options);
        }

    }

    /**
     * Rebuilds allTags from scratch, ids 0 to n - 1 by index, so a second label reply replaces the
     * tags rather than adding to them; two labels give ids 0 and 1.
     */
    private void setUpData(List<String> impress) {
        allTags.clear();
        for (int i = 0; i < impress.size(); i++) {
            Tag tag = new Tag();
            tag.setId(i);
            tag.setTitle(impress.get(i));
            allTags.add(tag);
        }
    }

    @Override
    @OnClick({R.id.hishome_back, R.id.hishome_layoutsongli, R.id.hishome_hisimpression, R.id.hishome_hisscore, R.id.hishome_bt_impression, R.id.hishome_bt_score})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hishome_back:
                finish();
                break;
            // Each tab tap reloads that tab from page 1 and installs its listeners again.
            case R.id.hishome_hisimpression:
                show();
                break;
            case R.id.hishome_hisscore:
                disshow();
                break;
            case R.id.hishome_bt_impression:
                Intent intent5 = new Intent(HisHomeActivity.this, AddNewImpressionActivity.class);
                intent5.putExtra("target", xiaoLiFriendsEntity);
                startActivity(intent5);
                finish();
                break;
            case R.id.hishome_bt_score:
                Intent intent6 = new Intent(HisHomeActivity.this, ScoreToHimActivity.class);
                intent6.putExtra("target", xiaoLiFriendsEntity);
                startActivity(intent6);
                finish();
                break;
            case R.id.hishome_layoutsongli:
                Intent intent3 = new Intent(HisHomeActivity.this, MainActivity.class);
                intent3.putExtra("look", "look");
                intent3.putExtra("login", "login");
                // keyId carries the friend's id as a string.
                intent3.putExtra("keyId", xiaoLiFriendsEntity.getId() + "");
                shareUtil.setNeedNet(true);
                startActivity(intent3);
                finish();
                break;
        }
    }


    /**
     * Starts one new thread per call: what picks the request, pagenum the page, and isMore chooses
     * between replacing the stored rows (false) and adding to them (true). Calls are not cancelled
     * or ordered, so overlapping requests each post their own messages in the order they finish.
     */
    public void getDataFromServer(final int what, final int pagenum, final boolean isMore) {
        switch (what) {
            case GET_SCORE://积分总详情数据
                new Thread() {
                    @Override
                    public void run() {
                        // Page 2 asks for ".../account/<id>/score_details?page=2&per_page=10".
                        String url = shareUtil.url + "/account/" + xiaoLiFriendsEntity.getId() + "/score_details?page=" + pagenum + "&per_page=10";
                        String result = httpGet.HttpUrlGet(url, shareUtil.getToken(), HisHomeActivity.this);
                        if (result != null) {
                            GetScoreDetailsEntity entity = JSON.parseObject(result, GetScoreDetailsEntity.class);
                            List<GetScoreDetailsEntity.ResponseEntity.ScoreDetailsEntity> scoreEntities = entity.getResponse().getScore_details();

                            // An empty page posts only SCORRY_NODATA and returns without
                            // SCORE_SUCCESS, so the shown rows stay unchanged.
                            if (scoreEntities == null || scoreEntities.size() == 0) {
                                mHandler.sendEmptyMessage(SCORRY_NODATA);
                                return;
                            }
                            // A first page or refresh replaces the stored rows outright.
                            if (!isMore) {
                                HisHomeActivity.this.scoreEntities = scoreEntities;
                            } else {
                                // Adds the page only while earlier pages have not covered the
                                // total: per_page 10 and total 25 give page 3 as 20 < 25, added,
                                // and page 4 as 30 < 25 false, NO_DATA.
                                if ((pagenum - 1) * entity.getResponse().getPer_page() < entity.getResponse().getTotal()) {
                                    if (HisHomeActivity.this.scoreEntities == null) {
                                        HisHomeActivity.this.scoreEntities = scoreEntities;
                                    } else {
                                        // Appended to a copy: the shown adapter keeps its list until
                                        // SCORE_SUCCESS hands it the new one on the main thread.
                                        HisHomeActivity.this.scoreEntities = new ArrayList<>(HisHomeActivity.this.scoreEntities);
                                        HisHomeActivity.this.scoreEntities.addAll(scoreEntities);
                                    }
                                } else {
                                    // After NO_DATA the code still falls through to SCORE_SUCCESS,
                                    // which redraws the unchanged rows and ends the refresh.
                                    mHandler.sendEmptyMessage(NO_DATA);
                                }
                            }
                            mHandler.sendEmptyMessage(SCORE_SUCCESS);
                        } else {
                            mHandler.sendEmptyMessage(SCORE_ERROR);
                        }
                    }
                }.start();
                break;
            case GET_LABLENUM:
                new Thread() {
                    @Override
                    public void run() {
                        // The label request has no paging; one reply holds every label with its
                        // count.
                        String url = shareUtil.url + "/account/" + xiaoLiFriendsEntity.getId() + "/impresses";
                        String result = httpGet.HttpUrlGet(url, shareUtil.getToken(), HisHomeActivity.this);
                        GetLableNumEntity entity = JSON.parseObject(result, GetLableNumEntity.class);
                        // No reply (null parses to null) or a reply without the list fails the request.
                        if (entity == null || entity.getResponse() == null || entity.getResponse().getImpresses() == null) {
                            mHandler.sendEmptyMessage(IMPRESSION_ERROR);
                            return;
                        }
                        // The old list is emptied and then the field points at the parsed one.
                        lableEntities.clear();
                        lableEntities = entity.getResponse().getImpresses();
                        mHandler.sendEmptyMessage(GET_LABLENUM);
                    }
                }.start();
                break;
            case GET_IMPTESSION://印象总详情数据
                new Thread() {
                    @Override
                    public void run() {
                        // Unlike the score URL this sends no per_page; the page size used in the
                        // check below is read back from the reply.
                        String url = shareUtil.url + "/account/" + xiaoLiFriendsEntity.getId() + "/impress_details?page=" + pagenum;
                        String result = httpGet.HttpUrlGet(url, shareUtil.getToken(), HisHomeActivity.this);
                        if (result != null) {
                            MyImpressionEntity entity = JSON.parseObject(result, MyImpressionEntity.class);
                            List<MyImpressionEntity.ResponseEntity.ImpressDetailsEntity> impressionsEntities = entity.getResponse().getImpress_details();

                            // An empty impression page also reports SCORRY_NODATA.
                            if (impressionsEntities == null || impressionsEntities.size() == 0) {
                                mHandler.sendEmptyMessage(SCORRY_NODATA);
                                return;
                            }
                            if (!isMore) {
                                HisHomeActivity.this.impressionsEntities = impressionsEntities;
                            } else {
                                // Same coverage check as for scores, with per_page and total taken
                                // from this reply.
                                if ((pagenum - 1) * entity.getResponse().getPer_page() < entity.getResponse().getTotal()) {
                                    if (HisHomeActivity.this.impressionsEntities == null) {
                                        HisHomeActivity.this.impressionsEntities = impressionsEntities;
                                    } else {
                                        HisHomeActivity.this.impressionsEntities = new ArrayList<>(HisHomeActivity.this.impressionsEntities);
                                        HisHomeActivity.this.impressionsEntities.addAll(impressionsEntities);
                                    }
                                } else {
                                    mHandler.sendEmptyMessage(NO_DATA);
                                }
                            }
                            // Also posted after NO_DATA, so the refresh indicator is ended either
                            // way.
                            mHandler.sendEmptyMessage(IMPRESSION_SUCCESS);
                        } else {
                            mHandler.sendEmptyMessage(IMPRESSION_ERROR);
                        }
                    }
                }.start();
                break;
        }
    }


    /**
     * @description: 点击印象
     */
    public void show() {
        // Hides the score list and its button, shows the impression list, tag strip and
        // add-impression button, and swaps the tab backgrounds.
        mListHisscore.setVisibility(View.GONE);
        mListHisImpression.setVisibility(View.VISIBLE);
        tagListView.setVisibility(View.VISIBLE);
        mBt_impression.setVisibility(View.VISIBLE);
        mBt_score.setVisibility(View.GONE);
        mHisScore.setBackgroundResource(R.mipmap.tab_hover_grey);
        mHisImpression.setBackgroundResource(R.mipmap.tab_hover);
        // GET_LABLENUM does not dismiss the dialog; the impression page message that follows it
        // does.
        waitingDialog.show();
        // The impression list starts again at page 1 once the labels arrive.
        impressPageNum = 1;
        getDataFromServer(GET_LABLENUM, impressPageNum, false);
        //印象头结点+数量数据请求

        // A tap expands the tapped row; positions count from 1, as getView's i + 1 does.
        mListHisImpression.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                myimpressioncurrentPosition = position;
                hisImpressionAdapter.notifyDataSetChanged();
            }
        });

        // Each time the last row shows, the next page is requested and added, even if the previous
        // request has not answered yet.
        mListHisImpression.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                impressPageNum++;
                getDataFromServer(GET_IMPTESSION, impressPageNum, true);
            }
        });
    }

    /**
     * @description: 刷新功能
     */
    public void ListRefresh(PullToRefreshListView listView, final int what) {
        // what picks which list restarts: a pull-down sets that list's page counter to 1 and
        // fetches with isMore false, so the stored rows are replaced.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                switch (what) {
                    case GET_SCORE:
                        scorePageNum = 1;
                        getDataFromServer(GET_SCORE, scorePageNum, false);
                        break;
                    case GET_IMPTESSION:
                        impressPageNum = 1;
                        getDataFromServer(GET_IMPTESSION, impressPageNum, false);
                        break;
                }

            }
        });
    }

    /**
     * @description: 点击积分
     */
    public void disshow() {

        // Mirror of show(): hides the impression list, tag strip and add-impression button and
        // shows the score list and score button.
        mListHisImpression.setVisibility(View.GONE);
        mListHisscore.setVisibility(View.VISIBLE);
        tagListView.setVisibility(View.GONE);
        mBt_impression.setVisibility(View.GONE);
        mBt_score.setVisibility(View.VISIBLE);
        mHisImpression.setBackgroundResource(R.mipmap.tab_hover_grey);
        mHisScore.setBackgroundResource(R.mipmap.tab_hover);

        waitingDialog.show();
        scorePageNum = 1;
        getDataFromServer(GET_SCORE, scorePageNum, false);//数据请求
        // Unlike the impression tab, the score list's pull-down refresh is installed on every
        // switch to this tab.
        ListRefresh(mListHisscore, GET_SCORE);

        //加载更多
        mListHisscore.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                scorePageNum++;
                getDataFromServer(GET_SCORE, scorePageNum, true);
            }
        });
    }

    /**
     * Keeps the list it is given by reference; the handler swaps that reference when new pages
     * arrive. Also handles the comment control taps of every row.
     */
    public class HisImpressionAdapter extends BaseAdapter implements View.OnClickListener {
        private List<MyImpressionEntity.ResponseEntity.ImpressDetailsEntity> fileTypeList;

        public HisImpressionAdapter(Activity activity, List<MyImpressionEntity.ResponseEntity.ImpressDetailsEntity> fileTypeList) {
            this.fileTypeList = fileTypeList;
            context = activity;
            inflater = LayoutInflater.from(context);
        }

        private Activity context;
        private LayoutInflater inflater;
        MyImpressionEntity.ResponseEntity.ImpressDetailsEntity entity;

        @Override
        public int getCount() {
            // The list is never null here: it starts as an empty ArrayList and the fetch only
            // assigns non-empty pages.
            return fileTypeList.size();
        }


        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return fileTypeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.activity_hishome_impression_listitem, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Rows are read from the adapter's own list, the one getCount counts.
            final MyImpressionEntity.ResponseEntity.ImpressDetailsEntity entity = fileTypeList.get(i);
            holder.hisimpression_name.setText(entity.getAccount().getNickname());
            if (entity.getAccount().getAvatar_url() != null && !entity.getAccount().getAvatar_url().equals("")) {
                ImageLoader.getInstance().displayImage(entity.getAccount().getAvatar_url(), holder.hisimpression_head, new ImageSetConfig().options);
            } else {
                holder.hisimpression_head.setImageResource(R.mipmap.head_img);
            }

            List<MyImpressionEntity.ResponseEntity.ImpressDetailsEntity.ContentsEntity> contentsEntities = entity.getContents();
            // The shared tag list is cleared and refilled for this row right before setTags.
            hisimression.clear();
            for (int j = 0; j < contentsEntities.size(); j++) {
                Tag tag = new Tag();
                tag.setId(j);
                tag.setTitle(contentsEntities.get(j).getContent());
                hisimression.add(tag);
            }
            holder.hisimpression_taglist.setTags(hisimression);
            // Both the like icon and the comment control send taps to this adapter's onClick.
            holder.hisimpression_dianzan.setOnClickListener(this);
            holder.hisimpression_pinglun.setOnClickListener(this);

            // Each row's comment control keeps its own popup, aimed at that row's account.
            holder.hisimpression_pinglun.setTag(new PingLunPopupWindow(HisHomeActivity.this, mBt_impression, entity.getAccount().getId() + ""));

            // Clicking list position 2 sets myimpressioncurrentPosition to 2, so the row with i =
            // 1 is expanded.
            if (i + 1 == myimpressioncurrentPosition) {
                view.setBackgroundColor(Color.rgb(241, 241, 244));
                holder.openRelayout.setVisibility(View.VISIBLE);
                final ViewHolder finalHolder = holder;
                // Runs on every bind of the expanded row, so each redraw or scroll back to it
                // fetches that account's comments again.
                new Thread() {
                    @Override
                    public void run() {
                        String url = shareUtil.url + "/account/" + entity.getAccount().getId() + "/comments";
                        BaseHttpRequest httpRequest = new BaseHttpRequest();
                        // The comment request passes a null token, unlike the other requests,
                        // which pass shareUtil.getToken().
                        String result = httpRequest.HttpUrlGet(url, null, HisHomeActivity.this);
                        if (result != null) {
                            commentEntities = new ArrayList<PingLunEntity.ResponseEntity.CommentsEntity>();
                            PingLunEntity pinlunentity = JSON.parseObject(result, PingLunEntity.class);
                            // Only a non-empty comment list reaches the handler with the row's
                            // holder; an empty one posts PINGLUN_ERROR.
                            if (pinlunentity.getResponse().getComments().size() > 0) {
                                commentEntities = pinlunentity.getResponse().getComments();
                                Message msg = mHandler.obtainMessage(PINGLUN_SUCCESS);
                                msg.obj = finalHolder;
                                mHandler.sendMessage(msg);
                            } else {
                                mHandler.sendEmptyMessage(PINGLUN_ERROR);
                            }

                        } else {
                            // A failed comment fetch posts IMPRESSION_ERROR, which also dismisses
                            // the dialog, ends the list refresh and shows the failure toast.
                            mHandler.sendEmptyMessage(IMPRESSION_ERROR);
                        }

                    }
                }.start();
            } else {
                // Recycled views may come from the expanded row, so collapsed rows must reset
                // background and hide the expanded area here.
                view.setBackgroundColor(Color.WHITE);
                holder.openRelayout.setVisibility(View.GONE);
                holder.hisimpression_zi_list.setClickable(false);
            }
            return view;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.hisimpression_zi_pinglun:
                    ((PingLunPopupWindow) view.getTag()).show();
                    break;
            }
        }

        /**
         * ViewUtils.inject(this, view) fills these fields from the inflated row by id.
         */
        public class ViewHolder {
            @ViewInject(R.id.hisimpression_head)
            private CircleImageView hisimpression_head;

            @ViewInject(R.id.hisimpression_name)
            private TextView hisimpression_name;

            @ViewInject(R.id.hisimpression_zi_pinglun)
            private TextView hisimpression_pinglun;

            @ViewInject(R.id.hisimpression_list_tagview)
            private TagListView hisimpression_taglist;

            @ViewInject(R.id.hisimpression_dianzan)
            private ImageView hisimpression_dianzan;

            @ViewInject(R.id.hisimpression_openlayout)
            private RelativeLayout openRelayout;

            @ViewInject(R.id.hisimpression_zi_list)
            private XListView hisimpression_zi_list;


            @ViewInject(R.id.hisimpression_layou3)
            private LinearLayout layout;

            @ViewInject(R.id.pinglun_layout)
            private LinearLayout pinglunLayout;

            public ViewHolder(View view) {
                ViewUtils.inject(this, view);
            }
        }
    }


    /**
     * Shows one comment per row, the commenter's name and the text, inside an expanded impression
     * row.
     */
    public class HisImpressionZiAdapter extends BaseAdapter {

        private List<PingLunEntity.ResponseEntity.CommentsEntity> fileTypeList;

        public HisImpressionZiAdapter(Activity activity, List<PingLunEntity.ResponseEntity.CommentsEntity> fileTypeList) {
            this.context = activity;
            this.fileTypeList = fileTypeList;
            inflater = LayoutInflater.from(context);
        }

        private Activity context;
        private LayoutInflater inflater;

        @Override
        public int getCount() {
            // Accepts a null list and reports no rows.
            return fileTypeList == null ? 0 : fileTypeList.size();
        }


        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return fileTypeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {

                view = inflater.inflate(R.layout.activity_hishome_score_zi_listitem, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            PingLunEntity.ResponseEntity.CommentsEntity entity = fileTypeList.get(i);
            holder.hisscore_zi_name.setText(entity.getOperator_name());
            holder.hisscore_zi_content.setText(entity.getContent());
            return view;
        }

        public class ViewHolder {
            @ViewInject(R.id.hisscore_zi_head)
            private CircleImageView hisScore_zi_head;

            @ViewInject(R.id.hisscore_zi_name)
            private TextView hisscore_zi_name;

            @ViewInject(R.id.hisscore_zi_content)
            private TextView hisscore_zi_content;


            public ViewHolder(View view) {
                ViewUtils.inject(this, view);
            }
        }
    }

    /**
     * Shows score records, each with the score plus "分", the giver's nickname and avatar.
     */
    public class HisScoreAdapter extends BaseAdapter {
        private List<GetScoreDetailsEntity.ResponseEntity.ScoreDetailsEntity> fileTypeList;

        public HisScoreAdapter(Activity activity, List<GetScoreDetailsEntity.ResponseEntity.ScoreDetailsEntity> fileTypeList) {
            this.fileTypeList = fileTypeList;
            context = activity;
            inflater = LayoutInflater.from(context);
        }

        private Activity context;
        private LayoutInflater inflater;

        @Override
        public int getCount() {
            // Accepts a null list and reports no rows.
            return fileTypeList == null ? 0 : fileTypeList.size();
        }


        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return fileTypeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.activity_hishome_score_listitem, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            GetScoreDetailsEntity.ResponseEntity.ScoreDetailsEntity entity = fileTypeList.get(i);
            holder.hisscore_score.setText(entity.getScore() + "分");
            holder.hisscore_content.setText(entity.getAccount().getNickname());
            if (entity.getAccount().getAvatar_url() != null && !entity.getAccount().getAvatar_url().equals("")) {
                // Uses the activity's shared image options, built once in onCreate.
                ImageLoader.getInstance().displayImage(entity.getAccount().getAvatar_url(), holder.hisScore_head, options);
            } else {
                holder.hisScore_head.setImageResource(R.mipmap.head_img);
            }


            // With currentPosition at -1 no row matches, so each score row takes the collapsed
            // branch.
            if (i + 1 == currentPosition) {
                view.setBackgroundColor(Color.rgb(241, 241, 244));
                holder.openRelayout.setVisibility(View.VISIBLE);
            } else {
                // Resetting here keeps a recycled view from an expanded row from showing expanded.
                view.setBackgroundColor(Color.WHITE);
                holder.openRelayout.setVisibility(View.GONE);
                holder.hisscore_zi_list.setClickable(false);
            }
            return view;
        }

        public class ViewHolder {
            @ViewInject(R.id.hisscore_head)
            private CircleImageView hisScore_head;

            @ViewInject(R.id.hisscore_score)
            private TextView hisscore_score;

            @ViewInject(R.id.hisscore_content)
            private TextView hisscore_content;

            @ViewInject(R.id.hisscore_zi_pinglun)
            private TextView hisscore_pinglun;

            @ViewInject(R.id.hisscore_dianzan)
            private ImageView hisscore_dianzan;

            @ViewInject(R.id.hisscore_openlayout)
            private RelativeLayout openRelayout;

            @ViewInject(R.id.hisscore_zi_list)
            private XListView hisscore_zi_list;


            public ViewHolder(View view) {
                ViewUtils.inject(this, view);
            }
        }
    }

    /**
     * Sets the list's height to the sum of its rows plus dividers so it shows every row inside its
     * parent without scrolling on its own; a null list or one without an adapter is left
     * unchanged.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null) return;
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) { //listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                // Passing 0 for both specs measures with no size limit, so each row reports its
                // natural height.
                listItem.measure(0, 0); //计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Three rows of 40 px with a 2 px divider give 120 + 2 × 2 = 124 px; this is only
            // called after a non-empty comment reply, so the count is at least 1.
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            //listView.getDividerHeight()获取子项间分隔符占用的高度
            //params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        }
    }
}
