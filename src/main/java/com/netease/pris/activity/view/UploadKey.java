/*
 * Key that identifies an upload by its key string. Equality and hash ignore position, so equal
 * keys collide whatever their positions; key must be non-null.
 */
package com.netease.pris.activity.view;

public class UploadKey {
    public String key;
    public int position;

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof UploadKey && ((UploadKey) o).key.equals(key)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
