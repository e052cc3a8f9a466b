package com.netease.pris.image;

/**
 * 无线状态枚举值
 */
public enum WirelessType {

    /** 网络不可用 **/
    EWirelessNULL, 

    /** 网络是未知 **/
    EWirelessUnknow,
    
    /** WAP **/
    EWirelessWAP,
    
    /** NET **/
    EWirelessNET,    

    /** WiFi **/
    EWirelessWIFI,

    /** WAPI **/
    EWirelessWAPI
}
