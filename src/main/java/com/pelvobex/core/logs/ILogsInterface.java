/*
 * Deprecated contract whose one method exports logs and may throw IOException.
 */
package com.pelvobex.core.logs;

import java.io.IOException;

@Deprecated
public interface ILogsInterface {

    @Deprecated
    public void exportToSdLogFile() throws IOException;

}
