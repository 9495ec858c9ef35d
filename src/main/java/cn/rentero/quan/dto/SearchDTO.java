/*
 * Holds a search request's keyword, coupon string and Integer user id, each passed through its
 * getter and setter unchanged, so empty or null keywords are kept as given.
 */
package cn.rentero.quan.dto;

import java.io.Serializable;

public class SearchDTO implements Serializable {
    private String coupon;

    private String keyword;

    private Integer userId;

    public String getCoupon() {
        return coupon;
    }

    public String getKeyword() {
        return keyword;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
