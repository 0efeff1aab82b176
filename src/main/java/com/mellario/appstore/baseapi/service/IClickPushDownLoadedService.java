/*
 * Extends IBaseService without adding methods, so it differs only as a type.
 */
package com.mellario.appstore.baseapi.service;

public interface IClickPushDownLoadedService extends IBaseService {

	/**
	 * 下载好后点击按钮，接口
	 */
}
