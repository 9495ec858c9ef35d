/*
 * Wraps every JSON answer of Request except uploadLog. The callers here check code and data before
 * using them, because a body without these fields leaves code at 0 and data null.
 */
package cn.rentero.quan.dto;

import java.io.Serializable;

/**
 * The server's answer: code 2000 when the request was handled, a message for the user, the data
 * and an optional context that marks the message as an error.
 */
public class ResponseDTO<T> implements Serializable {
    private int code;
    private String message;
    private T data;
    private Object context;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Object getContext() {
        return context;
    }

    public void setContext(Object context) {
        this.context = context;
    }
}
