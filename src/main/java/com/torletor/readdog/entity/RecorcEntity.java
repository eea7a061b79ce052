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

    public int getRtype() {
        return rtype;
    }
}
