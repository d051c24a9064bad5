/*
 * Drives the send-code button from a CountDownTimer: each tick disables the view and shows the
 * whole seconds left, and onFinish restores the text and makes it clickable again. Nothing happens
 * until start() is called.
 */
package com.synetec.demo.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码的倒计时：计时中按钮不可点，显示剩余秒数；结束后恢复。
 */
public class TimeCountUtil extends CountDownTimer {
	private TextView mView;

	public TimeCountUtil(long millisInFuture, long countDownInterval, TextView view) {
		super(millisInFuture, countDownInterval);
		mView = view;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		mView.setClickable(false);
		// Integer division truncates: 59 500 ms left shows as 59.
		mView.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		mView.setText("重新获取验证码");
		mView.setClickable(true);
	}
}
