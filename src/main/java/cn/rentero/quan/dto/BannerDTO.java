/*
 * Filled by Fastjson through the setters from a banner/list answer: imageUrl is the picture and
 * redirectUrl is the link to open.
 */
package cn.rentero.quan.dto;

import java.io.Serializable;

public class BannerDTO implements Serializable {
    private String imageUrl;
    private String redirectUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}
