/*
 * Collects the values of one phone login request: device identifiers, app id, a code, an IP
 * address, a phone number and an Integer user id. All are stored and returned exactly as set, with
 * no format checks on the phone, code or IP.
 */
package cn.rentero.quan.dto;

import java.io.Serializable;

public class PhoneLoginDTO implements Serializable {
    private String androidId;

    private String appId;

    private String code;

    /**
     * The IP is plain text, so IPv4, IPv6 or any other string is accepted alike.
     */
    private String ip;

    private String phone;

    private String uniqueDeviceId;

    /**
     * Boxed Integer, so a request without a user id keeps null here.
     */
    private Integer userId;

    public String getAndroidId() {
        return androidId;
    }

    public String getAppId() {
        return appId;
    }

    public String getCode() {
        return code;
    }

    public String getIp() {
        return ip;
    }

    public String getPhone() {
        return phone;
    }

    public String getUniqueDeviceId() {
        return uniqueDeviceId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUniqueDeviceId(String uniqueDeviceId) {
        this.uniqueDeviceId = uniqueDeviceId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
