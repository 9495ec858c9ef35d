// Stand-in for the Alibaba Baichuan trade SDK's affiliate (taoke) parameters.
package com.alibaba.alibcprotocol.param;

public class AlibcTaokeParams {
    public String pid;

    public AlibcTaokeParams(String pid) {
        this.pid = pid;
    }
}
