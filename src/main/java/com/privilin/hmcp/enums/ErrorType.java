package com.privilin.hmcp.enums;

/**
 * Kind of a failed request.
 */
public enum ErrorType {
    NETWORK_ERROR, OTHER,
}
