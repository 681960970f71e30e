/*
 * Process-wide holder of the server domain used for API requests and of the H5 base address
 * derived from it. setDomain has to run before the first redirected request, since PaymentApi's
 * interceptor reads domain on every such request.
 */
package com.torsatro.qcfx.sdk.config;

/**
 * 当前使用的域名：issue_game_url 与 sdk_user_url 的接口都发往它，H5 页面也在它下面
 */
public class DomainManager {
    public static volatile DomainManager instance;
    public String domain;
    public String h5BaseUrl;

    public static DomainManager getInstance() {
        if (instance == null) {
            synchronized (DomainManager.class) {
                if (instance == null) {
                    instance = new DomainManager();
                }
            }
        }
        return instance;
    }

    public void setDomain(String domain) {
        // A trailing slash is ensured so relative paths append rather than replace the last
        // segment; "a/b" becomes domain "a/b/" and h5BaseUrl "a/b".
        this.domain = domain.endsWith("/") ? domain : domain + "/";
        h5BaseUrl = this.domain.substring(0, this.domain.length() - 1);
    }
}
