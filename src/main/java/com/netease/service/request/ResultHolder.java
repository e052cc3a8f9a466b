/*
 * Holds a result code, -1 until assigned, alongside an untyped data object.
 */
package com.netease.service.request;

public class ResultHolder {
    
    public int code = -1;

    public Object data = null;
    
    public Object getData(){
        return data;
    }
    
    public int getCode(){
        return code;
    }

}
