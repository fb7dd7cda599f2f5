/*
 * Pairs a call result label with an int count for that result; the count defaults to 0 and accepts
 * any int.
 */
package com.obbevik.com.model;

public class ReportsLeadCall {
    private String CallResult;
    private int CallCount;

    public String getCallResult() {
        return CallResult;
    }

    public void setCallResult(String callResult) {
        CallResult = callResult;
    }

    public int getCallCount() {
        return CallCount;
    }

    public void setCallCount(int callCount) {
        CallCount = callCount;
    }
}
