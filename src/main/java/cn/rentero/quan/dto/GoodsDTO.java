/*
 * Gathers everything shown for one product into a single serializable bean: text fields for
 * prices, links, shop, comments and commission, plus two lists, one of image strings and one of
 * CouponDTO entries. Getters and fields are interleaved in source order, which has no effect on
 * behaviour. Every setter simply assigns its argument, so the bean keeps whatever references and
 * text it is given; no value is derived, trimmed or checked here, and fields never set stay null.
 * Callers that need related fields to agree, such as the price parts or the paired link fields,
 * must set each of them themselves.
 */
package cn.rentero.quan.dto;

import java.io.Serializable;
import java.util.List;

public class GoodsDTO implements Serializable {
    private String auth;

    private String authAndroid;

    private String bestCoupon;

    private String buyLink;

    private String buyLinkAndroid;

    private String comments;

    private String commisionText;

    private String context;

    /**
     * Like the other commission and price fields this is text, so "1.5" and "1.50" stay distinct
     * and nothing is parsed or rounded here.
     */
    private String couponCommision;

    public String getCouponCommision() {
        return couponCommision;
    }

    public String getCouponInfo() {
        return couponInfo;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are visible through this
     * object and through anyone else holding the same list.
     */
    public List<CouponDTO> getCouponList() {
        return couponList;
    }

    private String couponInfo;

    /**
     * For Java serialization to succeed, the concrete List implementation set here must itself be
     * serializable; CouponDTO elements already are.
     */
    private List<CouponDTO> couponList;

    public String getDiscount() {
        return discount;
    }

    private String discount;

    public String getGoodCommentsShare() {
        return goodCommentsShare;
    }

    public String getIdentity() {
        return identity;
    }

    private String goodCommentsShare;

    private String identity;

    /**
     * Returns the stored reference, which is null until setImageList is called.
     */
    public List<String> getImageList() {
        return imageList;
    }

    private List<String> imageList;

    public String getInOrderCount30Days() {
        return inOrderCount30Days;
    }

    public String getPddCompareStatus() {
        return pddCompareStatus;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceDot() {
        return priceDot;
    }

    public String getPriceMain() {
        return priceMain;
    }

    public String getQuota() {
        return quota;
    }

    /**
     * A count kept as a String, so any text is accepted and no arithmetic is possible without
     * parsing.
     */
    private String inOrderCount30Days;

    private String pddCompareStatus;

    /**
     * price, priceMain and priceDot are set independently; nothing here splits price into the
     * other two or checks that they match.
     */
    private String price;

    private String priceDot;

    private String priceMain;

    private String quota;

    public String getShopName() {
        return shopName;
    }

    public String getShortLink() {
        return shortLink;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getSkuName() {
        return skuName;
    }

    public String getSource() {
        return source;
    }

    private String shopName;

    private String shortLink;

    private String skuId;

    private String skuName;

    private String source;

    public String getAuth() {
        return auth;
    }

    public String getAuthAndroid() {
        return authAndroid;
    }

    /**
     * bestCoupon is a separate string; nothing ties it to the isBest flag inside the entries of
     * couponList.
     */
    public String getBestCoupon() {
        return bestCoupon;
    }

    /**
     * buyLink and buyLinkAndroid, like auth and authAndroid, are independent fields, so setting
     * one never fills in the other.
     */
    public String getBuyLink() {
        return buyLink;
    }

    public String getBuyLinkAndroid() {
        return buyLinkAndroid;
    }

    public String getComments() {
        return comments;
    }

    public String getCommisionText() {
        return commisionText;
    }

    public String getContext() {
        return context;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setAuthAndroid(String authAndroid) {
        this.authAndroid = authAndroid;
    }

    public void setBestCoupon(String bestCoupon) {
        this.bestCoupon = bestCoupon;
    }

    public void setBuyLink(String buyLink) {
        this.buyLink = buyLink;
    }

    public void setBuyLinkAndroid(String buyLinkAndroid) {
        this.buyLinkAndroid = buyLinkAndroid;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setCommisionText(String commisionText) {
        this.commisionText = commisionText;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setCouponCommision(String couponCommision) {
        this.couponCommision = couponCommision;
    }

    public void setCouponInfo(String couponInfo) {
        this.couponInfo = couponInfo;
    }

    /**
     * Keeps the caller's list by reference without copying, so later changes to that list show
     * through getCouponList.
     */
    public void setCouponList(List<CouponDTO> couponList) {
        this.couponList = couponList;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setGoodCommentsShare(String goodCommentsShare) {
        this.goodCommentsShare = goodCommentsShare;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    /**
     * Also stored by reference; passing null leaves getImageList returning null.
     */
    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public void setInOrderCount30Days(String inOrderCount30Days) {
        this.inOrderCount30Days = inOrderCount30Days;
    }

    public void setPddCompareStatus(String pddCompareStatus) {
        this.pddCompareStatus = pddCompareStatus;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceDot(String priceDot) {
        this.priceDot = priceDot;
    }

    public void setPriceMain(String priceMain) {
        this.priceMain = priceMain;
    }

    public void setQuota(String quota) {
        this.quota = quota;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setShortLink(String shortLink) {
        this.shortLink = shortLink;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public void setSkuName(String skuName) {
        this.skuName = skuName;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
