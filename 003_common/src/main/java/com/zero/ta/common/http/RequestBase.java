/*
 * Base for a request that checks connectivity before sending. netRequestPreExecute either reports
 * a network error to the listener given through setListener or hands control to the subclass's
 * netRequestPosExecute. setListener returns the subclass type, so a caller can chain further
 * setters on it.
 */
package com.zero.ta.common.http;

import com.transsion.core.utils.NetUtil;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.http.listener.ResponseBaseListener;

public abstract class RequestBase<T extends RequestBase> {
	protected final int TIMEOUT_IN_MILLIS = 15000;

	protected ResponseBaseListener listener = null;

	public T setListener(ResponseBaseListener listener) {
		this.listener = listener;
		return (T) this;
	}

	public void cancelRequest() {
		if(listener != null) {
			listener = null;
		}
	}
	/**
	 * 请求服务 网络请求前的检测操作 检测网络连接
	 */
	public void netRequestPreExecute() {
		// 检查网络
		if (!NetUtil.checkNetworkState()) {
			listener.onServerRequestFailure(TaErrorCode.NETWORK_ERROR);
		} else {
			netRequestPosExecute();
		}
	}

	/**
	 * 网络请求
	 */
	protected abstract void netRequestPosExecute();
}
