/*
 * A plain holder read by MyBannerAdapter: Glide loads imageUrl, and title goes to OutActivity as
 * its "url" extra.
 */
package cn.rentero.quan.banner;

/**
 * One banner slide: the picture to show and, in title, the link a tap opens.
 */
public class DataBean {
    private String imageUrl;
    private String title;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
