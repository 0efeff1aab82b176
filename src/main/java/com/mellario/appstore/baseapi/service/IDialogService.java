/*
 * Adds nothing to IBaseService; it serves purely as a distinct type.
 */
package com.mellario.appstore.baseapi.service;

public interface IDialogService extends IBaseService {

	/**
	 * dialog等服务接口
	 */
}
