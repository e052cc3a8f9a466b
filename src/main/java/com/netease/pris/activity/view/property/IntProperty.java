/*
 * Adapts Property to a primitive int setter: the final set unboxes the value and forwards it to
 * setIntValue. Subclasses supply get and setIntValue, and a null value throws on unboxing.
 */
package com.netease.pris.activity.view.property;

import android.util.Property;

public abstract class IntProperty<T> extends Property<T, Integer> {

    public IntProperty(String name)
    {
        super(Integer.class, name);
    }
    
    @Override
    public final void set(T object, Integer value)
    {
        setIntValue(object, value.intValue());
    }

    public abstract void setIntValue(T object, int value);
}
