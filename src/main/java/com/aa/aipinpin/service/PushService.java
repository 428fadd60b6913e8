/*
 * Subclasses the push SDK's JCommonService without overriding anything, so all of its behaviour is
 * inherited.
 */
package com.aa.aipinpin.service;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
