/*
 * Pairs a service result with the key it belongs to. The key is fixed at construction, and the
 * untyped extra stays null until setExtra is called.
 */
package com.netease.library.service;

/**
 * 对service层返回的数据进行一层包装，带上key信息.
 *
 */
public class DataHolder<T> {

    private final String key;
    private T value;
    private Object extra;

    public DataHolder(T value, String key) {
        this.value = value;
        this.key = key;
    }

    public T getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public void setExtra(Object extra){
        this.extra = extra;
    }

    public Object getExtra(){
        return extra;
    }
}
