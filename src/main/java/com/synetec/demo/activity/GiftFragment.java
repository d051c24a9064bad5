/*
 * Shows a pull-to-refresh list of plans in one of three modes (newest, recommended for an account,
 * or search results), and lets a signed-in user like or collect a plan from its row. getPlanInfo
 * fetches a page with Volley, parses it with fastjson into PlanEntity, replaces or extends the
 * mode's list, then posts the mode's code to mHandler. The handler binds or refreshes that mode's
 * adapter and calls listRefreshAndMore, which points the pull-down, last-row and item-click
 * listeners at the same mode. SUCCESS, RECOMMEND and SEACRCH_SUCCESS thus serve both as message
 * codes and as mode ids, and each mode has its own list, adapter and page counter. When a token is
 * held, the row buttons start a thread that runs urlCon, a blocking POST, and its result reaches
 * the views through the same handler.
 */
package com.synetec.demo.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.synetec.demo.R;
import com.synetec.demo.application.MyApplication;
import com.synetec.demo.entity.PlanEntity;
import com.synetec.demo.library.PullToRefreshBase;
import com.synetec.demo.library.PullToRefreshListView;
import com.synetec.demo.utils.ShareUtil;
import com.synetec.demo.utils.StringUtils;
import com.synetec.demo.utils.ToastUtil;
import com.synetec.demo.utils.dialog.WaitingDialog;
import com.synetec.demo.utils.popupWindow.TuijianPopWindow;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The fragment is its own View.OnClickListener: init registers the header views with it, and
 * onClick switches on the view id.
 */
