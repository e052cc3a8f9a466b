package com.netease.pris.activity.view.model;

/**
 * Posted on the EventBus once the article's praise request has been accepted; it carries nothing.
 */
public class ArticlePraisedEvent {
}
