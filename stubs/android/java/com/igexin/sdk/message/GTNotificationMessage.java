// Stand-in for the GeTui push SDK (com.igexin.sdk.message): a notification the SDK showed itself.
package com.igexin.sdk.message;

public class GTNotificationMessage {
    private String title, content;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
