/*
 * Holds a log text, a type string and an Integer user id for one entry, each set and read directly
 * with no validation, so null and empty values are kept as given.
 */
package cn.rentero.quan.dto;

import java.io.Serializable;

public class LogDTO implements Serializable {
    private String log;

    private String type;

    private Integer userId;

    public String getLog() {
        return log;
    }

    public String getType() {
        return type;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
