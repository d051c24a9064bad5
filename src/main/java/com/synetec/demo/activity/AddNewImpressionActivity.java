/*
 * Lets the user pick preset impression tags or type their own, then posts them to the server for
 * either a friend passed in the launching intent or the signed-in account. onCreate fetches the
 * preset tags on a background thread and hands them to mHandler, which builds one tappable tag
 * view per entry. Tapping a tag or confirming the inner dialog appends text to contentList, which
 * the publish button later sends through uploadImpression. Worker threads report back only through
 * mHandler message codes, so view changes happen on the main thread. A successful upload or the
 * back button opens the matching home screen and finishes this one.
 */
package com.synetec.demo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.synetec.demo.R;
import com.synetec.demo.entity.GetImpressionLableEntity;
import com.synetec.demo.entity.XiaoLiFriendsEntity;
import com.synetec.demo.utils.BaseHttpRequest;
import com.synetec.demo.utils.ShareUtil;
import com.synetec.demo.utils.ToastUtil;
import com.synetec.demo.utils.dialog.WaitingDialog;
import com.synetec.demo.view.tag.FlowLayout;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AddNewImpressionActivity extends Activity implements OnClickListener{

    @ViewInject(R.id.addimpression_back)
    private TextView mBack;
    @ViewInject(R.id.addimpress_add)
    private ImageView mAdd;
    @ViewInject(R.id.addimpress_layout)
    private FlowLayout mLable;
    @ViewInject(R.id.addimpress_content)
    private EditText mContent;
    
    private Intent intent;
    /**
     * Friend whose impression is being added; stays null when the intent has no "target" extra,
     * which makes the navigation and upload branches below act on the user's own account.
     */
    private XiaoLiFriendsEntity target;
    private WaitingDialog loadingDialog;
    private ShareUtil shareUtil;
    
    private NewImpressionDialog mNewImpress;
    
    /**
     * Message codes posted by the worker threads to mHandler; each value must stay distinct
     * because handleMessage switches on them.
     */
    private static final int SUCCESS_GET = 6;
    private static final int ERROR_GET = 5;
    private static final int SUCCESS = 4;
    private static final int ERROR = 1;
    private static final int ERROR_REQUEST_ERROR = 0;
    
    /**
     * Written by the fetch thread just before it posts SUCCESS_GET and read only in that handler
     * case, so it is null until the preset request succeeds.
     */
    private List<GetImpressionLableEntity.ResponseEntity.ImpressesEntity> lableList;
    /**
     * Impression texts chosen so far, in the order they were added, with repeats allowed; this
     * list, not the EditText, is what publish uploads.
     */
    private List<String> contentList = new ArrayList<>();
    
    /**
     * Created during field initialisation on the main thread, so its messages run on the main
     * looper and may touch views.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SUCCESS_GET:
                loadingDialog.dismiss();
                // Adds one TextView tag to the FlowLayout per preset impression; an empty list
                // leaves the layout empty.
                for (int i = 0; i < lableList.size(); i++) {
                    GetImpressionLableEntity.ResponseEntity.ImpressesEntity entity = new GetImpressionLableEntity.ResponseEntity.ImpressesEntity();
                    entity = lableList.get(i);
                    // Final copy so the click listener below reads this entry's content rather
                    // than a later loop value.
                    final GetImpressionLableEntity.ResponseEntity.ImpressesEntity finalEntity = entity;
                    TextView tv = new TextView(AddNewImpressionActivity.this);
                    tv.setBackgroundResource(R.drawable.tag_impression_bg);
                    tv.setPadding(20, 10, 20, 10);
                    tv.setTextColor(getResources().getColor(R.color.login_text_white));
                    tv.setText(entity.getContent());
                    tv.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // Tag taps stop adding once the list holds four texts, and texts added
                            // from the dialog count toward that limit.
                            if (contentList.size() >= 4) {
                                ToastUtil.toast(AddNewImpressionActivity.this, "最多只能添加4个印象");
                            }else{
                                contentList.add(finalEntity.getContent());
                                StringBuilder sb = new StringBuilder();
                                // Rewrites the field from the whole list, so with ["a", "b"] it
                                // ends as "a,b," with a trailing comma.
                                for (int i = 0; i < contentList.size(); i++) {
                                    sb.append(contentList.get(i)+",");
                                    mContent.setText(sb.toString());
                                }
                            }
                        }
                    });
                    mLable.addView(tv);
                }
                break;
            case ERROR_GET:
                ToastUtil.toast(AddNewImpressionActivity.this, "请求失败");
                break;
            case SUCCESS:
                ToastUtil.toast(AddNewImpressionActivity.this, "添加印象成功");
                // A given target returns to the friend's page with a "hisimpression" marker,
                // otherwise to the user's own home with an "impression" marker; the back button
                // routes the same way.
                if (target != null) {
                    Intent intent = new Intent(AddNewImpressionActivity.this,HisHomeActivity.class);
                    intent.putExtra("friend", target);
                    intent.putExtra("hisimpression", "hisimpression");
                    startActivity(intent);
                    finish();
                }else{
                    Intent intent = new Intent(AddNewImpressionActivity.this,MyHomeActivity.class);
                    intent.putExtra("impression", "impression");
                    startActivity(intent);
                    finish();
                }
                break;
            case ERROR:
                ToastUtil.toast(AddNewImpressionActivity.this, "添加印象失败");
                break;
            case ERROR_REQUEST_ERROR:
                ToastUtil.toast(AddNewImpressionActivity.this, "请求未响应");
                break;
            default:
                break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_impression);
        ViewUtils.inject(this);
        loadingDialog = new WaitingDialog(this, "正在加载中", true);
        shareUtil = new ShareUtil(this);
        intent = getIntent();
        // Only a non-null extra is cast, so a missing extra keeps target null.
        if (intent.getSerializableExtra("target") != null) {
            target = (XiaoLiFriendsEntity) intent.getSerializableExtra("target");
        }
        // A null result from HttpUrlGet counts as failure and posts ERROR_GET instead of parsing.
        final String url = shareUtil.url+"/system/preset_impresses";
        new Thread(){
            @Override
            public void run() {
                String result = new BaseHttpRequest().HttpUrlGet(url, null, AddNewImpressionActivity.this);
                if (result != null) {
                    GetImpressionLableEntity entity = JSON.parseObject(result,GetImpressionLableEntity.class);
                    lableList = entity.getResponse().getImpresses();
                    mHandler.sendEmptyMessage(SUCCESS_GET);
                }else{
                    mHandler.sendEmptyMessage(ERROR_GET);
                }
            }
        }.start();
    }

    /**
     * xUtils binds these three view ids to this method once ViewUtils.inject has run in onCreate.
     */
    @OnClick({R.id.addimpression_back,R.id.addimpress_add,R.id.addimpress_bt_publish})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.addimpression_back:
            if (target != null) {
                Intent intent = new Intent(this,HisHomeActivity.class);
                intent.putExtra("friend", target);
                intent.putExtra("hisimpression", "hisimpression");
                startActivity(intent);
                finish();
            }else{
                Intent intent = new Intent(this,MyHomeActivity.class);
                intent.putExtra("impression", "impression");
                startActivity(intent);
                finish();
            }
            break;
        case R.id.addimpress_add:
            mNewImpress = new NewImpressionDialog(this);
            mNewImpress.show();
            break;
        case R.id.addimpress_bt_publish:
            // 确定发布--->添加印象-目标id、内容
            if (target != null) {
                // The friend's numeric id becomes a String by concatenation; without a target the
                // user's own account id is sent, and the list is passed as is, possibly empty.
                uploadImpression(target.getId()+"", contentList);
            }else {
                uploadImpression(shareUtil.getAccount_id(), contentList);
            }
            break;
        default:
            break;
        }
    }
    
    
    /**
     * Sends a form POST to the signed-in account's impress path, authenticated by the token
     * cookie, and reports the outcome to mHandler as SUCCESS, ERROR or ERROR_REQUEST_ERROR.
     */
    public void uploadImpression(final String targetId,final List<String> impressions){
        new Thread(){
            public void run() {
                String url = shareUtil.url+"/account/"+shareUtil.getAccount_id()+"/impress";
                try{
                    URL urlz = new URL(url);
                    HttpURLConnection urlConnection = (HttpURLConnection) urlz.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.addRequestProperty("Cookie", "token=" + shareUtil.getToken());
                    urlConnection.setDoOutput(true); // 可以添加提交参数
                    // Read and connect waits are capped at 5000 ms each; a timeout throws into the
                    // catch below.
                    urlConnection.setReadTimeout(5000);
                    urlConnection.setConnectTimeout(5000);
                    DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
                    String content ;
                    // Each value is URL-encoded, but the "content[]" name is not, so targetId "12"
                    // with ["a", "b"] yields target_account_id=12&content[]=a&content[]=b.
                    content = "target_account_id" + '=' +URLEncoder.encode(targetId, "utf-8");
                    for (int i = 0; i < impressions.size(); i++) {
                     content += "&" + "content[]" + '=' +URLEncoder.encode(impressions.get(i), "utf-8");
                    }
                    out.write(content.getBytes());
                    out.flush();
                    out.close();
                    urlConnection.connect();

                    int resultCode = urlConnection.getResponseCode();
                    // Only HTTP 200 counts as success; the body is read into sb but no field in it
                    // is checked before SUCCESS is posted.
                    if (resultCode == 200) {
                        InputStream is = urlConnection.getInputStream();
                        BufferedReader br = new BufferedReader(new InputStreamReader(is));
                        String line;
                        StringBuilder sb = new StringBuilder();
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        is.close();
                        br.close();
                        urlConnection.disconnect(); // 断开连接
                        mHandler.sendEmptyMessage(SUCCESS);
                    } else {
                        urlConnection.disconnect();
                        mHandler.sendEmptyMessage(ERROR);
                    }
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(ERROR_REQUEST_ERROR);
                    e.printStackTrace();
                }
            };
        }.start();
    }
    
    
    /**
     * Inner non-static class so its confirm button can append straight to the activity's
     * contentList and mContent.
     */
    public class NewImpressionDialog implements OnClickListener{
        private Dialog mDialog;
        
        private Button mCancle;
        private Button mSure;
        private EditText mFileName;
        private TextView mClose;
        private Context mContext;

        public NewImpressionDialog(Context context) {
            mContext = context;    
            View v = View.inflate(context, R.layout.dialog_newimpression, null);
            mCancle = (Button) v.findViewById(R.id.newfile_cancle);
            mSure = (Button) v.findViewById(R.id.newfile_sure);
            mFileName = (EditText) v.findViewById(R.id.newfile_filename);
            mClose = (TextView) v.findViewById(R.id.close);
            mClose.setOnClickListener(this);
            mCancle.setOnClickListener(this); 
            mSure.setOnClickListener(this); 
            mDialog = new Dialog(context,R.style.newimpression_dialog); 
            // Android requires the title feature to be requested before setContentView, so this
            // order must be kept.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(v,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        
        public void show(){
            mDialog.show();
        }
        public void dismiss(){
            mDialog.dismiss();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.newfile_sure:
                String name = mFileName.getText().toString().trim();
                // Text is trimmed first, so input of only spaces is rejected as empty and the
                // dialog stays open.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.toast(mContext, "印象内容不能为空");
                    return;
                }else{
                    // More than 16 characters, such as 17, gives a toast and keeps the dialog open
                    // for editing.
                    if (name.length() > 16) {
                        ToastUtil.toast(mContext, "最多只能输入8个汉字");
                    }else{
                        contentList.add(name);
                        // The text is appended to the field as typed, with no separator, while the
                        // list gets its own entry.
                        mContent.setText(mContent.getText()+name);
                        dismiss();
                    }
                }
                break;
            case R.id.newfile_cancle:
                dismiss();
                break;
            default:
                break;
            }
        }
    }
    

}
