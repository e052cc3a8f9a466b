package com.netease.pris.ydnote;

public class YoudaoNoteHelper {
}
