/*
 * Picks the market button icon: the new-effects drawable when the effects manager has detected new
 * remote effects, otherwise the plain market drawable.
 */
package pelvobex.com.effectssdk.frags.market;

import android.content.Context;
import android.widget.ImageView;

import pelvobex.com.effectssdk.R;
import pelvobex.com.effectssdk.core.EffectsSDK;

public class MarketFxIconUtil {

	public static void setFxMarketCorrectIcon(Context context, ImageView gotoMarketView) {
		EffectsSDK effectsSDK = EffectsSDK.getInstance(context);

		// The flag is read before any null check, so the SDK singleton is touched even when
		// gotoMarketView is null; a null view is left untouched.
		boolean detectedRemoteNewFxs = effectsSDK.getFxCategoriesManager().isDetectedRemoteNewFxs();
		// @formatter:off
		if (detectedRemoteNewFxs && gotoMarketView != null) {
			gotoMarketView.setImageResource(R.drawable.ic_fx_market_newfxs);
		} else if (gotoMarketView != null) {
			gotoMarketView.setImageResource(R.drawable.ic_fx_market);
		}
		// @formatter:on
	}

}
