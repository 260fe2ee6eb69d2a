/*
 * Shows a looping promotional video above a list of downloadable effect categories fetched from
 * the server. onCreate gets the SDK's category manager and logs the pending sync operations.
 * onCreateView inflates the layout, loads the bundled video and, after about a second on Wi-Fi,
 * may swap in a banner chosen by language. Each onResume restarts the video at the saved offset
 * and, if online, fetches the remote categories, groups them as not installed, not synced, then
 * synced, and hands them to drawView. Between onStart and onStop the fragment is registered on the
 * event bus, so completed sync events refresh the list rows.
 */
package pelvobex.com.effectssdk.frags;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.VideoView;

import com.ealib.net.utils.ConnectivityInfo;
import com.ealib.utils.strings.StringTemplate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.analytics.AnalyticsTrackers;
import com.pelvobex.core.app.PelvobexFragment;
import com.pelvobex.core.models.PelvobexUser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pelvobex.com.effectssdk.R;
import pelvobex.com.effectssdk.core.EffectsSDK;
import pelvobex.com.effectssdk.core.categories.IFxCategoriesManager;
import pelvobex.com.effectssdk.core.categories.market.FxCategoryPermittedSyncOperation;
import pelvobex.com.effectssdk.core.categories.market.FxCategorySyncResult;
import pelvobex.com.effectssdk.events.market.FxCategorySyncOperationCompletedEvent;
import pelvobex.com.effectssdk.frags.market.FxCategoriesMarketComparator;
import pelvobex.com.effectssdk.frags.market.FxMarketCategoryArrayAdapter;
import pelvobex.com.effectssdk.installed.ILocalEffectsManager;
import pelvobex.com.effectssdk.models.FxCategory;
import pelvobex.com.effectssdk.service.categories.GetFxCategoriesRequest;
import pelvobex.com.effectssdk.service.categories.GetFxCategoriesResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * Contenido con video + Lista de categorías para descargar.
 */
public class FxCategoriesListMarketFragment extends PelvobexFragment {

    public static final String TAG = "FxCategoriesListMarketFragment";
    static Logger logger = LoggerFactory.getLogger(FxCategoriesListMarketFragment.class);


