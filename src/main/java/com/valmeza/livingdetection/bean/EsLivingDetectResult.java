/*
 * Holds the outcome given to EsLivingDetectCallback.onFinish: a code, a message and a data string,
 * set together by initWithCode, plus a token set on its own.
 */
package com.valmeza.livingdetection.bean;

public class EsLivingDetectResult {

    private int code;
    private String msg;
    private String data;
    private String token;

    public EsLivingDetectResult() {
    }

    public EsLivingDetectResult(int code, String msg, String data) {
        initWithCode(code, msg, data);
    }

    /**
     * Leaves token untouched, so a token set before re-initialising stays.
     */
    public void initWithCode(int code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
