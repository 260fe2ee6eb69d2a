package com.pelvobex.core.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.pelvobex.core.R;
import com.pelvobex.core.models.LumyLocalCache;

import java.io.File;

/**
 * Shares a lumy through another app.
 */
public class PelvobexSharing {

    /** Starts the chosen app with the lumy's video on the device, or its URL when there is none, and a text naming the user. */
    public static void shareLumyNew(Context context, LumyLocalCache lumy, String userScreenName, ResolveInfo app) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setComponent(new ComponentName(app.activityInfo.packageName, app.activityInfo.name));
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String text = context.getString(R.string.share_lumy_text, userScreenName);
        File video = lumy.getLocalDestinationFile(context);
        if (video.exists()) {
            share.setType("video/mp4");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video));
        } else {
            share.setType("text/plain");
            text = text + " " + lumy.getVideoUrl();
        }
        share.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(share);
    }
}
