package com.belraren.mobile.push;

import com.igexin.sdk.PushService;

/**
 * The GeTui SDK's background service, declared by the app (RegisterPushWorker passes it to
 * PushManager.initialize).
 */
public class GTPushService extends PushService {
}
