/*
 * Plain holder pairing a title string with a value string; each is read and written through its
 * own getter and setter.
 */
package com.syveria.healthrecoder.entity;

public class NameValue {
    String title;
    String value;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
