package com.privilin.hmcp.beans;

import java.util.List;

/**
 * Answer to the cloud-id request: the assigned cloud device, its keys and its access socket.
 */
public class CloudIdResult extends BaseResult {
    public String cloudId;
    public String secretKey;
    public String signature;
    public String minimumBitRate;
    public MessageServerInfo messageServerInfo;
    public RecommendInfo recommendInfo;
    public List<ResolutionInfo> resolutionInfo;
}
