/*
 * Plain bean that holds a reply's success flag, its errorCode for ErrorCode.getErrorCodeRes, and
 * its data as raw text to be parsed later, for example with JsonUtil.
 */
package com.veldavio.microshare.base.entity;

/**
 * A server reply reduced to its status, error code and data text.
 */
public class CommonResult {

    private boolean success;
    private String errorCode;
    private String resultData;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getResultData() {
        return resultData;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }
}
