/*
 * Extends IBaseService and adds no methods; only its type sets it apart.
 */
package com.mellario.appstore.baseapi.service;

public interface IClickService extends IBaseService {

	/**
	 * 点击服务,接口
	 */
}
