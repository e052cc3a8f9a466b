package com.netease.service.mblog.note;

public class NoteService {
}
