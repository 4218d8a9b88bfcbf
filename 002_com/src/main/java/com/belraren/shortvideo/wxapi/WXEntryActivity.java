/*
 * Receives callbacks from the WeChat SDK and turns their results into app events. onCreate and
 * onNewIntent hand each delivered intent to the IWXAPI handle, which calls back onReq or onResp on
 * this activity. onReq only logs. onResp maps a login result to a LoginSource event and a share
 * result to a toast plus a ShareEvent, both posted on the default EventBus. Share handling reads
 * the static shareType and shareId, which must be set before the share is sent, and clears shareId
 * once a result is handled; the activity finishes after every response.
 */
package com.belraren.shortvideo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.log.LogUtils;

import com.belraren.mobile.ui.login.LoginSource;
import com.belraren.mobile.ui.share.ShareEvent;
import com.belraren.mobile.ui.share.ShareStats;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private String tag = WXEntryActivity.class.getSimpleName();
    /**
     * Only the values 2 and 3 let share responses through the guards below; within them the value
     * goes to ShareStats and, unchanged, into ShareEvent.
     */
    public static int shareType;
    /**
     * A non-null value marks a pending share; each handled OK, cancel or denied result sets it
     * back to null, so a later response for the same share posts nothing.
     */
    public static String shareId;

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The handle is created once per activity instance; onNewIntent relies on it existing,
        // which holds because onCreate always runs first.
        wxApi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", false);
        wxApi.handleIntent(getIntent(), this);
        LogUtils.logWarn(tag, "onCreate");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest delivery rather than
        // the one that started the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
        LogUtils.logWarn(tag, "onNewIntent");
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are only logged; an unknown type goes to the wtf log with
        // its numeric value.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                LogUtils.logVerbose(tag, "ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX");
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                LogUtils.logVerbose(tag, "ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX");
                break;
            case ConstantsAPI.COMMAND_LAUNCH_BY_WX:
                LogUtils.logVerbose(tag, "ConstantsAPI.COMMAND_LAUNCH_BY_WX");
                break;
            default:
                LogUtils.logWtf(tag, "req.getType() = " +req.getType());
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // Dispatch is by error code first and response class second, so a login and a share with
        // the same code are handled in one case.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                LogUtils.logWtf(tag, "BaseResp.ErrCode.ERR_UNSUPPORT ");
                break;
            case BaseResp.ErrCode.ERR_OK:
                LogUtils.logWtf(tag, "ErrCode.ERR_OK");
                // A successful login forwards the authorization code string; the cancel and denial
                // cases below use the int constructors with 2 and 1 instead.
                if (resp instanceof SendAuth.Resp) {
                    LogUtils.logWtf(tag, "SendAuth.Resp");
                    SendAuth.Resp auth = (SendAuth.Resp) resp;
                    EventBus.getDefault().post(new LoginSource(auth.code));
                } else if (resp instanceof SendMessageToWX.Resp) {
                    LogUtils.logWtf(tag, "SendMessageToWX.Resp");
                    // Without a pending id, or with a type other than 2 or 3, a successful share
                    // is neither counted nor announced.
                    if(shareId != null && (shareType==3 || shareType==2)){
                        ShareStats.statShare(shareId, shareType);
                        ToastUtils.showCustomShortRes(R.string.share_success);
                        // The second ShareEvent argument encodes the outcome: 1 here, 3 on cancel,
                        // 2 on denial; e.g. shareType 2 and id "v1" posts ShareEvent(2, 1, "v1").
                        EventBus.getDefault().post(new ShareEvent(shareType==2?2:3, 1, shareId));
                        shareId=null;   //清空
                    }
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                LogUtils.logWtf(tag, "ErrCode.ERR_USER_CANCEL");
                if (resp instanceof SendAuth.Resp) {
                    EventBus.getDefault().post(new LoginSource(2));
                } else if (resp instanceof SendMessageToWX.Resp) {
                    if(shareId != null && (shareType==3 || shareType==2)){
                        ToastUtils.showCustomShortRes(R.string.share_cancel);
                        EventBus.getDefault().post(new ShareEvent(shareType==2?2:3, 3, shareId));
                        shareId=null;   //清空
                    }
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                LogUtils.logWtf(tag, "ErrCode.ERR_AUTH_DENIED");
                if (resp instanceof SendAuth.Resp) {
                    EventBus.getDefault().post(new LoginSource(1));
                } else if (resp instanceof SendMessageToWX.Resp) {
                    if(shareId != null && (shareType==3 || shareType==2)){
                        ToastUtils.showCustomShortRes(R.string.share_fail);
                        EventBus.getDefault().post(new ShareEvent(shareType==2?2:3, 2, shareId));
                        shareId=null;   //清空
                    }
                }
                break;
            default:
                LogUtils.logWtf(tag, "resp.errCode = " + resp.errCode );
                // Unknown codes show a plain toast but post no event and leave shareId set.
                ToastUtils.showCustomShortMessage("unknown");
                break;
        }
        // Runs for every error code, so the activity never stays open after a response; onReq does
        // not finish it.
        finish();
    }
}
