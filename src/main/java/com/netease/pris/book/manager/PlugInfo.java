/*
 * Turns a plugin description JSON object into a PlugInfo, filling the version, size, name, url,
 * description, the disable and update-app flags, and a force level. A null object yields null.
 */
package com.netease.pris.book.manager;

import org.json.JSONObject;

/**
 * 插件信息类
 * 用于描述插件的相关信息
 */
public class PlugInfo {
    // 插件强制等级
    public int forceLevel = -1;
    // 插件版本号
    public int version = 0;
    // 插件优先级
    public int priority = 0;
    // 插件文件大小
    public int size = 0;
    // 插件下载地址
    public String downloadUrl = null;

    // 本地版本
    public int localVersion = this.version;

    //是否设置为禁用
    public boolean disabled;
    //是否需要更新应用
    public boolean needUpdateApp;
    //插件名称
    public String plugName;
    //描述
    public String description;
    /**
     * 从JSON对象创建插件信息
     * 
     * @param jobj 包含插件信息的JSON对象
     * @return 解析后的插件信息对象，如果jobj为null则返回null
     */
    public static PlugInfo fromJson(JSONObject jobj)
    {
        if( jobj == null)
        {
            return null;
        }
        
        PlugInfo info = new PlugInfo();
        // optInt and optString fall back to 0 and an empty string for missing keys, so absent
        // fields never throw.
        info.version = jobj.optInt("plugversion");
        info.size = jobj.optInt("size");
        info.plugName = jobj.optString("plugname");
        info.downloadUrl = jobj.optString("url");
        info.description = jobj.optString("desc");
        // 根据返回值确定是否禁用
        info.disabled = (jobj.optInt("disable")==0)? false:true;
        // 根据返回值确定是否需要更新应用
        info.needUpdateApp = (jobj.optInt("updateapp")==0)? false:true;
        // 初始化本地版本号
        info.localVersion = info.version;
        boolean b = jobj.optBoolean("force");
        // forceLevel stays -1 unless "force" is true, which sets it to 2.
        if( b )
        {
            info.forceLevel = 2;
        }
        
        return info;
    }
   
}
