/*
 * Pairs a name with a value as two Strings, both null until set, with no checks on either.
 */
package com.obbevik.com.model;

public class CallField {
    private String Name;
    private String Value;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

}
