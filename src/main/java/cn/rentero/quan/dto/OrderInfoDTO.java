/*
 * Holds earnings and order-count figures as text, with two behaviours beyond plain storage. The
 * four fee setters for estimateFee, estimateSubFee, fee and subFee parse their argument as a
 * double and store what RoundUtil.round returns for it with 2. The getters for those fees and for
 * the four counts replace null with a default. The other fields are stored and returned unchanged.
 */
package cn.rentero.quan.dto;

import cn.rentero.quan.util.RoundUtil;

import java.io.Serializable;

public class OrderInfoDTO implements Serializable {
    private String balance;

    private String estimateFee;

    public String getBalance() {
        return balance;
    }

    public String getEstimateFee() {
        // The net effect is that null reads as "0.00" and every other value, including "0.00"
        // itself, is returned as stored. Calling equals on the literal keeps the null case from
        // throwing, e.g. null gives "0.00" and "3.2" gives "3.2". Since the setter cannot store
        // null, null appears here only when setEstimateFee was never called.
        return "0.00".equals(estimateFee) || estimateFee == null ? "0.00" : estimateFee;
    }

    public String getEstimateOrderCount() {
        // Counts default to "0" rather than "0.00": null gives "0", while "7" is returned as "7".
        return "0".equals(estimateOrderCount) || estimateOrderCount == null ? "0" : estimateOrderCount;
    }

    public String getEstimateSubFee() {
        return "0.00".equals(estimateSubFee) || estimateSubFee == null ? "0.00" : estimateSubFee;
    }

    public String getEstimateSubOrderCount() {
        return "0".equals(estimateSubOrderCount) || estimateSubOrderCount == null ? "0" : estimateSubOrderCount;
    }

    public String getFee() {
        return "0.00".equals(fee) || fee == null ? "0.00" : fee;
    }

    public String getFeeDate() {
        // feeDate, feeFlag, balance and totalFee have no default and may come back null.
        return feeDate;
    }

    public String getFeeFlag() {
        return feeFlag;
    }

    public String getOrderCount() {
        return "0".equals(orderCount) || orderCount == null ? "0" : orderCount;
    }

    public String getSubFee() {
        return "0.00".equals(subFee) || subFee == null ? "0.00" : subFee;
    }

    public String getSubOrderCount() {
        return "0".equals(subOrderCount) || subOrderCount == null ? "0" : subOrderCount;
    }

    public String getTotalFee() {
        // totalFee is not rounded by its setter and is not computed from the other fees.
        return totalFee;
    }

    private String estimateOrderCount;

    private String estimateSubFee;

    private String estimateSubOrderCount;

    private String fee;

    private String feeDate;

    private String feeFlag;

    private String orderCount;

    private String subFee;

    private String subOrderCount;

    private String totalFee;

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setEstimateFee(String estimateFee) {
        // Double.parseDouble throws NullPointerException on null and NumberFormatException on text
        // like "abc", so a bad value aborts the set and leaves the previous value in place. Text
        // such as "1.234" is parsed to 1.234 before RoundUtil.round is applied.
        this.estimateFee = RoundUtil.round(Double.parseDouble(estimateFee),2);
    }

    public void setEstimateOrderCount(String estimateOrderCount) {
        this.estimateOrderCount = estimateOrderCount;
    }

    public void setEstimateSubFee(String estimateSubFee) {
        this.estimateSubFee = RoundUtil.round(Double.parseDouble(estimateSubFee),2);
    }

    public void setEstimateSubOrderCount(String estimateSubOrderCount) {
        this.estimateSubOrderCount = estimateSubOrderCount;
    }

    public void setFee(String fee) {
        this.fee = RoundUtil.round(Double.parseDouble(fee),2);
    }

    public void setFeeDate(String feeDate) {
        this.feeDate = feeDate;
    }

    public void setFeeFlag(String feeFlag) {
        this.feeFlag = feeFlag;
    }

    public void setOrderCount(String orderCount) {
        // Counts are stored without parsing, so any text, including null, is accepted here and
        // only defaulted on read.
        this.orderCount = orderCount;
    }

    public void setSubFee(String subFee) {
        this.subFee = RoundUtil.round(Double.parseDouble(subFee),2);
    }

    public void setSubOrderCount(String subOrderCount) {
        this.subOrderCount = subOrderCount;
    }

    public void setTotalFee(String totalFee) {
        // Unlike the four fee setters, this keeps the argument exactly as given.
        this.totalFee = totalFee;
    }
}
