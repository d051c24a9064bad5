package com.synetec.demo.activity;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
* @ClassName: WXEntryActivity
* @Description: 微信登录一键分享微信回调的activity
*
*/
public class WXEntryActivity extends WXCallbackActivity
{
}
