/*
 * Base class for the network requests: holds the typed callback and a shared timeout, and start
 * checks connectivity before calling the subclass's execute.
 */
package com.zero.ta.common.request;

import com.transsion.core.utils.NetUtil;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.request.callback.BaseCallback;

public abstract class AbstractRequest<T extends BaseCallback> {
    /**
     * Connect and read timeout of the requests; an image request reads for longer.
     */
    protected final int timeoutMillis = 15 * 1000;
    protected T listener = null;



    /**
     * Once the listener is cleared, later results go nowhere, because subclasses check for null
     * before each callback.
     */
    public void clearListener() {
        if (listener != null)
            listener = null;
    }

    protected abstract void execute();

    public void start() {
        // With no network, the failure goes to the listener on the caller's thread as
        // NETWORK_ERROR, and execute never runs.
        if (!NetUtil.checkNetworkState()) {
            if (listener != null)
                listener.onServerRequestFailure(TaErrorCode.NETWORK_ERROR);
        } else {
            execute();
        }
    }

}
