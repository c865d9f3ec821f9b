/*
 * Shared constants for the cached network image code: debug logging switch and tag, second-level
 * cache size and folder, thread cap, connect timeout and saved file suffix.
 */
package com.brameria.smartaircondition.framework.cacheimage2;

class Constants2 {
	// 日志
	public static final boolean DEBUG = true;
	public static final String TAG = "NetWorkImageView";
	public static final int LEVEL_TWO_CACHE_CAPACITY = 10;
	// 二级缓存默认目录
	public static final String IMAGE_CACHE_DIR = "chakonger/pic";
	// 线程池最大线程数
	public static final int MAX_THREADS = 2;
	
	// 连接超时
	public static final int CONNECT_TIMEOUT = 60;
	
	// 网络图片下载到本地后统一缓存格式
	public static final String WHOLESALE_CONV = ".png";
}
