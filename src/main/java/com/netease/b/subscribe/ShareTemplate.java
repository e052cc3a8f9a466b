/*
 * Pairs a resource id with a template string whose ${name} placeholders ShareTextHelper fills.
 */
package com.netease.b.subscribe;

public class ShareTemplate {
  public int resId;
  public String template;
}
