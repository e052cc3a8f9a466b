package com.privilin.hmcp.beans;

import java.util.List;

/**
 * Answer to the configuration request: settings, switches, resolutions, tips and intro videos.
 */
public class ConfigureResult extends BaseResult {
    public List<CommonMeta> setDataInfo;
    public List<CommonMeta> interactiveTalkInfo;
    public List<SwitchInfo> switchInfo;
    public List<ResolutionInfo> resolutionInfo;
    public List<TipsInfo> tipsInfo;
    public List<IntroVideoInfo> introAnimationInfo;
}
