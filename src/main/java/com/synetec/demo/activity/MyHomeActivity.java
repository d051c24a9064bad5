/*
 * Shows a home screen with two tabs for the account stored in ShareUtil: a paged list of score
 * entries, and a paged list of impressions with label tags above it. Switching tabs, pulling to
 * refresh or reaching the last row calls getDataFromServer. That method runs each HTTP GET on a
 * new thread, parses the JSON with fastjson, stores the result in the activity's list fields and
 * posts a message code to mHandler. mHandler ends the spinner and dialog and hands the stored
 * lists to the adapters. On the impression tab the label counts must arrive before page 1 of the
 * details is requested, and tapping a row loads that account's comments into a nested list.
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

public class MyHomeActivity extends Activity implements View.OnClickListener{
    /**
     * These nine constants are Message.what codes that the worker threads send to mHandler; each
     * only has to differ from the others, and GET_LABLENUM also selects a request in
     * getDataFromServer.
     */
    private static final int SCORE_SUCCESS=0x10000;
    private static final int SCORE_ERROR=0x100000;
    private static final int SCORRY_NODATA=0x11110000;
    private static final int IMPRESSION_SUCCESS=0x100;
    private static final int IMPRESSION_ERROR=0x1000;
    private static final int PINGLUN_SUCCESS=0x1000000;
    private static final int PINGLUN_ERROR=0x10000000;
    private static final int NO_DATA=0x11100000;
    private static final int GET_LABLENUM=0x11000000;
    /**
     * Holds the launching intent; onCreate reads it once for the "impression" extra.
     */
    private Intent intent;
    /**
     * Fields marked ViewInject are filled by ViewUtils.inject in onCreate, so they stay null until
     * setContentView and that call have run.
     */
    @ViewInject(R.id.myhome_bt_impression)
    private Button mAddImpression;
    @ViewInject(R.id.my_home_head)
    private CircleImageView mHead;
    @ViewInject(R.id.my_hone_impression)
    private TextView mImpression;
    @ViewInject(R.id.my_hone_score)
    private TextView mScore;
    @ViewInject(R.id.my_home_list)
    private PullToRefreshListView mScoreListView;
    @ViewInject(R.id.my_home_impressionlist)
    private PullToRefreshListView mImpressionListView;
    @ViewInject(R.id.my_home_layoutsongli)
    private RelativeLayout mSendPresent;
    @ViewInject(R.id.my_hone_name)
    private TextView mName;
    @ViewInject(R.id.my_hone_sendpresent)
    private TextView mPresent;
    @ViewInject(R.id.my_home_myscore)
    private TextView mMyScore;
    @ViewInject(R.id.my_home_myimpression)
    private TextView mMyImpression;
    @ViewInject(R.id.list_tagview)
    private TagListView tagListView;
    /**
     * Created on the first SCORE_SUCCESS and reused after that, with only its items replaced.
     */
    private MyScoreAdapter adapter1;
    /**
     * A row expands when its position + 1 equals one of these; at -1 no row can match, because
     * position + 1 is at least 1, so every row starts collapsed.
     */
    private int currentPosition = -1;
    private int myimpressioncurrentPosition = -1;
    /**
     * Display settings for the image loader, used by both adapters when they show avatars.
     */
    private DisplayImageOptions options;
    private PingLunPopupWindow pingLunPopupWindow;
    private ShareUtil shareUtil;
    private int count;
    /**
     * Both page counters start at 1, go back to 1 on a tab switch or a pull-to-refresh, and go up
     * by one each time the last row becomes visible.
     */
    private int impressPageNum=1;
    private int scorePageNum=1;
    private List<String> fileTypeList;
    /**
     * Written by a row's comment thread and read by the PINGLUN_SUCCESS case, so it holds the
     * comments from the latest fetch.
     */
    private List<PingLunEntity.ResponseEntity.CommentsEntity> commentEntities;
    private WaitingDialog dialog;
    private BaseHttpRequest httpget = new BaseHttpRequest();
    /**
     * myImpressionEntities and getScoreDetailsEntities are replaced with new list objects by the
     * worker threads, then passed to the adapters by mHandler.
     */
    private List<MyImpressionEntity.ResponseEntity.ImpressDetailsEntity> myImpressionEntities = new ArrayList<MyImpressionEntity.ResponseEntity.ImpressDetailsEntity>();
    private List<GetLableNumEntity.ResponseEntity.ImpressesEntity> lablenumsEntities=new ArrayList<GetLableNumEntity.ResponseEntity.ImpressesEntity>();
    private List<GetScoreDetailsEntity.ResponseEntity.ScoreDetailsEntity> getScoreDetailsEntities = new ArrayList<GetScoreDetailsEntity.ResponseEntity.ScoreDetailsEntity>();
    /**
     * Built in a field initialiser without a Looper, so it binds to the thread that creates the
     * activity (the main thread), and every view change below runs there rather than on the
     * request threads.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // A score page has arrived: the first success creates the adapter, and later ones
                // point it at the new list and redraw.
                case SCORE_SUCCESS:
                    mScoreListView.onRefreshComplete();
                    dialog.dismiss();
                    if (adapter1 == null) {
                        adapter1 = new MyScoreAdapter(MyHomeActivity.this,getScoreDetailsEntities);
                        mScoreListView.setAdapter(adapter1);
                    } else {
                        adapter1.items = getScoreDetailsEntities;
                        adapter1.notifyDataSetChanged();
                    }
                    break;
                // On failure the spinner and the waiting dialog are ended so the user can pull
                // again.
                case SCORE_ERROR:
                    dialog.dismiss();
                    mScoreListView.onRefreshComplete();
                    ToastUtil.toast(MyHomeActivity.this,"数据请求失败");
                    break;
                // Each label becomes "content+count"; for example content "kind" with count 3
                // gives "kind+3". setUpData then turns these strings into Tag objects for the tag
                // view.
                case GET_LABLENUM:
                    List<String> lable=new ArrayList<String>();
                    for(int i=0;i<lablenumsEntities.size();i++){
                        lable.add(lablenumsEntities.get(i).getContent()+"+"+lablenumsEntities.get(i).getCount());
                    }
                    setUpData(lable);
                   tagListView.setTags(alltag);
                    // The label counts load first. The impression details from page 1 are only
                    // requested once they arrive, so the tags are set before the list fills.
                    getDataFromServer(GET_IMPTESSION, impressPageNum, false);
                    // The refresh listener is attached here rather than in show, so
                    // pull-to-refresh on the impression list works only after the labels have
                    // loaded once, and then reloads page 1 of the details.
                    ListRefresh(mImpressionListView,GET_IMPTESSION);
                    // 继续执行IMPRESSION_SUCCESS的处理
                case IMPRESSION_SUCCESS:
                    // Reached by its own message and by falling through from GET_LABLENUM; on the
                    // fall-through it binds the list as it stands (empty if nothing has loaded
                    // yet), and the IMPRESSION_SUCCESS sent by the page-1 request binds it again.
                    mImpressionListView.onRefreshComplete();
                    dialog.dismiss();
                    if(myImpressionAdapter == null){
                        myImpressionAdapter = new MyImpressionAdapter(MyHomeActivity.this,myImpressionEntities);
                        mImpressionListView.setAdapter(myImpressionAdapter);
                        myImpressionAdapter.notifyDataSetChanged();
                    }else {
                        myImpressionAdapter.items = myImpressionEntities;
                        myImpressionAdapter.notifyDataSetChanged();
                    }
                    break;
                case IMPRESSION_ERROR:
                    dialog.dismiss();
                    mImpressionListView.onRefreshComplete();
                    ToastUtil.toast(MyHomeActivity.this,"数据请求失败");
                    break;
                // msg.obj carries the expanded row's holder, so the comments go into that row's
                // nested list, whose height is then set to show every comment.
                case PINGLUN_SUCCESS:
                    MyImpressionAdapter.ViewHolder holder = (MyImpressionAdapter.ViewHolder) msg.obj;
                        holder.myimpression_zi_list.setAdapter(new MyImpressionZiAdapter(MyHomeActivity.this,commentEntities));
                        setListViewHeightBasedOnChildren(holder.myimpression_zi_list);
                    break;
                // Sent when the comments reply holds an empty list.
                case PINGLUN_ERROR:
                    ToastUtil.toast(MyHomeActivity.this,"对不起，暂无评论");
                    break;
                // Sent together with a success message when the requested page is past the total;
                // it only dismisses the dialog and tells the user.
                case NO_DATA:
                    dialog.dismiss();
                    ToastUtil.toast(MyHomeActivity.this,"没有更多数据了");
                    break;
                // Sent when a page comes back empty or missing; it ends the refresh on both lists,
                // since either tab may have asked.
                case SCORRY_NODATA:
                    dialog.dismiss();
                    mImpressionListView.onRefreshComplete();
                    mScoreListView.onRefreshComplete();
                    ToastUtil.toast(MyHomeActivity.this,"亲,暂时无数据哦~~");
                    break;
            }
        }
    };
    /**
     * alltag holds the label tags shown above the impression list; myimression is a scratch list
     * refilled for each impression row.
     */
    private List<Tag> alltag=new ArrayList<Tag>();
    private List<Tag> myimression = new ArrayList<Tag>();
    /**
     * Rebuilds alltag from the strings and gives each tag its index as id, so two strings give ids
     * 0 and 1; clearing first stops tags from an earlier load from piling up.
     */
    private void setUpData(List<String> impression) {
        alltag.clear();
        for (int i = 0; i<impression.size(); i++) {
            Tag tag = new Tag();
            tag.setId(i);
            tag.setTitle(impression.get(i));
            alltag.add(tag);
        }
    }
    /**
     * Created by mHandler on the first impression message, not here.
     */
    private MyImpressionAdapter myImpressionAdapter;
    private List<String> allImpression=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_home);
        // Must follow setContentView, so that the annotated views exist when it looks them up.
        ViewUtils.inject(this);
        // ShareUtil supplies the stored avatar, nickname, score, ids, token and base url used
        // throughout this activity.
        shareUtil = new ShareUtil(this);
        intent = getIntent();
        options = new ImageSetConfig().options;
        // 设置头像
        if (shareUtil.getAvatar_url() != null && !shareUtil.getAvatar_url().equals("")){
            ImageLoader.getInstance().displayImage(shareUtil.getAvatar_url(), mHead, new ImageSetConfig().options);
        }
        else{
            mHead.setImageResource(R.mipmap.head_img);
        }
        mName.setText(shareUtil.getNickname());
        mScore.setText(shareUtil.getScore());
        // Created before show or disshow runs, because both of them call dialog.show.
        dialog=new WaitingDialog(this, "正在加载中...", true);
        fileTypeList = new ArrayList<String>();
        // A non-empty "impression" extra opens the impression tab; in any other case, including no
        // extra at all, the score tab opens and loads.
        if (intent.getStringExtra("impression") != null && !intent.getStringExtra("impression").equals("")){
            show();
        }else {
            disshow();
        }

    }
    /**
     * Bound through the xUtils OnClick annotation to four ids. The two tab controls switch tabs in
     * place, while the gift layout and the add-impression button start another activity and finish
     * this one.
     */
    @Override
    @OnClick({R.id.my_home_myimpression,R.id.my_home_myscore,R.id.my_home_layoutsongli,R.id.myhome_bt_impression})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_home_myimpression:
                show();
                break;
            case R.id.my_home_myscore:
                disshow();

                break;
            // Opens MainActivity with this account's id as keyId and sets setNeedNet(true) before
            // leaving.
            case R.id.my_home_layoutsongli:
                Intent intent = new Intent(MyHomeActivity.this, MainActivity.class);
                intent.putExtra("look", "look");
                intent.putExtra("login", "login");
                intent.putExtra("keyId", shareUtil.getAccount_id()+"");
                shareUtil.setNeedNet(true);
                startActivity(intent);
                finish();
                break;
            case R.id.myhome_bt_impression:
                Intent intent1=new Intent(MyHomeActivity.this,AddNewImpressionActivity.class);
                startActivity(intent1);
                finish();
                break;
        }
    }
    /**
     * 根据what在后台线程中从服务器获取对应的数据
     *
     */
    public void getDataFromServer(int what, final int pagenum,final boolean isMore) {
       // Each branch starts its own thread, so the call returns at once and its result comes back
       // later through mHandler; an unknown what does nothing. pagenum picks the page, and isMore
       // chooses between appending to the stored list and replacing it.
       switch (what){
           case GET_LABLENUM:
               new Thread() {
                   @Override
                   public void run() {
                       // The label counts take no page number; each request sends the token from
                       // ShareUtil.
                       String url = shareUtil.url + "/account/" + shareUtil.getAccount_id() + "/impresses";
                       String result = httpget.HttpUrlGet(url, shareUtil.getToken(), MyHomeActivity.this);
                       GetLableNumEntity  getScoreEntity = JSON.parseObject(result, GetLableNumEntity.class);
                       // No reply (null parses to null) or a reply without the list fails the request.
                       if (getScoreEntity == null || getScoreEntity.getResponse() == null || getScoreEntity.getResponse().getImpresses() == null) {
                           mHandler.sendEmptyMessage(IMPRESSION_ERROR);
                           return;
                       }
                          lablenumsEntities.clear();
                          lablenumsEntities =getScoreEntity.getResponse().getImpresses();
                       // The GET_LABLENUM case reads lablenumsEntities once this message reaches
                       // the main thread.
                       mHandler.sendEmptyMessage(GET_LABLENUM);
                   }
               }.start();
               break;
           case GET_IMPTESSION:
               new Thread() {
                   @Override
                   public void run() {
                       // Impression pages are requested by number only; the server's per_page and
                       // total in the reply drive the paging check below.
                       String url = shareUtil.url + "/account/" + shareUtil.getId() + "/impress_details?page=" + pagenum;
                       String result = httpget.HttpUrlGet(url, shareUtil.getToken(), MyHomeActivity.this);
                        if (result!=null){
                            MyImpressionEntity getScoreEntity = JSON.parseObject(result, MyImpressionEntity.class);
                            List<MyImpressionEntity.ResponseEntity.ImpressDetailsEntity> getScoreDetailsEntities  = getScoreEntity.getResponse().getImpress_details();
                            // An empty or missing list counts as no data, whatever page was
                            // requested.
                            if (getScoreDetailsEntities != null && getScoreDetailsEntities.size() != 0) {
                                // A first load or a refresh replaces the whole list with this
                                // page.
                                if (!isMore) {
                                    myImpressionEntities = getScoreDetailsEntities;
                                } else {
                                    // Appends only while the page's first item index is below
                                    // total: with per_page 10 and total 25, page 3 gives 20 < 25
                                    // and appends, while page 4 gives 30 and sends NO_DATA without
                                    // appending.
                                    if((pagenum - 1) * getScoreEntity.getResponse().getPer_page() < getScoreEntity.getResponse().getTotal())
                                    {
                                        if (myImpressionEntities== null) {
                                            myImpressionEntities = getScoreDetailsEntities;
                                        } else {
                                            // Appended to a copy: the shown adapter keeps its list
                                            // until IMPRESSION_SUCCESS hands it the new one.
                                            myImpressionEntities = new ArrayList<>(myImpressionEntities);
                                            myImpressionEntities.addAll(getScoreDetailsEntities);
                                        }
                                    }
                                    else{
                                        mHandler.sendEmptyMessage(NO_DATA);
                                    }

                                }
                                // Also sent after NO_DATA, so the adapter redraws and the spinner
                                // stops in both cases.
                                mHandler.sendEmptyMessage(IMPRESSION_SUCCESS);
                            }else{
                                mHandler.sendEmptyMessage(SCORRY_NODATA);
                            }
                        }else{
                            mHandler.sendEmptyMessage(IMPRESSION_ERROR);
                        }


                   }
               }.start();
               break;
           case GET_SCORE:
               new Thread() {
                   @Override
                   public void run() {
                       // Score pages fix per_page at 10 in the request itself, unlike impression
                       // pages.
                       String url = shareUtil.url + "/account/" + shareUtil.getAccount_id() + "/score_details?page=" + pagenum + "&per_page=" + 10;
                       String result = httpget.HttpUrlGet(url, shareUtil.getToken(), MyHomeActivity.this);
                       if(result !=null){
                           GetScoreDetailsEntity getScoreEntity = JSON.parseObject(result, GetScoreDetailsEntity.class);
                           List<GetScoreDetailsEntity.ResponseEntity.ScoreDetailsEntity> getScoreDetailsEntities  = getScoreEntity.getResponse().getScore_details();
                           if (getScoreDetailsEntities != null && getScoreDetailsEntities.size() != 0) {
                               if (!isMore) {
                                   MyHomeActivity.this.getScoreDetailsEntities = getScoreDetailsEntities;
                               } else {
                                   // Same check as for impressions: page n passes while (n - 1) *
                                   // per_page < total. With per_page 10 and total 10, page 2 gives
                                   // 10 < 10, which is false, so NO_DATA is sent.
                                   if((pagenum - 1) * getScoreEntity.getResponse().getPer_page() < getScoreEntity.getResponse().getTotal())
                                   {
                                       if (MyHomeActivity.this.getScoreDetailsEntities == null) {
                                           MyHomeActivity.this.getScoreDetailsEntities = getScoreDetailsEntities;
                                       } else {
                                           // A new list is built here so the list the adapter
                                           // currently holds is not changed from this thread.
                                           MyHomeActivity.this.getScoreDetailsEntities = new ArrayList<>(MyHomeActivity.this.getScoreDetailsEntities);
                                           MyHomeActivity.this.getScoreDetailsEntities.addAll(getScoreDetailsEntities);
                                       }
                                   }
                                   else{
                                       mHandler.sendEmptyMessage(NO_DATA);
                                   }

                               }
                               mHandler.sendEmptyMessage(SCORE_SUCCESS);
                           } else {
                               mHandler.sendEmptyMessage(SCORRY_NODATA);
                           }
                       }else{
                           mHandler.sendEmptyMessage(SCORE_ERROR);
                       }

                   }
               }.start();
               break;
       }


    }
    /**
     * Switches to the impression tab and reloads it from the start: labels first, and then, from
     * mHandler, page 1 of the details.
     */
    public void show() {
        mScoreListView.setVisibility(View.GONE);
        mImpressionListView.setVisibility(View.VISIBLE);
        tagListView.setVisibility(View.VISIBLE);
        mAddImpression.setVisibility(View.VISIBLE);
        mMyScore.setBackgroundResource(R.mipmap.tab_hover_grey);
        mMyImpression.setBackgroundResource(R.mipmap.tab_hover);
        dialog.show();
        impressPageNum = 1;
        getDataFromServer(GET_LABLENUM, 1, false);
        // A tap expands the tapped row; positions count from 1, as getView's position + 1 does.
        mImpressionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the tapped position and redraws; getView then expands the row whose
                // position + 1 equals this value and collapses the rest.
                myimpressioncurrentPosition = position;
                myImpressionAdapter.notifyDataSetChanged();
            }
        });
        mImpressionListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Moves to the next page and asks for it with isMore true, so the new rows are
                // appended.
                impressPageNum++;
                getDataFromServer(GET_IMPTESSION, impressPageNum, true);
            }
        });
    }
    /**
     * Attaches a pull-to-refresh listener that reloads page 1 of the chosen list, replacing the
     * stored list rather than appending. what must be GET_SCORE or GET_IMPTESSION; any other value
     * makes a pull send no request.
     */
    public void ListRefresh(PullToRefreshListView listView, final int what) {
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
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Switches to the score tab. It requests the score list again from page 1 and attaches the
     * refresh and last-item listeners.
     */
    public void disshow() {
        mScoreListView.setVisibility(View.VISIBLE);
        mImpressionListView.setVisibility(View.GONE);
        tagListView.setVisibility(View.GONE);
        mAddImpression.setVisibility(View.GONE);
        mMyScore.setBackgroundResource(R.mipmap.tab_hover);
        mMyImpression.setBackgroundResource(R.mipmap.tab_hover_grey);
        dialog.show();
        scorePageNum = 1;
        getDataFromServer(GET_SCORE, scorePageNum, false);
        // Unlike show, this attaches the refresh listener right away, because loading scores has
        // no label step to wait for.
        ListRefresh(mScoreListView,GET_SCORE);
        mScoreListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Moves to the next score page and appends it through isMore true.
                scorePageNum++;
                getDataFromServer(GET_SCORE, scorePageNum, true);
            }
        });
    }
    /**
     * GET_SCORE and GET_IMPTESSION only select a request in getDataFromServer and ListRefresh; no
     * code here sends either of them to mHandler.
     */
    private static final int GET_SCORE=1;
    private static final int GET_IMPTESSION=16;
    /**
     * Renders impression rows: avatar, nickname, that impression's content tags, and a folding
     * area that, for the tapped row, loads that account's comments.
     */
    public class MyImpressionAdapter extends BaseAdapter implements View.OnClickListener{

        /**
         * mHandler replaces this list directly, and notifyDataSetChanged must follow each
         * replacement.
         */
        private List<MyImpressionEntity.ResponseEntity.ImpressDetailsEntity> items;
        private Activity context;
        private LayoutInflater inflater;
        public MyImpressionAdapter(Activity activity,List<MyImpressionEntity.ResponseEntity.ImpressDetailsEntity> items){
            this.items = items;
            this.context = activity;
            this.inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // A null list shows zero rows.
            return items==null?0:items.size();
        }
        @Override
        public int getItemViewType(int position) {
                return  position;
        }
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
           ViewHolder holder;
                // A recycled row reuses the holder stored as its tag, which skips the id lookups.
                if(convertView == null){
                    convertView = inflater.inflate(R.layout.fragment_myhome_myimpression_listitem,null);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                }else{
                    holder = (ViewHolder) convertView.getTag();
                }
              // The entity is read from the adapter's own list, the one getCount counts.
              final MyImpressionEntity.ResponseEntity.ImpressDetailsEntity entity = items.get(position);
            /**设置item**/
               holder.myimpression_zi_name.setText(entity.getAccount().getNickname());
               if(entity.getAccount().getAvatar_url()!=null && !entity.getAccount().getAvatar_url().equals("")){
                   ImageLoader.getInstance().displayImage(entity.getAccount().getAvatar_url(), holder.myImpression_head, options);
               }else{
                   holder.myImpression_head.setImageResource(R.mipmap.head_img);
               }
               List<MyImpressionEntity.ResponseEntity.ImpressDetailsEntity.ContentsEntity> myImpressionEntities = entity.getContents();
            // The shared scratch list is cleared before each row's tags are added, so each row is
            // given only its own contents.
            myimression.clear();
               for (int i = 0; i<myImpressionEntities.size(); i++) {
                   Tag tag = new Tag();
                   tag.setId(i);
                   tag.setTitle(myImpressionEntities.get(i).getContent());
                   myimression.add(tag);
               }
               holder.myimpression_taglist.setTags(myimression);
               // Both controls send their clicks to this adapter's onClick.
               holder.myimpression_dianzan.setOnClickListener(this);
               holder.myimpression_pinglun.setOnClickListener(this);
               // Each row's comment control keeps its own popup, aimed at that row's account.
               holder.myimpression_pinglun.setTag(new PingLunPopupWindow(MyHomeActivity.this,mAddImpression,""+entity.getAccount().getId()));
              // Only the row that matches the tapped position shows the open area, on a light grey
              // background. Every getView call for that row starts a new thread that fetches its
              // comments.
              if (position + 1 == myimpressioncurrentPosition) {
                    convertView.setBackgroundColor(Color.rgb(241, 241, 244));
                   holder.openRelayout.setVisibility(View.VISIBLE);
                   final ViewHolder finalHolder = holder;
                   new Thread(){
                       @Override
                       public void run() {
                           String url = shareUtil.url + "/account/" + entity.getAccount().getId()+"/comments";
                           // The comments request is sent without a token.
                           String result = new BaseHttpRequest().HttpUrlGet(url, null,MyHomeActivity.this);
                           if(result != null){
                               commentEntities = new ArrayList<>();
                               PingLunEntity pinlunentity = JSON.parseObject(result, PingLunEntity.class);
                               // A non-empty reply stores the comments and passes this row's
                               // holder in msg.obj; an empty one only shows a toast.
                               if(pinlunentity.getResponse().getComments().size()>0){
                                   commentEntities=pinlunentity.getResponse().getComments();
                                   Message msg = mHandler.obtainMessage(PINGLUN_SUCCESS);
                                   msg.obj = finalHolder;
                                   mHandler.sendMessage(msg);
                               }else{
                                    mHandler.sendEmptyMessage(PINGLUN_ERROR);
                               }
                           }else{
                               // A failed comments fetch reuses IMPRESSION_ERROR, which also ends
                               // the impression list's refresh.
                               mHandler.sendEmptyMessage(IMPRESSION_ERROR);
                           }
                       }
                   }.start();
               } else {
                    // All other rows are set back to white and collapsed, because a recycled view
                    // may still show the expanded state.
                    convertView.setBackgroundColor(Color.WHITE);
                   holder.openRelayout.setVisibility(View.GONE);
                   holder.myimpression_zi_list.setClickable(false);
                }
            return convertView;
        }
        /**
         * The holder's fields are injected by id from the row view through xUtils when the holder
         * is built.
         */
        public class ViewHolder {
            public ViewHolder(View view) {
                ViewUtils.inject(this,view);
            }
            @ViewInject(R.id.myimpression_head)
            private CircleImageView myImpression_head;
            @ViewInject(R.id.myimpression_dianzan)
            private ImageView myimpression_dianzan;
            @ViewInject(R.id.myimpression_zi_name)
            private TextView myimpression_zi_name;
            @ViewInject(R.id.myimpression_list_tagview)
            private TagListView myimpression_taglist;
            @ViewInject(R.id.myimpression_zi_pinglun)
            private TextView myimpression_pinglun;
            @ViewInject(R.id.myimpression_zi_list)
            private XListView myimpression_zi_list;
            @ViewInject(R.id.myimpression_openlayout)
            private RelativeLayout openRelayout;
            @ViewInject(R.id.myimpression_layou3)
            private LinearLayout layout;
        }

        /**
         * Only the comment control has a case: it shows the popup that getView stored in its tag
         * for that row.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.myimpression_zi_pinglun:
                    ((PingLunPopupWindow) v.getTag()).show();
                    break;
            }
        }
    }
    /**
     * 我的评分ListView的Adapter
     *
     */
    public class MyScoreAdapter extends BaseAdapter{

        /**
         * mHandler replaces this list on each SCORE_SUCCESS.
         */
        private List<GetScoreDetailsEntity.ResponseEntity.ScoreDetailsEntity> items;
        private Activity context;
        private LayoutInflater inflater;
        public MyScoreAdapter(Activity activity,List<GetScoreDetailsEntity.ResponseEntity.ScoreDetailsEntity> items){
            this.items = items;
            this.context = activity;
            this.inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return items==null?0:items.size();
        }
        @Override
        public int getItemViewType(int position) {
            return  position;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
                if(convertView == null){
                    convertView = inflater.inflate(R.layout.fragment_myhome_myscore_listitem,null);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                }else{
                    holder = (ViewHolder) convertView.getTag();
                }
            GetScoreDetailsEntity.ResponseEntity.ScoreDetailsEntity entity= items.get(position);
            holder.myscore_text.setText(entity.getAccount().getNickname());
            // The score is shown with 分 appended, so a score of 8 shows as "8分".
            holder.myscore_score.setText(entity.getScore()+"分");
            if(entity.getAccount().getAvatar_url()!=null && !entity.getAccount().getAvatar_url().equals("")){
                ImageLoader.getInstance().displayImage(entity.getAccount().getAvatar_url(),holder.myScore_head,options);
            }else{
                holder.myScore_head.setImageResource(R.mipmap.head_img);
            }
               // Uses the same rule as the impression rows, with currentPosition as the value
               // compared.
               if (position + 1 == currentPosition) {
                    convertView.setBackgroundColor(Color.rgb(241, 241, 244));
                   holder.openRelayout.setVisibility(View.VISIBLE);
                   new Thread(){
                       @Override
                       public void run() {

                       }
                   }.start();
                   // Sets the nested list's height so all of its rows show inside the expanded
                   // area.
                   setListViewHeightBasedOnChildren(holder.myscore_zi_list);
                } else {
                    convertView.setBackgroundColor(Color.WHITE);
                   holder.openRelayout.setVisibility(View.GONE);
                   holder.myscore_zi_list.setClickable(false);
                }
            return convertView;
        }
        public class ViewHolder {
            public ViewHolder(View view) {
                ViewUtils.inject(this,view);
            }
            @ViewInject(R.id.myscore_head)
            private CircleImageView myScore_head;
            @ViewInject(R.id.myscore_dianzan)
            private ImageView myscore_dianzan;
            @ViewInject(R.id.myscore_text)
            private TextView myscore_text;
            @ViewInject(R.id.myscore_score)
            private TextView myscore_score;
            @ViewInject(R.id.myscore_zi_pinglun)
            private TextView myscore_pinglun;
            @ViewInject(R.id.myscore_zi_list)
            private XListView myscore_zi_list;
            @ViewInject(R.id.myscore_openlayout)
            private RelativeLayout openRelayout;
        }

    }

    /**
     * Lists one row per comment with the operator name and the text; a new instance is built for
     * each PINGLUN_SUCCESS from commentEntities.
     */
    public class MyImpressionZiAdapter extends BaseAdapter{

        private Activity context;
        private List<PingLunEntity.ResponseEntity.CommentsEntity> items;
        private LayoutInflater inflater;
        public MyImpressionZiAdapter(Activity activity,List<PingLunEntity.ResponseEntity.CommentsEntity> items){
            this.context = activity;
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return items==null?0:items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return  position;
        }
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
                if(convertView == null){
                    // Inflating with parent and false applies the parent's layout params without
                    // attaching the row, since the ListView attaches it itself.
                    convertView = inflater.inflate(R.layout.fragment_myhome_myscore_zi_listitem,parent,false);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                }else{
                    holder = (ViewHolder) convertView.getTag();
                }
            // The entity comes from the adapter's own list, so a later change to commentEntities
            // does not reach an adapter already set.
            PingLunEntity.ResponseEntity.CommentsEntity entity = items.get(position);
            holder.myscore_zi_name.setText(entity.getOperator_name());
            holder.myscore_zi_content.setText(entity.getContent());

            return convertView;
        }
        public class ViewHolder {
            public ViewHolder(View view) {
                ViewUtils.inject(this,view);
            }
            @ViewInject(R.id.myscore_zi_name)
            private TextView myscore_zi_name;
            @ViewInject(R.id.myscore_zi_content)
            private TextView myscore_zi_content;
            @ViewInject(R.id.myscore_zi_head)
            private CircleImageView myScore_zi_head;
        }

    }
    /**
     * Sets listView's height to fit every row without scrolling, as needed for a list placed
     * inside another list row. It measures each row built fresh from the adapter and adds the
     * dividers between rows.
     */
    public static void  setListViewHeightBasedOnChildren( ListView listView) {
        // With no list or no adapter, the height is left as it is.
        if(listView == null) return;

        ListAdapter listAdapter =listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params =listView.getLayoutParams();
        // For example, three rows of 60 px with 2 px dividers give 180 + 2 × 2 = 184 px.
        params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));

        // Setting the params again makes the new height take effect on the next layout pass.
        listView.setLayoutParams(params);
    }
}
