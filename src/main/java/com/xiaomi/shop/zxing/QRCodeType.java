package com.xiaomi.shop.zxing;

/**
 * 二维码的分类
 * 
 */
public enum QRCodeType {
	// 小米SHOP的二维码
	MISHOP,
	// 小米URL
	MI_URL,
	// APK文件地址
	WEB_URL_APK,
	// QQ
	WEB_URL_QQ,
	// 云盘
	WEB_URL_CLOUD_ALBUM,
	// 网址2D码
	WEB_URL,
	// 文本
	TEXT,
	// 未处理
	NONE
}
