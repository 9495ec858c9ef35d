// Stand-in for the Alibaba Baichuan trade SDK's display parameters (back URL, client type).
package com.alibaba.alibcprotocol.param;

public class AlibcShowParams {
    private String backUrl;
    private String clientType;

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getClientType() {
        return clientType;
    }
}
