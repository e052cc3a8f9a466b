package com.netease.pris.ydnote;

public class YoudaoNoteShareHelper {
}
