/*
 * Bean for one intro-video entry of the configuration answer, keeping name, download url and
 * version in private fields behind plain getters and setters that do no checking.
 */
package com.privilin.hmcp.beans;

/**
 * The intro video to download and show before a game.
 */
public class IntroVideoInfo {
    private String name;
    private String url;
    private String version;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
