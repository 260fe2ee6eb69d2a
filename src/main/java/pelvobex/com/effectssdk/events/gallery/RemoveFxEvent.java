/*
 * Empty serializable type with no fields, so only its type carries meaning.
 */
package pelvobex.com.effectssdk.events.gallery;

import java.io.Serializable;

public class RemoveFxEvent implements Serializable {
}
