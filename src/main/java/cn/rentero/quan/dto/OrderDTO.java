/*
 * Describes one order as plain mutable state: text fields for dates, fee, image, name, order id
 * and two status strings, plus three Integer counts. Every getter returns the field as stored and
 * every setter overwrites it, so nothing is formatted, parsed or checked, and unset fields read as
 * null.
 */
package cn.rentero.quan.dto;

import java.io.Serializable;

public class OrderDTO implements Serializable {
    private String applyDate;

    private String fee;

    /**
     * num, frozenNum and returnNum are independent Integers; nothing keeps frozenNum or returnNum
     * within num, and any of them may be null.
     */
    private Integer frozenNum;

    private String image;

    private String name;

    private Integer num;

    private String orderId;

    /**
     * orderStatus and status are separate strings, set one by one with no rule linking them.
     */
    private String orderStatus;

    /**
     * orderTime and applyDate are text, so their format is whatever the caller supplies.
     */
    private String orderTime;

    private Integer returnNum;

    private String status;

    public String getApplyDate() {
        return applyDate;
    }

    public String getFee() {
        return fee;
    }

    public Integer getFrozenNum() {
        return frozenNum;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public Integer getNum() {
        return num;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public Integer getReturnNum() {
        return returnNum;
    }

    public String getStatus() {
        return status;
    }

    public void setApplyDate(String applyDate) {
        this.applyDate = applyDate;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setFrozenNum(Integer frozenNum) {
        this.frozenNum = frozenNum;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public void setReturnNum(Integer returnNum) {
        this.returnNum = returnNum;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
