/*
 * Carries four values for one cash-out: fee and payDate as text, a type string and an Integer user
 * id, each reachable only through a getter and setter that copy the value straight in and out
 * without checks.
 */
package cn.rentero.quan.dto;

import java.io.Serializable;

public class CashOutDTO implements Serializable {
    private String fee;

    private String payDate;

    private String type;

    /**
     * An unset userId stays null.
     */
    private Integer userId;

    public String getFee() {
        return fee;
    }

    public String getPayDate() {
        return payDate;
    }

    public String getType() {
        return type;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
