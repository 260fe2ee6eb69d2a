/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.download.content.pack;

import android.content.Context;

import com.ealib.download.content.DownloadableContent;

import java.io.File;

/** Downloaded content that is a package, unpacked after the download. */
public interface PackagedDownloadableContent extends DownloadableContent {

    IContentDownloadUnpackager getContentUnpackagerInstance(Context context);

    File getUnpackagedLocalDestinationFile(Context context);
}
