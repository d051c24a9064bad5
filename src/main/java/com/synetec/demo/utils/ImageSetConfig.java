/*
 * Holds one image-loading option set: the same placeholder image shows while loading, for an empty
 * URI and on failure, with both memory and disk caching on.
 */
package com.synetec.demo.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.synetec.demo.R;

public class ImageSetConfig {
	public DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.mipmap.site_image)
			.showImageForEmptyUri(R.mipmap.site_image)
			.showImageOnFail(R.mipmap.site_image).cacheInMemory(true)
			.cacheOnDisk(true).build();

}
