package com.netease.pris.activity.view.property;

/**
 * Property whose value type is Integer, registered under the given name.
 */
public abstract class IntProperty<T> extends Property<T, Integer> {

    public IntProperty(String name)
    {
        super(Integer.class, name);
    }
    
    @Override
    public final void set(T object, Integer value)
    {
        // The int is boxed again, so this dispatches to set(T, Integer)
        set(object, value.intValue());
    }
}
