package com.privilin.hmcp.beans;

/**
 * Answer to the stop request.
 */
public class StopServiceResult extends BaseResult {
}
