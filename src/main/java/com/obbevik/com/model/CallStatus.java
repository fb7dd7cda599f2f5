/*
 * Holds a status entry's ID, notes, type and expiration as plain fields with a getter and setter
 * each.
 */
package com.obbevik.com.model;

public class CallStatus {
    private int ID;
    private String Notes;
    private String Type;
    /**
     * Kept as a String; nothing here parses it as a date or compares it to the current time.
     */
    private String Expiration;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getNotes() {
        return Notes;
    }

    public void setNotes(String notes) {
        Notes = notes;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getExpiration() {
        return Expiration;
    }

    public void setExpiration(String expiration) {
        Expiration = expiration;
    }
}
