/*
 * Empty Activity subclass with no members or overridden lifecycle methods.
 */
package pelvobex.com.effectssdk;

import android.app.Activity;

public class FxSdkTestActivity extends Activity {
}
