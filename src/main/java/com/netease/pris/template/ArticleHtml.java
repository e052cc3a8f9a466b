package com.netease.pris.template;

import java.util.List;

/**
 * An article rendered into its template: the page's html, the base url its relative links resolve
 * against, the template resources it loads, and whether the html is inline (no template files).
 */
public class ArticleHtml {

    private String url;

    private String html;

    private String baseUrl;

    private boolean inline;

    private List<String> resources;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public boolean isInline() {
        return inline;
    }

    public void setInline(boolean inline) {
        this.inline = inline;
    }

    public List<String> getResources() {
        return resources;
    }

    public void setResources(List<String> resources) {
        this.resources = resources;
    }
}
