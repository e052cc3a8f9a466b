package com.netease.pris.social.task;

public class JsonResultTask {
}
