// Stand-in for the Alibaba Baichuan trade SDK's result callback.
package com.alibaba.alibcprotocol.callback;

public interface AlibcTradeCallback {
    void onFailure(int code, String msg);

    void onSuccess(int code, Object data);
}
