/*
 * Pairs an Integer code with an Integer parentId, both nullable and unchecked, exposed through
 * simple getters and setters.
 */
package cn.rentero.quan.dto;

import java.io.Serializable;

public class InviteDTO implements Serializable {
    private Integer code;

    private Integer parentId;

    public Integer getCode() {
        return code;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }
}
