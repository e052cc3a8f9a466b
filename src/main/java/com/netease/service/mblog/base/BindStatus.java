package com.netease.service.mblog.base;

/**
 * Binding state of a third-party account in the account list.
 */
public enum BindStatus {
    STATUS_UNBOUND,
    STATUS_BOUND,
    STATUS_EXPIRED
}
