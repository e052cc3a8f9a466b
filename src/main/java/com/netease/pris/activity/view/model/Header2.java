package com.netease.pris.activity.view.model;

/**
 * Empty model type with no fields or methods.
 */
public class Header2 {
}
