/*
 * Shows a full-width comment box near the bottom of the screen and posts its text as a comment on
 * the account whose id is given. Tapping the submit view trims the text and rejects empty input
 * with a toast. Otherwise pingLun starts a background thread that sends a form-encoded POST, with
 * the token cookie, to shareUtil.url + "/account/" + account id + "/comment". The thread reports
 * through mHandler, which toasts success and opens MyHomeActivity, or toasts failure.
 */
package com.synetec.demo.utils.popupWindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synetec.demo.R;
import com.synetec.demo.activity.MyHomeActivity;
import com.synetec.demo.utils.ShareUtil;
import com.synetec.demo.utils.ToastUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 评论点击弹出窗体
 */
public class PingLunPopupWindow implements OnClickListener {
    private PopupWindow mPopupWindow;
    private View locationView, view;
    private Activity context;
    private EditText mContent;
    private TextView mPinglun;
    private String id;//目标id
    private ShareUtil shareUtil;
    /**
     * These are message codes: SUCCESS is 16 and ERROR is 256. They are distinct, so handleMessage
     * can tell them apart.
     */
    private static final int SUCCESS = 0x10;
    private static final int ERROR = 0x100;
    /**
     * The values are 1, 16 and 256, and PINGLUN equals POP_SHARE, which is 1.
     */
    public static final int POP_SHARE = 0x01;
    public static final int POP_SUPPOT = POP_SHARE << 4;
    public static final int POP_COLLECT = POP_SHARE << 8;
    public static final int PINGLUN = POP_SHARE;

    @SuppressLint("InflateParams")
    public PingLunPopupWindow(Activity context, View locationView, String id) {
        this.context = context;
        this.locationView = locationView;
        this.id = id;
        view = View.inflate(locationView.getContext(), R.layout.popwindow_pinglun, null);
        // MATCH_PARENT width makes the comment box span the full width of the window.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // ShareUtil supplies the base url, the current account id and the token that pingLun uses.
        shareUtil = new ShareUtil(context);
        mContent = (EditText) view.findViewById(R.id.pinglun_content);//评论内容
        mPinglun = (TextView) view.findViewById(R.id.pinglun_pinglun);//提交评论
        // mContent is registered too, but onClick only handles the submit id, so taps on the input
        // fall through the switch and do nothing.
        mContent.setOnClickListener(this);
        mPinglun.setOnClickListener(this);
    }

    /**
     * A Handler built without a Looper binds to the Looper of the thread that constructs this
     * object. The instance must therefore be created on the UI thread, so that the toasts and
     * startActivity run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    ToastUtil.toast(context, "评论成功");
                    Intent intent = new Intent(context, MyHomeActivity.class);
                    intent.putExtra("impression","impression");
                    context.startActivity(intent);
                    break;
                case ERROR:
                    ToastUtil.toast(context, "评论失败");
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pinglun_pinglun:
                // trim makes whitespace-only input count as empty: "   " becomes "" and triggers
                // the toast.
                String content = mContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.toast(context, "对不起，内容不能为空");
                } else {
                    pingLun(id, content);
                }
                break;
        }
    }

    public void show() {
        // With Gravity.BOTTOM, the y offset of 65 px lifts the box above the bottom edge of the
        // window.
        mPopupWindow.showAtLocation(locationView, Gravity.BOTTOM, 0, 65);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    /**
     * 提交评论
     */
    public void pingLun(final String targetid, final String contents) {
        // Network I/O runs on a new thread because Android rejects it on the main thread. Each
        // submit starts its own thread, so two quick taps send two requests.
        new Thread() {
            public void run() {
                // The path carries the current user's account id from ShareUtil; the target
                // account goes in the body.
                String url1 = shareUtil.url + "/account/" + shareUtil.getAccount_id() + "/comment";
                try {
                    URL url = new URL(url1);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    // The session token is sent as a cookie named token.
                    urlConnection.addRequestProperty("Cookie", "token=" + shareUtil.getToken());
                    urlConnection.setDoOutput(true);//允许向服务器输出数据,默认为false
                    urlConnection.setRequestProperty("Connection", "Keep-Alive");
                    // Form-encoded body; both values are URL-encoded as UTF-8, so a null targetid
                    // throws and ERROR is sent.
                    String content = "target_account_id=" + URLEncoder.encode(targetid, "UTF-8") + "&" + "content=" + URLEncoder.encode(contents, "utf-8");
                    DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
                    // After URL encoding the body holds only ASCII characters, so the platform
                    // default charset of getBytes yields the same bytes.
                    out.write(content.getBytes());//将请求参数写入数据输出流
                    out.flush();//刷新
                    out.close();//关闭数据输出流
                    // getOutputStream has already opened the connection, and connect on an open
                    // HttpURLConnection is ignored.
                    urlConnection.connect();//建立连接
                    // Only exactly 200 counts as success; a 201 or any other status sends ERROR.
                    if (urlConnection.getResponseCode() == 200) {
                        InputStream is = urlConnection.getInputStream();
                        BufferedReader br = new BufferedReader(new InputStreamReader(is));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        // The response body is read to the end, but success rests only on the
                        // status code.
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        mHandler.sendEmptyMessage(SUCCESS);
                        is.close();
                        br.close();
                        urlConnection.disconnect();
                    } else {
                        urlConnection.disconnect();
                        mHandler.sendEmptyMessage(ERROR);
                    }
                } catch (Exception e) {
                    // Any exception, such as a bad URL, an I/O failure or an encoding error, is
                    // reported as ERROR.
                    mHandler.sendEmptyMessage(ERROR);
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
