/*
 * Handles the user opening a Parse push notification by launching PelvobexSocialActivity in a new
 * task. PelvobexPushBuilder parses the push JSON from the "com.parse.Data" extra. For new-effect
 * and go-to-effect types, a fragment class name is added to the incoming intent. Every extra of
 * that intent is then copied to the launched one, which is also flagged with OUT_PARSE.
 */
package com.pelvobex.app.receivers;

import android.content.Context;
import android.content.Intent;

import com.ealib.utils.strings.StringTemplate;
import com.pelvobex.app.PelvobexSocialActivity;
import com.parse.ParsePushBroadcastReceiver;

import pelvobex.com.effectssdk.frags.FxCategoriesListMarketFragment;
import pelvobex.com.effectssdk.pushs.GenericPelvobexPushModel;
import pelvobex.com.effectssdk.pushs.PelvobexPushBuilder;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens PelvobexSocialActivity when a Parse push notification is tapped, and forwards every extra of
 * the push intent to it.
 */
public class PelvobexParsePushReceiver extends ParsePushBroadcastReceiver {
    static Logger logger = LoggerFactory.getLogger(PelvobexPushBuilder.class);

    @Override
    public void onPushOpen(Context context, Intent intent) {
        if (context != null && intent != null) {
            String pushDataStr = intent.getStringExtra("com.parse.Data");
            logger.debug(StringTemplate.template("Received push from parse => {data: %s}")
                    .args(pushDataStr)
                    .message());
            Intent intentOut = new Intent(context, PelvobexSocialActivity.class);

            // A blank payload ends here, so no activity is launched at all.
            if (StringUtils.isBlank(pushDataStr))
                return;

            GenericPelvobexPushModel model = PelvobexPushBuilder.getInstance(pushDataStr);
            if (model != null) {
                // new-effect and go-to-effect pushes open the effects market
                switch (model.getPushType()) {
                    case GenericPelvobexPushModel.PUSH_TYPE_NEW_FX:
                        // This is written on the incoming intent, not on intentOut. It still
                        // arrives because putExtras below copies every extra after this switch.
                        intent.putExtra("REQUESTED_FRAGMENT", FxCategoriesListMarketFragment.class.getName());
                        break;
                    case GenericPelvobexPushModel.PUSH_TYPE_GO_TO_FX:
                        intent.putExtra("REQUESTED_FRAGMENT", FxCategoriesListMarketFragment.class.getName());
                        break;
                }
            }

            intentOut.putExtra("OUT_PARSE", true);
            intentOut.putExtras(intent.getExtras());
            // NEW_TASK is required because the context handed to a receiver is not an activity.
            intentOut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentOut);
        }
    }
}
