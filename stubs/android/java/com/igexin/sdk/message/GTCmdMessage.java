// Stand-in for the GeTui push SDK (com.igexin.sdk.message): a command result; action 10009 = set tag, 10006 = feedback.
package com.igexin.sdk.message;

public class GTCmdMessage {
    private int action;

    public int getAction() { return action; }

    public void setAction(int action) { this.action = action; }
}
