/*
 * A small replacement of the Umeng social SDK (com.umeng.socialize), which is not available here,
 * with only the members the app calls.
 */
package com.umeng.socialize.bean;

/**
 * Where a ShareAction shares to: a WeChat chat or the WeChat moments.
 */
public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE
}
