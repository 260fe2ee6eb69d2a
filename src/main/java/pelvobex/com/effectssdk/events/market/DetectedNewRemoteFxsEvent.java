/*
 * Empty serializable type with no fields, so only its type carries meaning.
 */
package pelvobex.com.effectssdk.events.market;

import java.io.Serializable;

public class DetectedNewRemoteFxsEvent implements Serializable {
}
