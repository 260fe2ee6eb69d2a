/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.download.content.pack;

import android.content.Context;

import net.lingala.zip4j.ZipFile;

public interface IContentDownloadUnpackager {

    void unpack(PackagedDownloadableContent content) throws Exception;

    class Zip implements IContentDownloadUnpackager {

        private final Context context;

        private Zip(Context context) {
            this.context = context;
        }

        public static IContentDownloadUnpackager getDefaultZip4jInstance(Context context) {
            return new Zip(context);
        }

        /** Unzips the downloaded file into the content's unpacked folder. */
        @Override
        public void unpack(PackagedDownloadableContent content) throws Exception {
            try (ZipFile zipFile = new ZipFile(content.getLocalDestinationFile(context))) {
                zipFile.extractAll(content.getUnpackagedLocalDestinationFile(context).getAbsolutePath());
            }
        }
    }
}
