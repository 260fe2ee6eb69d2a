/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.download.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/** Something fetched from its remote URI to a local file. */
public interface DownloadableContent {

    String getContentId();

    File getLocalDestinationFile(Context context);

    Uri getRemoteUri(Context context);
}
