/*
 * Hands out one lazily created instance that turns a token pair into a YoudaoLoginTask and submits
 * it with the caller's callback.
 */
package com.netease.service.youdao;

import com.netease.service.mblog.base.BaseMblogTask;
import com.netease.service.mblog.base.LoginCallback;

public class YoudaoLoginManager extends BaseMblogTask{
    private static YoudaoLoginManager instance;

    public static YoudaoLoginManager getInstance() {
        if (instance == null) {
            instance = new YoudaoLoginManager();
        }
        return instance;
    }
    
    public YoudaoLoginManager(){
        super(null,null);
    }

    /**
     * Returns whatever submit returns for the queued task.
     */
    public int login(String token, String tokenSecret,LoginCallback callback){
        return submit(new YoudaoLoginTask(token,tokenSecret),callback);
    }
}
