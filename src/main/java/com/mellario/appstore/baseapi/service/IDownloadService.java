/*
 * Extends IBaseService with no methods of its own; only the type differs.
 */
package com.mellario.appstore.baseapi.service;

public interface IDownloadService extends IBaseService {

	/**
	 * 下载服务，接口
	 */
}
