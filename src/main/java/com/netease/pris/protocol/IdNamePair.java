/*
 * Pairs a numeric id with a name; equality and hashing use only the id, so two pairs with id 5 are
 * equal whatever their names.
 */
package com.netease.pris.protocol;

public class IdNamePair {
    public int id;
    public String name;

    public IdNamePair(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof IdNamePair) {
            IdNamePair p = (IdNamePair) o;
            return id == p.id;
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        return id;
    }
}
