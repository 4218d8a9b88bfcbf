// Stand-in for the GeTui push SDK (com.igexin.sdk.message): the result of PushManager.setTag.
package com.igexin.sdk.message;

public class SetTagCmdMessage extends GTCmdMessage {
    private String sn;
    private String code;

    public String getSn() { return sn; }

    public void setSn(String sn) { this.sn = sn; }

    public String getCode() { return code; }

    public void setCode(String code) { this.code = code; }
}
