package com.torletor.readdog.entity;

/**
 * A store front section: id is the classid of its books, rtype how they are laid out.
 */
public class RecorcEntity {
    private int id;
    private int rtype;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRtype() {
        return rtype;
    }

    public void setRtype(int rtype) {
        this.rtype = rtype;
    }
}
