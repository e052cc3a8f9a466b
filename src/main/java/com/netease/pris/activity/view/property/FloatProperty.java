/*
 * Adapts Property to a primitive float setter: the final set unboxes the value and forwards it to
 * setFloatValue. Subclasses supply get and setFloatValue, and a null value throws on unboxing.
 */
package com.netease.pris.activity.view.property;

import android.util.Property;

public abstract class FloatProperty<T> extends Property<T, Float> {

    public FloatProperty(String name)
    {
        super(Float.class, name);
    }
    
    @Override
    public final void set(T object, Float value)
    {
        setFloatValue(object, value.floatValue());
    }
    
    public abstract void setFloatValue(T object, float f);
}
