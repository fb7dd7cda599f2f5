/*
 * Holds one report row of four Strings (Created, DID, CallResult and ANI), each null until set and
 * stored without parsing.
 */
package com.obbevik.com.model;

public class ReportsANI {
    /**
     * Created stays as text here; this class does no date parsing or time zone handling.
     */
    private String Created;
    private String DID;
    private String CallResult;
    private String ANI;

    public String getCreated() {
        return Created;
    }

    public void setCreated(String created) {
        Created = created;
    }

    public String getDID() {
        return DID;
    }

    public void setDID(String DID) {
        this.DID = DID;
    }

    public String getCallResult() {
        return CallResult;
    }

    public void setCallResult(String callResult) {
        CallResult = callResult;
    }

    public String getANI() {
        return ANI;
    }

    public void setANI(String ANI) {
        this.ANI = ANI;
    }
}
