package com.obnevio.livegroup.base.response;

/**
 * What every API answer carries: code 200 on success, else another code and a message that says
 * why.
 */
public class BaseResponse {

    /**
     * Stays 0 when the body has no code field.
     */
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
