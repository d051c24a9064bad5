/*
 * Sets up the shared ImageLoader when the process starts and holds a list of plans that screens
 * can store and read through the two accessors. Every displayImage call made elsewhere depends on
 * this init having run first.
 */
package com.synetec.demo.application;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.synetec.demo.entity.PlanEntity;

import java.util.List;

/**
 * 应用入口：初始化图片加载器，并缓存礼物方案列表。
 */
public class MyApplication extends Application {
	/**
	 * Null until setFangAn is called; it lives as long as the application object.
	 */
	private List<PlanEntity.ResponseEntity.PlansEntity> fangAn;

	@Override
	public void onCreate() {
		super.onCreate();
		// 所有 displayImage 调用都需要先初始化
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public List<PlanEntity.ResponseEntity.PlansEntity> getFangAn() {
		return fangAn;
	}

	public void setFangAn(List<PlanEntity.ResponseEntity.PlansEntity> fangAn) {
		this.fangAn = fangAn;
	}
}
