/*
 * Holds one question-and-answer entry with an ID and an int priority, all set and read through
 * plain accessors.
 */
package com.obbevik.com.model;

public class FAQ {
    private int ID;
    private String Request;
    private String Response;
    private int Priority;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getRequest() {
        return Request;
    }

    public void setRequest(String request) {
        Request = request;
    }

    public String getResponse() {
        return Response;
    }

    public void setResponse(String response) {
        Response = response;
    }

    public int getPriority() {
        return Priority;
    }

    /**
     * Any int is accepted; nothing here sorts entries by Priority or limits its range.
     */
    public void setPriority(int priority) {
        Priority = priority;
    }
}
