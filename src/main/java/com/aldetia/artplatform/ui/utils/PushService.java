/*
 * Subclasses JPush's JCommonService without adding behavior, so everything is inherited.
 */
package com.aldetia.artplatform.ui.utils;

import cn.jpush.android.service.JCommonService;

/**
 * <p>
 * 类描述: 推送服务
 */

public class PushService extends JCommonService {
    /**
     * Android needs a public no-argument constructor to create the service.
     */
    public PushService() {
        super();
    }
}
