/*
 * Plain enum of seven ApnType constants, carrying no fields or behavior.
 */
package com.netease.pris.image;

public enum ApnType {

    ECMWAP,
    ECMNET,
    E3GWAP,
    E3GNET,
    EUNIWAP,
    EUNINET,
    EDEFAULT; 
    
}