    private EffectsSDK effectsSDK;
    private View rootView;
    private ListView listView;
    private FxMarketCategoryArrayAdapter adapter;
    private IFxCategoriesManager fxCategoriesManager;
    /**
     * Latest regrouped remote categories, assigned in the success callback just before drawView
     * reads them, so drawView only runs after a successful fetch.
     */
    private List<FxCategory> fxCategories;
    private View videoMarketLayout;
    private VideoView videoview;
    /**
     * Playback offset in milliseconds: seeded from the VIDEO_PLAY_POSITION argument, stored on
     * each onPause and sought to on each onResume so the banner continues where it stopped.
     */
    private int videoPlayPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure here is only logged, so effectsSDK and fxCategoriesManager can stay null
        // while later lifecycle methods rely on them being set.
        try {

            effectsSDK = EffectsSDK.getInstance(getActivity());
            fxCategoriesManager = effectsSDK.getFxCategoriesManager();

            IFxCategoriesManager.IFxCategoryOperationsManager fxCatOperationMan = fxCategoriesManager.getFxCategoryOperationsManager();
            Map<String, FxCategoryPermittedSyncOperation> underSyncOperations = fxCatOperationMan.getUnderSyncOperations();

            // Serialized only for the debug log below; the TypeToken gives Gson the generic map
            // type, so each value is written as a FxCategoryPermittedSyncOperation.
            String json = new Gson().toJson(underSyncOperations, new TypeToken<Map<String, FxCategoryPermittedSyncOperation>>() {
            }.getType());

            logger.debug(StringTemplate.template("current underSyncOperations => %s").args(json).message());
            AnalyticsTrackers.getInstance().trackScreenName("FxMarket");

        } catch (Exception e) {
            logger.error("onCreate Error", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fxs_categories_market_list_layout, container, false);
        listView = (ListView) rootView.findViewById(R.id.fxCategoriesListView);
        videoMarketLayout = rootView.findViewById(R.id.video_market_layout);
        // getArguments() is dereferenced without a null check, so the fragment must be created
        // with an arguments bundle; a missing key yields 0 and the video starts from the
        // beginning.
        videoPlayPosition = getArguments().getInt(intentKeys.VIDEO_PLAY_POSITION);

        videoview = (VideoView) rootView.findViewById(R.id.market_video);
        // Points at the bundled raw banner, which plays until the delayed Wi-Fi check below may
        // replace it.
        final Uri uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.banner_category);
        videoview.setVideoURI(uri);
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is a property of the MediaPlayer, so this listener applies it each time
                // a URI is prepared, including the one swapped in later.
                mp.setLooping(true);

            }
        });

        // Only when the hosting activity's intent carries the OUT_PARSE extra does the root view
        // take focus and intercept keys, so back presses are handled here.
        if (getActivity().getIntent().getBooleanExtra("OUT_PARSE", false)) {
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            rootView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // The key-down of back routes to MY_LUMYS_ROUTE and the key-up calls the
                    // activity's onBackPressed; true is returned for every key, so each key event
                    // is consumed by this listener.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            pelvobexCore.getRouter().routeTo("MY_LUMYS_ROUTE", new Bundle());
                        } else {
                            getActivity().onBackPressed();

                        }
                    }
                    return true;
                }
            });
        }

        // After about 1000 ms, and only on Wi-Fi, the video source is replaced by a remote banner
        // chosen by the device language.
        PelvobexCore.postDelayedOnUiThread(getActivity(), new Runnable() {
            @Override
            public void run() {
                if (ConnectivityInfo.isWifiConnectionAvailable(getActivity())) {
                    AnalyticsTrackers.getInstance().trackAction("FxMarket", "background_action", "Market banner", Locale.getDefault().getLanguage().toUpperCase());
                    try {
                        //verify if exists the banner with the correspondent language
                        Uri uri = Uri.parse(getString(R.string.banner_market) + "-" + Locale.getDefault().getLanguage().toUpperCase() + ".mp4");
                        boolean exists = new File(uri.toString()).exists();
                        if (!exists) {
                            uri = Uri.parse(getString(R.string.banner_market) + ".mp4");
                        }
                        videoview.setVideoURI(uri);
                    } catch (Exception e) {
                    }
                }
            }
        }, 1000);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the offset saved by onPause, or the argument value on the first resume, before
        // starting playback.
        videoview.seekTo(videoPlayPosition);
        videoview.start();

        //load remote categories
        if (ConnectivityInfo.isConnectionAvailable(getActivity())) {
            PelvobexUser signedUser = PelvobexCore.getInstance(getActivity()).getAuthenticationManager().getUserLogged();
            GetFxCategoriesRequest getFxCategoriesRequest = new GetFxCategoriesRequest(signedUser);
            fxCategoriesManager.getAndSyncRemoteFxCategories(getFxCategoriesRequest, false, new IFxCategoriesManager.OnGetRemoteFxCategoriesListener() {
                @Override
                public void onSuccess(GetFxCategoriesResponse resp) {

                    //first hide the progress dialog
                    PelvobexCore.getProgressDialog(getActivity()).dismiss();

                    if (resp != null) {

                        if (fxCategoriesManager.isDetectedRemoteNewFxs()) {
                            //pos mark to reset the flag
                            fxCategoriesManager.resetDetectedRemoteNewFxsFlag();
                        }

                        List<FxCategory> remoteFxCategories = resp.getList();

                        //sort the categories on remote
                        FxCategoriesMarketComparator comp = new FxCategoriesMarketComparator();
                        // Sorting first means each of the three groups below keeps the
                        // comparator's order, because the loop appends in sorted sequence.
                        Collections.sort(remoteFxCategories, comp);

                        //based on the sorted, lets basically pivot the cats based on the installed status
                        //pivot the result the final result list in 3 sublist 1. not installed, 2. not sync, 3. untouched
                        IFxCategoriesManager.IFxsCategoryLocalStatusDetector fxsCategoryLocalStatusDetector = fxCategoriesManager.getFxsCategoryStatusDetector(effectsSDK.getLocalEffectsManager());
                        ILocalEffectsManager localEffectsManager = effectsSDK.getLocalEffectsManager();

                        List<FxCategory> notSyncCategories = new ArrayList<>();
                        List<FxCategory> syncCategories = new ArrayList<>();
                        List<FxCategory> notInstalledCategories = new ArrayList<>();
                        List<FxCategory> resultFxCategories = new ArrayList<FxCategory>();
                        // Example: sorted [A synced, B NO_FXS_INSTALLED, C FXS_NOT_SYNC, D
                        // NO_FXS_INSTALLED] becomes [B, D, C, A]; any status other than the two
                        // tested goes into the last group.
                        for (FxCategory remoteCategory : remoteFxCategories) {
                            if (fxsCategoryLocalStatusDetector.detectStatusForFxCategory(remoteCategory).getStatus().equals(FxCategorySyncResult.FxCategorySyncStatus.NO_FXS_INSTALLED)) {
                                notInstalledCategories.add(remoteCategory);
                            } else if (fxsCategoryLocalStatusDetector.detectStatusForFxCategory(remoteCategory).getStatus().equals(FxCategorySyncResult.FxCategorySyncStatus.FXS_NOT_SYNC)) {
                                notSyncCategories.add(remoteCategory);
                            } else
                                syncCategories.add(remoteCategory);
                        }

                        //add and order
                        resultFxCategories.addAll(notInstalledCategories);
                        resultFxCategories.addAll(notSyncCategories);
                        resultFxCategories.addAll(syncCategories);


                        //clean the effectsCategories based on the local updated model...
                        fxCategoriesManager.cleanEffectsCategories(remoteFxCategories, localEffectsManager);

                        // Assigned before drawView because drawView builds its adapter from this
                        // field.
                        fxCategories = resultFxCategories;
                        drawView();
                    }

                }

                @Override
                public void onBadResponse(Response<GetFxCategoriesResponse> response) {
                    // Bad responses and exceptions go to the base fragment's generic handlers once
                    // the dialog is closed; the list is left unchanged.
                    PelvobexCore.getProgressDialog(getActivity()).dismiss();
                    getGenericOnBadResponseReceived(getActivity()).onBadResponseReceived(response);
                }

                @Override
                public void onError(Throwable e) {
                    PelvobexCore.getProgressDialog(getActivity()).dismiss();
                    getGenericExceptionListener(getActivity()).onExceptionOccurred(e);
                }
            });

            //and show the dialog
            PelvobexCore.getProgressDialog(getActivity()).show();

        } else {
            // Without any connection no request is made and the list keeps whatever adapter it
            // already had.
            showNoConnectionDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the offset before pausing so the next onResume can seek back to it.
        videoPlayPosition = videoview.getCurrentPosition();
        videoview.pause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration from onStart to onStop bounds when onEvent can be delivered.
        pelvobexCore.registerOnBus(this);
    }

    @Override
    public void onStop() {
        pelvobexCore.unregisterOnBus(this);
        super.onStop();
    }

    /**
     * Called through the event bus. isAdded skips delivery to a detached fragment, and the refresh
     * is posted to the UI thread because list adapters must be notified there. No data is
     * reloaded; existing rows are only re-rendered, and nothing happens before drawView has
     * created the adapter.
     */
    public void onEvent(FxCategorySyncOperationCompletedEvent event) {
        logger.debug("FxCategorySyncOperationCompletedEvent");
        if (event != null && isAdded()) {
            //And redraw the view that the sync fxcategory got completed.
            FxCategoryPermittedSyncOperation syncOperation = event.getSyncOperation();
            if (syncOperation != null) {
                PelvobexCore.runOnUiThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds a new adapter from fxCategories on each call, so a later successful fetch replaces
     * the whole list.
     */
    private void drawView() {

        FxCategory openAtCategory = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            openAtCategory = (FxCategory) arguments.getSerializable(intentKeys.OPEN_LIST_AT_FX_CATEGORY_SERIALIZABLE_KEY);
        }

        List<FxCategory> fxCategoriesToFilterList = this.fxCategories;
        final FxCategory[] fxCategoriesArray = fxCategoriesToFilterList.toArray(new FxCategory[fxCategoriesToFilterList.size()]);

        this.adapter = new FxMarketCategoryArrayAdapter<>(getActivity(), this, fxCategoriesArray);
        listView.setAdapter(adapter);

        if (openAtCategory != null) {
            //search openAtCategory iterating from the last item, falling back to the first one
            int lastIndex = 0;

            // Scans from the end down to index 1 and stops at the last match by equals; index 0 is
            // never compared, but lastIndex starts at 0, so a match there and no match both select
            // the first row. Example: with 5 items and the category at indices 1 and 3, row 3 is
            // selected.
            for (int i = fxCategoriesArray.length - 1; i > 0; i--) {
                if (fxCategoriesArray[i].equals(openAtCategory)) {
                    lastIndex = i;
                    break;
                }
            }
            listView.setSelection(lastIndex);
        }
    }

    /**
     * Keys read from this fragment's arguments bundle.
     */
    public static class intentKeys {

        public static final String VIDEO_PLAY_POSITION = "VIDEO_PLAY_POSITION";

        public static final String OPEN_LIST_AT_FX_CATEGORY_SERIALIZABLE_KEY = "OPEN_LIST_AT_FX_CATEGORY_SERIALIZABLE_KEY";
    }
}