public class GiftFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private TextView back;
    private ImageView image;
    private TextView mGiftShow;
    private TextView mTitle;
    private PullToRefreshListView fragment_gift_listView;
    private TextView gift_search;
    /**
     * The mode menu under the show button. It is built in onActivityCreated, after onCreateView,
     * because it anchors on mGiftShow.
     */
    private TuijianPopWindow mPopupwindow;
    private RequestQueue mQueue;
    private PlanEntity planEntity;
    private LinearLayout gift_layout;
    /**
     * The row like and collect listeners read this to choose between sending the request and
     * opening LoginActivity. getPlanInfo reloads it from ShareUtil on every call, so it reflects
     * the latest list load.
     */
    private String token;
    private String id;
    private MyAdapter adapter;
    private String url_search;
    private String urlDianzan;
    private String urlShouchang;
    private ImageView gift_del;
    private EditText content;
    private RelativeLayout gift_click_search;
    private RelativeLayout unclick_search;
    private ShareUtil shareUtil;
    private MyApplication application;
    private WaitingDialog loadingDialog;
    /**
     * The trimmed search text. Digits are kept as typed and free text is stored URL-encoded, and
     * refresh and paging in search mode reuse it as stored.
     */
    private String mycontent;
    private TextView search_content;
    /**
     * This stays null until the first search, which is why the ERROR case checks it before
     * dismissing.
     */
    private WaitingDialog searchDialog;
    private String imageUrl;
    private DisplayImageOptions options;
    /**
     * These hold the last page asked for in each mode (newest, search, recommend). Each is reset
     * to 1 on refresh or on a mode switch, and stepped up by one when the last row comes into
     * view.
     */
    private int pageNum = 1;
    private int searchPageNum = 1;
    private int recommendPageNum = 1;

    // 搜索数据
    private MyAdapter searcAadapter;
    // 推荐数据
    private MyAdapter recommendAadapter;
    /**
     * These are the message codes for mHandler. SUCCESS, SEACRCH_SUCCESS and RECOMMEND also name
     * the three list modes in getPlanInfo and listRefreshAndMore.
     */
    private final static int ERROR = 0;
    private final static int ERROR_JIEXI = 1;
    private final static int SUCCESS = 2;
    private final static int DIANZAN_SUCCESS = 3;
    private final static int SHOUCAN_SUCCESS = 4;
    private final static int SEACRCH_SUCCESS = 5;
    private final static int SEARCH_ERROR = 6;
    private final static int NO_MORE = 7;
    private final static int RECOMMEND = 8;
    private final static int NO_FANGAN = 9;

    /**
     * The handler is created with the fragment on the main thread, so its messages run there.
     * Replies from the urlCon worker thread therefore touch views only through it. Messages sent
     * from one reply are handled in the order they were sent.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case ERROR:
                    // A failed request in any mode ends the pull animation and closes whichever
                    // wait dialog may be open.
                    fragment_gift_listView.onRefreshComplete();
                    loadingDialog.dismiss();
                    if (searchDialog != null) {
                        searchDialog.dismiss();
                    }
                    ToastUtil.toast(getActivity(), "请求未响应");
                    break;
                case ERROR_JIEXI:
                    fragment_gift_listView.onRefreshComplete();
                    ToastUtil.toast(getActivity(), "读取数据出错");
                    break;
                case SUCCESS:
                    loadingDialog.dismiss();
                    fragment_gift_listView.onRefreshComplete();

                    // 将获取的Plans保存到该application中
                    application.setFangAn(listEntity);

                    // A new adapter is set on the list view only when adapter is null. Otherwise
                    // only the list inside the current adapter is swapped, so switching the list
                    // view back to newest requires nulling adapter first, as POP_SHARE does.
                    if (adapter == null) {
                        adapter = new MyAdapter(listEntity, getActivity());
                        fragment_gift_listView.setAdapter(adapter);
                    } else {
                        adapter.listEntity = listEntity;
                        adapter.notifyDataSetChanged();
                    }

                    // This re-registers the listeners for newest mode with the current list
                    // object, which is a new object after a first page or a refresh.
                    listRefreshAndMore(SUCCESS, listEntity);
                    adapter.notifyDataSetChanged();
                    break;
                case DIANZAN_SUCCESS:
                    // "Liked" is shown when the server's new state in arg2 is starred and the tagged
                    // plan id matches the id carried in arg1. Any other case shows the empty icon.
                    if (msg.arg2 == 1
                            && (Integer) ((MyAdapter.MyViewHolder) msg.obj).giftDianZan.getTag() == msg.arg1) {
                        ((MyAdapter.MyViewHolder) msg.obj).giftDianZan.setBackgroundResource(R.mipmap.praise_red_full);
                        ToastUtil.toast(getActivity(), "点赞成功");
                    } else {
                        ((MyAdapter.MyViewHolder) msg.obj).giftDianZan.setBackgroundResource(R.mipmap.praise_white_empty);
                        ToastUtil.toast(getActivity(), "取消点赞");
                    }
                    break;
                case SHOUCAN_SUCCESS:
                    // The collect icon follows the server's new state in arg2. Unlike the like
                    // case, there is no id check here.
                    if (msg.arg2 == 1) {
                        ((MyAdapter.MyViewHolder) msg.obj).giftCollection.setBackgroundResource(R.mipmap.collect_red_icon);
                        ToastUtil.toast(getActivity(), "收藏成功");
                    } else {
                        ((MyAdapter.MyViewHolder) msg.obj).giftCollection.setBackgroundResource(R.mipmap.collect_gray_icon);
                        ToastUtil.toast(getActivity(), "取消收藏");
                    }
                    break;
                case SEACRCH_SUCCESS:
                    // The search button creates searchDialog before the first search request, so
                    // it is non-null by the time a search reply arrives.
                    searchDialog.dismiss();
                    fragment_gift_listView.onRefreshComplete();
                    if (searcAadapter == null) {
                        searcAadapter = new MyAdapter(searchEntity, getActivity());
                        fragment_gift_listView.setAdapter(searcAadapter);
                        searcAadapter.notifyDataSetChanged();
                    } else {
                        searcAadapter.listEntity = searchEntity;
                        searcAadapter.notifyDataSetChanged();
                    }

                    // From here on, pull-down and paging use the search text and the search page
                    // counter.
                    listRefreshAndMore(SEACRCH_SUCCESS, searchEntity);

                    break;
                case SEARCH_ERROR:
                    fragment_gift_listView.onRefreshComplete();
                    loadingDialog.dismiss();
                    ToastUtil.toast(getActivity(), "对不起，不存在该方案");
                    break;
                // getPlanInfo sends this before the mode's own message from the same reply. The
                // toast shows first, and the list is still rebound afterwards.
                case NO_MORE:
                    fragment_gift_listView.onRefreshComplete();
                    ToastUtil.toast(getActivity(), "没有更多数据了");
                    break;
                case RECOMMEND:
                    loadingDialog.dismiss();
                    fragment_gift_listView.onRefreshComplete();
                    if (recommendAadapter == null) {
                        recommendAadapter = new MyAdapter(recommendEntity, getActivity());
                        fragment_gift_listView.setAdapter(recommendAadapter);
                        recommendAadapter.notifyDataSetChanged();
                    } else {
                        recommendAadapter.listEntity = recommendEntity;
                        recommendAadapter.notifyDataSetChanged();
                    }
                    listRefreshAndMore(RECOMMEND, recommendEntity);
                    break;
                // getPlanInfo sends this when a search page comes back empty. The SEACRCH_SUCCESS
                // message from the same reply follows it.
                case NO_FANGAN:
                    ToastUtil.toast(getActivity(), "对不起，暂时无此方案");
                    break;

            }
        }

        ;
    };
    /**
     * These hold the data of the newest, search and recommend modes. getPlanInfo replaces a list
     * on a first page or refresh and appends to it for later pages, and the handler then points
     * the mode's adapter at the current object.
     */
    private List<PlanEntity.ResponseEntity.PlansEntity> listEntity = new ArrayList<>();
    private List<PlanEntity.ResponseEntity.PlansEntity> searchEntity = new ArrayList<>();
    private List<PlanEntity.ResponseEntity.PlansEntity> recommendEntity = new ArrayList<>();
    private String reciveId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_gift, container, false);
        Canvas canvas = new Canvas();
        drawShade(canvas);
        init(view);
        shareUtil = new ShareUtil(getActivity());
        // The loading dialog is created before any request, because the ERROR, SUCCESS and
        // RECOMMEND cases dismiss it.
        loadingDialog = new WaitingDialog(getActivity(), "正在加载中", true);
        // The adapters are cleared so that the first reply for this newly inflated view creates an
        // adapter and sets it on this list view, not on an earlier one.
        adapter = null;
        recommendAadapter = null;
        reciveId = ((MainActivity) getActivity()).getKeyId();
        application = (MyApplication) this.getActivity().getApplication();
        // A non-empty key id from MainActivity opens the fragment in recommend mode for that
        // account, with the mode menu and search hidden. Otherwise it opens in newest mode.
        if (((MainActivity) getActivity()).getKeyId() != null && !((MainActivity) getActivity()).getKeyId().equals("")) {
            mTitle.setText("推荐");
            mGiftShow.setVisibility(View.GONE);
            gift_search.setVisibility(View.GONE);
            getPlanInfo(true, RECOMMEND, recommendPageNum, "", "", false, ((MainActivity) getActivity()).getKeyId());
        } else {
            mTitle.setText("最新");
            mGiftShow.setVisibility(View.VISIBLE);
            gift_search.setVisibility(View.VISIBLE);
            // Newest mode requests page 1 only when the application holds no plans. Otherwise it
            // shows the stored plans with no request. Either way the listeners are set for newest
            // mode at once, so pull-down and paging work before any reply.
            if (application.getFangAn() == null || application.getFangAn().size() == 0) {
                loadingDialog.show();
                getPlanInfo(false, SUCCESS, 1, "", "", false, "");
            } else {
                listEntity = application.getFangAn();
                // Paging goes on after the cached pages (10 plans a page).
                pageNum = (listEntity.size() + 9) / 10;
                adapter = new MyAdapter(listEntity, getActivity());
                fragment_gift_listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            listRefreshAndMore(SUCCESS, listEntity);
        }

        options = new DisplayImageOptions.Builder().showStubImage(R.mipmap.site_image)
                .showImageForEmptyUri(R.mipmap.site_image).showImageOnFail(R.mipmap.site_image)
                .cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(1)) // 设置为圆角
                .cacheOnDisk(true).build();
        return view;
    }

    /**
     * Requests one page and routes the reply by what. isPopWindow picks the recommend URL with
     * accountId; otherwise the plans URL carries key_word_id and search_key exactly as given, so
     * callers encode free text first. isMore appends the page instead of replacing the list. The
     * pageNum parameter hides the field of the same name, so every page check below uses the page
     * that was asked for.
     */
    private void getPlanInfo(final boolean isPopWindow, final int what, final int pageNum, String key_word_id, String search_key, final boolean isMore, final String accountId) {
        // token is refreshed here, so the row listeners see a token only after at least one list
        // request has run.
        id = shareUtil.getAccount_id();
        token = shareUtil.getToken();

        // 实例化一个请求队列; the fragment keeps one for all its requests.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(getActivity());
        }

        String url = "";
        if (isPopWindow) {
            url = shareUtil.url + "/recommend_plans?account_id=" + accountId + "&" + "page=" + pageNum;
        } else {
            // With both filters empty this is the newest list. A search passes all-digit input as
            // key_word_id, or encoded text as search_key.
            url = shareUtil.url + "/plans?page=" + pageNum + "&key_word_id=" + key_word_id + "&search_key=" + search_key;
        }

        // Volley delivers both callbacks on the main thread. Each one still reports through
        // mHandler, so all view updates go through the one message switch.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                // 接收服务器响应的数据
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null reply sends no message at all, so the pull animation and any open
                        // dialog are left as they are.
                        if (response != null) {
                            // The last parsed reply is kept in planEntity. Its per-page size and
                            // total drive the paging checks below.
                            planEntity = JSON.parseObject(response.toString(), PlanEntity.class);
                            if (what==SUCCESS){
                                List<PlanEntity.ResponseEntity.PlansEntity> listEntity = planEntity.getResponse().getPlans();
                                // A first page or a refresh replaces the list object outright. The
                                // handler then swaps it into the adapter.
                                if (!isMore){
                                    GiftFragment.this.listEntity = listEntity;
                                }else {
                                    // The requested page is appended only while the rows before it
                                    // fall short of the total. For example, with per_page 10 and
                                    // total 23, page 3 passes (20 < 23) and page 4 fails (30 < 23
                                    // is false) and posts NO_MORE.
                                    if ((pageNum-1)*planEntity.getResponse().getPer_page() < planEntity.getResponse().getTotal()){
                                        if (GiftFragment.this.listEntity==null){
                                            GiftFragment.this.listEntity = listEntity;
                                        }else {
                                            GiftFragment.this.listEntity.addAll(listEntity);
                                        }
                                    }else {
                                        // The field counter is not stepped back here, so the next
                                        // scroll to the end asks for the following page and lands
                                        // here again.
                                        mHandler.sendEmptyMessage(NO_MORE);
                                    }

                                }

                            }else if (what==RECOMMEND){
                                // Recommend mode uses the same replace-or-append rule on
                                // recommendEntity.
                                List<PlanEntity.ResponseEntity.PlansEntity> recommendEntity = planEntity.getResponse().getPlans();
                                if (!isMore) {
                                    GiftFragment.this.recommendEntity = recommendEntity;
                                } else {
                                    if ((pageNum - 1) * planEntity.getResponse().getPer_page() < planEntity.getResponse().getTotal()) {
                                        if (GiftFragment.this.recommendEntity == null) {
                                            GiftFragment.this.recommendEntity = recommendEntity;
                                        } else {
                                            GiftFragment.this.recommendEntity.addAll(recommendEntity);
                                        }
                                    } else {
                                        mHandler.sendEmptyMessage(NO_MORE);
                                    }
                                }
                            }else{
                                // An empty search page posts NO_FANGAN and leaves searchEntity
                                // unchanged, even for a later page, where no NO_MORE is sent.
                                // After a new search that list was cleared, so the rebind below
                                // shows an empty list.
                                if (planEntity.getResponse().getPlans().size() == 0) {
                                    mHandler.sendEmptyMessage(NO_FANGAN);
                                } else {
                                    List<PlanEntity.ResponseEntity.PlansEntity> searchEntity = planEntity.getResponse().getPlans();
                                    if (!isMore) {
                                        GiftFragment.this.searchEntity = searchEntity;
                                    } else {
                                        if ((pageNum - 1) * planEntity.getResponse().getPer_page() < planEntity.getResponse().getTotal()) {
                                            if (GiftFragment.this.searchEntity == null) {
                                                GiftFragment.this.searchEntity = searchEntity;
                                            } else {
                                                GiftFragment.this.searchEntity.addAll(searchEntity);
                                            }
                                        } else {
                                            mHandler.sendEmptyMessage(NO_MORE);
                                        }
                                    }

                                }
                            }

                            // The mode's own code is posted after any NO_MORE or NO_FANGAN from
                            // this reply, so the handler rebinds the adapter after showing the
                            // toast.
                            mHandler.sendEmptyMessage(what);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure posts ERROR, whatever the mode, and the mode's list stays as
                // it was.
                mHandler.sendEmptyMessage(ERROR);
            }
        });
        mQueue.add(jsonObjectRequest);
    }

    /**
     * Looks up the views by id and registers the header clicks with onClick. It runs in
     * onCreateView before any request, because every handler case uses fragment_gift_listView.
     */
    private void init(View view) {
        gift_layout = (LinearLayout) view.findViewById(R.id.gift_layout);
        // An alpha of 100 out of 255 leaves the header background about 39% opaque.
        gift_layout.getBackground().setAlpha(100);
        back = (TextView) view.findViewById(R.id.gift_back);
        image = (ImageView) view.findViewById(R.id.gift_imageView);
        mGiftShow = (TextView) view.findViewById(R.id.gift_show);
        fragment_gift_listView = (PullToRefreshListView) view.findViewById(R.id.fragment_gift_listView);
        gift_search = (TextView) view.findViewById(R.id.gift_search);

        gift_click_search = (RelativeLayout) view.findViewById(R.id.gift_click_search);
        gift_del = (ImageView) view.findViewById(R.id.gift_del);
        unclick_search = (RelativeLayout) view.findViewById(R.id.unclick_search);
        content = (EditText) view.findViewById(R.id.connection_search);
        search_content = (TextView) view.findViewById(R.id.gift_search_content);
        mTitle = (TextView) view.findViewById(R.id.gift_title);

        search_content.setOnClickListener(this);
        mGiftShow.setOnClickListener(this);
        back.setOnClickListener(this);
        gift_del.setOnClickListener(this);
        gift_search.setOnClickListener(this);

        // 当输入框输入文本的时候，叉叉出现，不输入的时候叉叉不出现
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (content.getText().toString().length() != 0 && content.getText().toString() != null &&
                        !content.getText().toString().equals("")) {
                    gift_del.setVisibility(View.VISIBLE);
                } else {
                    gift_del.setVisibility(View.GONE);
                }
            }
        });

    }

    // 刷新和更多的逻辑
    public void listRefreshAndMore(final int what, final List<PlanEntity.ResponseEntity.PlansEntity> entities) {
        // Each call replaces all three listeners, so only the mode from the latest call is active.
        // what picks the mode, and entities is the list that item clicks read, fixed at the time
        // of the call. Refresh resets the mode's page to 1 and replaces its list; reaching the
        // last row steps the page and appends.
        fragment_gift_listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                switch (what) {
                    case SUCCESS:
                        pageNum = 1;
                        getPlanInfo(false, what, pageNum, "", "", false, "");
                        break;
                    case RECOMMEND:
                        recommendPageNum = 1;
                        // Recommend mode uses MainActivity's key id when one is set, and otherwise
                        // falls back to the signed-in account id from ShareUtil.
                        if (((MainActivity) getActivity()).getKeyId() != null && !((MainActivity) getActivity()).getKeyId().equals("")) {
                            getPlanInfo(true, RECOMMEND, recommendPageNum, "", "", false, ((MainActivity) getActivity()).getKeyId());
                        } else {
                            getPlanInfo(true, RECOMMEND, recommendPageNum, "", "", false, shareUtil.getAccount_id());
                        }
                        break;
                    case SEACRCH_SUCCESS:
                        searchPageNum = 1;
                        // mycontent is used as stored by the search button, with digits as typed
                        // and free text already encoded, so it is not encoded again here.
                        if (TextUtils.isEmpty(mycontent)) {
                            ToastUtil.toast(getActivity(), "对不起，搜索内容不能为空");
                        } else {
                            if (StringUtils.isNumeric(mycontent)) {
                                getPlanInfo(false, SEACRCH_SUCCESS, 1, mycontent, "", false, "");
                            } else {
                                getPlanInfo(false, SEACRCH_SUCCESS, 1, "", mycontent, false, "");
                            }
                        }
                        break;
                }
            }
        });

        fragment_gift_listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                switch (what) {
                    case SUCCESS:
                        pageNum++;
                        getPlanInfo(false, what, pageNum, "", "", true, "");
                        break;
                    case RECOMMEND:
                        recommendPageNum++;
                        if (((MainActivity) getActivity()).getKeyId() != null && !((MainActivity) getActivity()).getKeyId().equals("")) {
                            getPlanInfo(true, RECOMMEND, recommendPageNum, "", "", true, ((MainActivity) getActivity()).getKeyId());
                        } else {
                            getPlanInfo(true, RECOMMEND, recommendPageNum, "", "", true, shareUtil.getAccount_id());
                        }
                        break;
                    case SEACRCH_SUCCESS:
                        searchPageNum++;
                        if (TextUtils.isEmpty(mycontent)) {
                            ToastUtil.toast(getActivity(), "对不起，搜索内容不能为空");
                        } else {
                            if (StringUtils.isNumeric(mycontent)) {
                                getPlanInfo(false, SEACRCH_SUCCESS, searchPageNum, mycontent, "", true, "");
                            } else {
                                getPlanInfo(false, SEACRCH_SUCCESS, searchPageNum, "", mycontent, true, "");
                            }
                        }
                        break;
                }
            }
        });

        fragment_gift_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The list's positions run one ahead of the data index, so the first plan is at
                // position 1, while the bundle still gets the raw position. A click on an empty
                // list does nothing.
                if (entities.size() > 0) {
                    PlanEntity.ResponseEntity.PlansEntity entity =
                            entities.get(position - 1);
                    List<String> keys = entity.getKeywords();

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), GiftListviewItemDetails.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("entity", entity);
                    bundle.putInt("position", position);
                    // The plan's keywords go to the detail screen as one space-separated string.
                    // For example, ["x","y"] becomes "x y".
                    bundle.putString("tags", listToString(keys, ' '));

                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * Joins the items, each followed by the separator, then drops the last character. For example,
     * ["a","b"] gives "a b", and an empty list gives "".
     */
    public String listToString(List list, char separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i)).append(separator);
        }
        return sb.toString().substring(0, Math.max(0, sb.toString().length() - 1));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The popup is built here, once the fragment's view exists, because it needs mGiftShow as
        // its anchor.
        mPopupwindow = new TuijianPopWindow(mGiftShow);
    }

    @OnClick({
            R.id.gift_show,
            R.id.gift_back,
            R.id.gift_search,
            R.id.gift_del,
            R.id.gift_search_content
    })
    @Override
    public void onClick(View v) {
        // init registers each of these views with this method. The popup's listener is set again
        // on every press of the show button, before the popup opens.
        switch (v.getId()) {
            case R.id.gift_show:
                // The popup reports choices by code. POP_SHARE switches to the newest list and
                // POP_SUPPOT switches to recommendations.
                mPopupwindow.setOnMoreItemClickListener(new TuijianPopWindow.OnMoreItemClickListener() {
                    @Deprecated
                    @Override
                    public void onClick(int code) {
                        switch (code) {
                            case TuijianPopWindow.POP_SHARE:
                                // The adapter is cleared so the SUCCESS case sets a new newest
                                // adapter on the list view. Without this it would only swap the
                                // list inside an existing adapter while the list view kept showing
                                // recommendations.
                                adapter = null;
                                pageNum = 1;
                                mTitle.setText("最新");
                                getPlanInfo(false, SUCCESS, 1, "", "", false, "");
                                break;
                            case TuijianPopWindow.POP_SUPPOT:
                                // The same reset for recommend mode ensures the RECOMMEND case
                                // sets its adapter on the list view again.
                                recommendAadapter = null;
                                recommendPageNum = 1;
                                mTitle.setText("推荐");
                                if (((MainActivity) getActivity()).getKeyId() != null && !((MainActivity) getActivity()).getKeyId().equals("")) {
                                    getPlanInfo(true, RECOMMEND, 1, "", "", false, ((MainActivity) getActivity()).getKeyId());
                                } else {
                                    getPlanInfo(true, RECOMMEND, 1, "", "", false, shareUtil.getAccount_id());
                                }
                                break;
                        }

                    }
                });
                mPopupwindow.show();
                break;
            case R.id.gift_back:
                content.setText("");
                gift_click_search.setVisibility(View.GONE);
                unclick_search.setVisibility(View.VISIBLE);
                // 点击叉叉使综合页面还原到原界面. Before the newest list has its adapter (recommend
                // mode, or newest chosen and not yet answered), one is made on the list held now.
                if (adapter == null) {
                    adapter = new MyAdapter(listEntity, getActivity());
                }
                fragment_gift_listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // This puts the listeners back into newest mode, so pull-down and paging stop
                // using the search text and the search page counter.
                listRefreshAndMore(SUCCESS, listEntity);
                break;
            case R.id.gift_search:
                // This only swaps which header bar is visible. The request is sent from
                // gift_search_content.
                gift_click_search.setVisibility(View.VISIBLE);
                unclick_search.setVisibility(View.GONE);
                break;
            case R.id.gift_del:
                content.setText("");
                break;
            case R.id.gift_search_content:
                // 获取输入框中的值
                mycontent = content.getText().toString().trim();
                if (TextUtils.isEmpty(mycontent)) {
                    ToastUtil.toast(getActivity(), "对不起，搜索内容不能为空");
                } else {
                    // A new dialog is created for each search. The SEACRCH_SUCCESS or ERROR case
                    // dismisses it.
                    searchDialog = new WaitingDialog(getActivity(), "正在搜索中...", true);
                    searchDialog.show();
                    // A new search clears the previous results and adapter. The next
                    // SEACRCH_SUCCESS then binds a fresh adapter.
                    searchEntity.clear();
                    searcAadapter = null;
                    searchPageNum = 1;
                    // All-digit input is sent as a keyword id. URL encoding would leave digits
                    // unchanged, so none is applied.
                    if (StringUtils.isNumeric(mycontent)) {
                        getPlanInfo(false, SEACRCH_SUCCESS, 1, mycontent, "", false, "");
                    } else {
                        String searchContent;
                        try {
                            // Free text is UTF-8 URL-encoded because it is placed directly into
                            // the query string; it is kept encoded for the next pages and refresh.
                            searchContent = mycontent = URLEncoder.encode(mycontent, "utf-8");
                            getPlanInfo(false, SEACRCH_SUCCESS, 1, "", searchContent, false, "");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

        }
    }

    /**
     * Sends a blocking POST for a like or a collect and reports the result to mHandler. It must
     * not run on the main thread, which is why the row listeners start a new Thread for it. The
     * token goes in a Cookie header and the account id in a form body. Only a 200 reply posts a
     * message; any other status or an IO failure leaves the icon unchanged.
     */
    protected void urlCon(String urlLoder, final MyAdapter.MyViewHolder holder, final int what, final int position) {
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlLoder).openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.addRequestProperty("Cookie", "token=" + shareUtil.getToken());
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            // The body is URL-encoded, so it is plain ASCII, and getBytes writes the same bytes
            // whatever the default charset.
            String content = "account_id=" + URLEncoder.encode(shareUtil.getAccount_id(), "UTF-8");
            DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
            out.write(content.getBytes());
            out.flush();
            out.close();
            urlConnection.connect();
            if (urlConnection.getResponseCode() == 200) {
                InputStream is = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String readLine = null;
                // The reply lines are joined with no separators before parsing. JSON does not
                // depend on line breaks, so this is enough.
                while ((readLine = br.readLine()) != null) {
                    sb.append(readLine);
                }
                is.close();
                br.close();
                urlConnection.disconnect();
                // obj carries the row's holder and arg1 carries the value the caller passed as
                // position. For a like, that value is the plan id; for a collect, it is the row
                // index. arg2 is 1 when the reply says the plan is now starred or collected.
                Message msg = mHandler.obtainMessage(what);
                msg.obj = holder;
                msg.arg1 = position;
                // fastjson reads the "response" object and takes "starred" for a like or
                // "collected" for a collect.
                msg.arg2 = JSON.parseObject(sb.toString()).getJSONObject("response")
                        .getBooleanValue(what == DIANZAN_SUCCESS ? "starred" : "collected") ? 1 : 0;
                mHandler.sendMessage(msg);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /** 自定义的适配器*/
    public class MyAdapter extends BaseAdapter {
        private Activity context;
        /**
         * This list is visible within the fragment so the handler can swap in a new list before
         * notifyDataSetChanged. getCount treats null as an empty list.
         */
        List<PlanEntity.ResponseEntity.PlansEntity> listEntity;

        public MyAdapter(List<PlanEntity.ResponseEntity.PlansEntity> listEntity, Activity context) {
            this.listEntity = listEntity;
            this.context = context;
        }

        @Override
        public int getCount() {
            return listEntity == null ? 0 : listEntity.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns the position itself, not the plan. Rows and clicks read the plan
            // straight from listEntity.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row's holder from its tag, or inflates a new row and attaches a holder
         * to it. The plan at this position fills the cover, title and view count, and its id forms
         * the like and collect URLs.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MyViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.gift_listview_item, null);
                holder = new MyViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MyViewHolder) convertView.getTag();
            }

            final PlanEntity.ResponseEntity.PlansEntity entity = listEntity.get(position);
            // imageUrl is a fragment field that each row overwrites as it binds. A null or empty
            // URL gets the placeholder image directly, without the loader.
            imageUrl = entity.getCover_image_url();
            if (imageUrl != null && !imageUrl.equals("")){
                ImageLoader.getInstance().displayImage(imageUrl, holder.giftImageView, options);
            }else {
                holder.giftImageView.setImageResource(R.mipmap.site_image);
            }
            holder.giftTitle.setText(entity.getTitle());
            holder.giftView.setText(entity.getView_count() + "");
            // These URLs are built per row from the plan id, so each click posts to that plan's
            // own endpoints.
            final String urlDianzan = shareUtil.url + "/plan/" + entity.getId() + "/star";
            final String urlShouchang = shareUtil.url + "/plan/" + entity.getId() + "/collect";
            // Every bind resets the like and collect icons to empty, whatever their earlier state,
            // and tags the like icon with this row's plan.
            holder.giftDianZan.setBackgroundResource(R.mipmap.praise_white_empty);
            holder.giftCollection.setBackgroundResource(R.mipmap.collect_gray_icon);
            holder.giftDianZan.setTag(entity.getId());

            // A final copy lets the anonymous listeners and the worker thread use the holder.
            final MyViewHolder finalHolder = holder;
            holder.giftDianZan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon is tagged again on click, so the id compared in DIANZAN_SUCCESS
                    // belongs to the plan that was clicked. If the row is rebound to another plan
                    // before the reply arrives, the match fails and the row gets the empty icon.
                    finalHolder.giftDianZan.setTag(entity.getId());
                    // A null or empty token opens LoginActivity instead of sending the request.
                    if (token != null && !token.equals("")) {
                        new Thread() {
                            @Override
                            public void run() {
                                // The plan id is passed as urlCon's position, so it arrives in
                                // arg1 for the id check.
                                urlCon(urlDianzan, finalHolder, DIANZAN_SUCCESS, entity.getId());
                            }
                        }.start();
                    } else {
                        Intent intent1 = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent1);
                    }
                }
            });

            holder.giftCollection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (token != null && !token.equals("")) {
                        new Thread() {
                            @Override
                            public void run() {
                                // Here the row index is passed instead, and the SHOUCAN_SUCCESS
                                // case does not read it.
                                urlCon(urlShouchang, finalHolder, SHOUCAN_SUCCESS, position);
                            }
                        }.start();
                    } else {
                        Intent intent2 = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent2);
                    }
                }
            });
            return convertView;
        }

        /**
         * Holds one row's views. xUtils' ViewUtils.inject fills each annotated field from the row
         * view by its id.
         */
        public class MyViewHolder {
            @ViewInject(R.id.gift_imageView)
            private ImageView giftImageView;
            @ViewInject(R.id.gift_title)
            private TextView giftTitle;
            @ViewInject(R.id.gift_view)
            private TextView giftView;
            @ViewInject(R.id.gift_dianzan)
            private ImageView giftDianZan;
            @ViewInject(R.id.gift_collection)
            private ImageView giftCollection;


            public MyViewHolder(View v) {
                ViewUtils.inject(this, v);
            }
        }
    }

    /**
     * Fills the rectangle from (0,50) to (200,300) on the given canvas with a dark grey whose
     * alpha is 12 out of 255.
     */
    public void drawShade(Canvas canvas) {
        Paint shadepaint = new Paint();
        shadepaint.setARGB(12, 12, 12, 12);
        canvas.drawRect(0, 50, 200, 300, shadepaint); //大家可以自己微调，建立绘制漂亮的阴影
    }

    // 统计onResume方法：监听可用
    @Override
    public void onResume() {
        super.onResume();
        // This call pairs with the one in onPause, so the Umeng analytics agent can measure time
        // spent on this screen.
        MobclickAgent.onResume(getActivity());
    }

    // 统计：监听不可用
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }
}
