/*
 * Empty serializable type with no fields, so only its type carries meaning.
 */
package pelvobex.com.effectssdk.events;

import java.io.Serializable;

public class BundleEffectsInstalledEvent implements Serializable {
}
