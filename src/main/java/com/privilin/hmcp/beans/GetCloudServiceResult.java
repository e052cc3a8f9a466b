package com.privilin.hmcp.beans;

/**
 * Answer to the cloud-service request.
 */
public class GetCloudServiceResult extends BaseResult {
    public int status;
    public String resultId;
}
