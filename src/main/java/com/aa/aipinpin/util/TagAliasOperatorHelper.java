/*
 * Logs the outcome of each JPush tag, tag-check, alias and mobile-number operation through one
 * eagerly created singleton. Each result method builds a short description from its JPushMessage
 * and passes it to report. report logs at info level when the error code is 0, and at error level
 * with the code otherwise.
 */
package com.aa.aipinpin.util;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;

/**
 * 报告推送的标签、标签检查、别名与手机号操作结果：序号，成功或错误码。
 */
public class TagAliasOperatorHelper {
    private static final String TAG = "TagAliasOperatorHelper";
    private static final TagAliasOperatorHelper instance = new TagAliasOperatorHelper();

    public static TagAliasOperatorHelper getInstance() {
        return instance;
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
        report("tags " + message.getTags(), message);
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
        report("check tag " + message.getCheckTag() + " bound " + message.getTagCheckStateResult(), message);
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
        report("alias " + message.getAlias(), message);
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
        report("mobile number " + message.getMobileNumber(), message);
    }

    /**
     * For example, sequence 3 with error code 0 logs "sequence 3: " followed by the description
     * and " success". A nonzero code appends " failed, errorCode" and the code instead.
     */
    private void report(String what, JPushMessage message) {
        if (message.getErrorCode() == 0) {
            Log.i(TAG, "sequence " + message.getSequence() + ": " + what + " success");
        } else {
            Log.e(TAG, "sequence " + message.getSequence() + ": " + what + " failed, errorCode " + message.getErrorCode());
        }
    }
}
