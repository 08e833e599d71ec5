package com.jalvator.fproxy.model;

/**
 * A proxy location as the provider lists it; id 0 stands for any location.
 */
public class Location {
    private int id;
    private String name;

    public Location(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
