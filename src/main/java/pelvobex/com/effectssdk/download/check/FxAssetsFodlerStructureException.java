/*
 * Checked IOException raised when an effect's local folder layout is wrong, carrying its own
 * message through getMessage.
 */
package pelvobex.com.effectssdk.download.check;

import java.io.IOException;

public class FxAssetsFodlerStructureException extends IOException
{
    private final String message;

    public FxAssetsFodlerStructureException(String message)
    {
            this.message = message;
    }

    @Override
    public String getMessage()
    {
        return this.message;
    }
}
