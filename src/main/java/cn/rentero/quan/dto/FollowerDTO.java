/*
 * One entry of a follower/list page, filled by Fastjson through its setters; date is kept as the
 * server's text, unparsed.
 */
package cn.rentero.quan.dto;

import java.io.Serializable;

public class FollowerDTO implements Serializable {
    private String name;
    private String date;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
