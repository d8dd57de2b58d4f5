/*
 * Holds one image row's values; each starts as an empty string or zero until its setter runs.
 */
package com.norlavex.manager.bean;

/**
 * One row of the media store's image table, as AGMContentObserver reads it.
 */
public class AGMMedia {

    private String data = "";
    private String displayName = "";
    private long id = 0;
    private long dateAdded = 0;
    private String mineType = "";

    public String getData() {
        return data;
    }

    public void setData(String data) {
        // A null path is stored as "", so getData never returns null; the other string setters
        // store null as given.
        this.data = data == null ? "" : data;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setMineType(String mineType) {
        this.mineType = mineType;
    }
}
