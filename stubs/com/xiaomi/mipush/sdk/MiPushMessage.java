// Stand-in for the Xiaomi push SDK (not served): a pushed message.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Carries only id and content; Xiaomi's adds title, description, extras.
 */
public class MiPushMessage implements Serializable {
    private String messageId;
    private String content;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "messageId={" + messageId + "},content={" + content + "}";
    }
}
