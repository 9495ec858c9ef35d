// Stand-in for the JD Kepler SDK's entry point: hands out the web-view service.
package com.kepler.jd.login;

public class KeplerApiManager {
    private static final KeplerWebViewService SERVICE = new KeplerWebViewService();

    public static KeplerWebViewService getWebViewService() {
        return SERVICE;
    }
}
