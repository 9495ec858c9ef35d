/*
 * Describes one coupon as six mutable fields with matching getters and setters and no logic.
 * Discount, quota and link are plain strings, so no numeric or format rules are enforced, and
 * GoodsDTO holds a list of these objects.
 */
package cn.rentero.quan.dto;

import java.io.Serializable;

public class CouponDTO implements Serializable {
    private String couponType;

    private String discount;

    private String info;

    /**
     * An Integer flag, so it may be null or any integer value; nothing here limits it to
     * particular values or keeps it consistent with other coupons in the same list.
     */
    private Integer isBest;

    private String link;

    private String quota;

    public String getCouponType() {
        return couponType;
    }

    public String getDiscount() {
        return discount;
    }

    public String getInfo() {
        return info;
    }

    public Integer getIsBest() {
        return isBest;
    }

    public String getLink() {
        return link;
    }

    public String getQuota() {
        return quota;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setIsBest(Integer isBest) {
        this.isBest = isBest;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setQuota(String quota) {
        this.quota = quota;
    }
}
