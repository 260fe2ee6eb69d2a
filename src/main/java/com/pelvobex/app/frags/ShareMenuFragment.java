/*
 * Shows a grid of apps the user can share a lumy with. On view creation it inflates the share
 * layout, takes the lumy from the fragment arguments, and builds an adapter from the core's
 * share-capable apps, that lumy and the logged-in user's screen name. Each grid cell then starts
 * its own share when tapped.
 */
package com.pelvobex.app.frags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.pelvobex.app.R;
import com.pelvobex.core.app.PelvobexFragment;
import com.pelvobex.core.models.LumyLocalCache;
import com.pelvobex.core.share.ShareIntentListAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareMenuFragment extends PelvobexFragment {
    public static final String TAG = "ShareMenuFragment";
    static Logger logger = LoggerFactory.getLogger(ShareMenuFragment.class);
    private View rootView;
    private LumyLocalCache lumyLocalCache;

    public ShareMenuFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        logger.debug("onCreateView");
        rootView = inflater.inflate(R.layout.fragment_share_menu, container, false);

        GridView shareGridView = (GridView) rootView.findViewById(R.id.shareGrid);
        // The lumy to share comes in the arguments under the key "lumy".
        lumyLocalCache = (LumyLocalCache) getArguments().get("lumy");

        // The adapter casts its context to Activity, so getActivity() is passed here. A logged-in
        // user must exist, since getScreenName() is chained straight onto getUserLogged().
        ShareIntentListAdapter shareIntentListAdapter = new ShareIntentListAdapter(getActivity(), pelvobexCore.getAppsForShare().toArray(), lumyLocalCache, pelvobexCore.getAuthenticationManager().getUserLogged().getScreenName());
        shareGridView.setAdapter(shareIntentListAdapter);
        return rootView;
    }


}
