/*
 * Represents one user as ten mutable fields: account and name text, identifiers such as the open
 * id, union id and relation id, an invite code, a session id, a created date and two Integer ids.
 * Getters and setters copy values straight in and out with no checks or defaults, so unset fields
 * read as null.
 */
package cn.rentero.quan.dto;

import java.io.Serializable;

public class UserDTO implements Serializable {
    private String account;

    private String androidOpenId;

    private String createdDate;

    /**
     * id and parentId are boxed Integers, so either may be null, and nothing here stops parentId
     * from equalling id.
     */
    private Integer id;

    /**
     * The invite code is a String here, while InviteDTO carries its code as an Integer, so moving
     * a value between them needs an explicit conversion.
     */
    private String inviteCode;

    private String name;

    private Integer parentId;

    private String relationId;

    /**
     * No field is marked transient, so Java serialization of this object writes sessionId along
     * with all the other fields.
     */
    private String sessionId;

    private String wxUnionId;

    public String getAccount() {
        return account;
    }

    public String getAndroidOpenId() {
        return androidOpenId;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public Integer getId() {
        return id;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getName() {
        return name;
    }

    public Integer getParentId() {
        return parentId;
    }

    public String getRelationId() {
        return relationId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getWxUnionId() {
        return wxUnionId;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAndroidOpenId(String androidOpenId) {
        this.androidOpenId = androidOpenId;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setWxUnionId(String wxUnionId) {
        this.wxUnionId = wxUnionId;
    }
}
