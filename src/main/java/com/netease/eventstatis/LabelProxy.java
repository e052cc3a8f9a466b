package com.netease.eventstatis;

import java.util.Map;

/**
 * Makes the label of a tracked point from its key/value pairs.
 */
public interface LabelProxy {

    String getLabel(Map<String, String> keyValues);
}
