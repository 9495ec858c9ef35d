/*
 * Holds one balance record as plain mutable state: four text values, an order id, a type and a
 * user id. Each field is read and written only through its own getter and setter, with no checks,
 * so null and any text pass through unchanged; being Serializable lets Java serialization write
 * all seven fields.
 */
package cn.rentero.quan.dto;

import java.io.Serializable;

public class BalanceDTO implements Serializable {
    /**
     * The amounts are kept as text, so no parsing, arithmetic or rounding happens here, and any
     * comparison of balanceBefore with balanceAfter is left to the caller.
     */
    private String balanceAfter;

    private String balanceBefore;

    private String createdDate;

    private String fee;

    public String getBalanceAfter() {
        return balanceAfter;
    }

    public String getBalanceBefore() {
        return balanceBefore;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getFee() {
        return fee;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns an Integer rather than an int, so an unset user id comes back as null, and unboxing
     * it would throw NullPointerException.
     */
    public Integer getUserId() {
        return userId;
    }

    private String orderId;

    private String type;

    private Integer userId;


    public void setBalanceAfter(String balanceAfter) {
        this.balanceAfter = balanceAfter;
    }

    public void setBalanceBefore(String balanceBefore) {
        this.balanceBefore = balanceBefore;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
