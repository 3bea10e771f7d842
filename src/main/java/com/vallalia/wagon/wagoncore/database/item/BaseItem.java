/*
 * Plain holder that storage code fills through setters; type is only set by subclasses, so it is
 * null on a bare BaseItem.
 */
package com.vallalia.wagon.wagoncore.database.item;

/**
 * One log row: id, message and time; each subclass sets its upload type.
 */
public class BaseItem {

    private int id;
    private String message;
    private String time;
    protected String type;

    public String getType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
