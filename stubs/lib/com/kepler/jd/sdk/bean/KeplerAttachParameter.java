// Stand-in for the JD Kepler SDK's attach-parameter bean (the app passes it empty).
package com.kepler.jd.sdk.bean;

public class KeplerAttachParameter {
    public KeplerAttachParameter() {
    }
}
