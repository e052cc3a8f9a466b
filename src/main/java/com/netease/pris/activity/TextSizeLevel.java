/*
 * Four text-size levels from 0 to 3; each constant's ordinal equals its level number.
 */
package com.netease.pris.activity;

public enum TextSizeLevel {

    TEXT_SIZE_LEVEL_0,     
	TEXT_SIZE_LEVEL_1,
	TEXT_SIZE_LEVEL_2,
	TEXT_SIZE_LEVEL_3,

}
