/*
 * Shows the effect-category market: a looping banner video above a list of categories fetched from
 * the server. onCreate gets the SDK's categories manager and logs the sync operations in progress.
 * onResume restarts the video and, when a connection is available, requests the remote categories,
 * showing a progress dialog until one of the callbacks dismisses it. A successful response is
 * sorted, regrouped by local install status and passed to drawView, which builds the adapter and
 * may scroll to a requested category. Between onStart and onStop the fragment listens on the bus
 * for finished sync operations and redraws the rows.
 */
package pelvobex.com.effectssdk.frags.market;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import pelvobex.com.effectssdk.R;
import pelvobex.com.effectssdk.core.EffectsSDK;
import pelvobex.com.effectssdk.core.categories.IFxCategoriesManager;
import pelvobex.com.effectssdk.core.categories.market.FxCategoryPermittedSyncOperation;
import pelvobex.com.effectssdk.core.categories.market.FxCategorySyncResult;
import pelvobex.com.effectssdk.events.market.FxCategorySyncOperationCompletedEvent;
import pelvobex.com.effectssdk.models.FxCategory;
import pelvobex.com.effectssdk.service.categories.GetFxCategoriesRequest;
import pelvobex.com.effectssdk.service.categories.GetFxCategoriesResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

public class FxCategoriesListMarketFragment extends PelvobexFragment {

    static Logger logger = LoggerFactory.getLogger(FxCategoriesListMarketFragment.class);

    public static final String TAG = "FxCategoriesListMarketFragment";
    private EffectsSDK effectsSDK;
    private IFxCategoriesManager fxCategoriesManager;
    private View rootView;
    private View videoMarketLayout;
    private ListView listView;
    /**
     * Categories in display order, replaced on each successful fetch; it is set only in onSuccess,
     * so it stays null until the first successful response.
     */
    private List<FxCategory> fxCategories;
    private FxCategoryArrayAdapter adapter;

    private VideoView videoview;

    /**
     * Banner playback offset in milliseconds: read from the arguments in onCreateView, saved by
     * onPause and restored by onResume, so the video continues where it stopped.
     */
    private int videoPlayPosition;

    /**
     * Keys for the fragment's arguments bundle.
     */
    public static class intentKeys {
        public static final String OPEN_LIST_AT_FX_CATEGORY_SERIALIZABLE_KEY = "OPEN_LIST_AT_FX_CATEGORY_SERIALIZABLE_KEY";
        public static final String VIDEO_PLAY_POSITION = "VIDEO_PLAY_POSITION";
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure during setup is logged and swallowed, so the fragment is still created even
        // if the SDK fields are left unset.
        try {
            this.effectsSDK = EffectsSDK.getInstance(getActivity());
            this.fxCategoriesManager = this.effectsSDK.getFxCategoriesManager();

            // log the sync operations currently in progress
            IFxCategoriesManager.IFxCategoryOperationsManager fxCategoryOperationsManager = this.fxCategoriesManager.getFxCategoryOperationsManager();
            Map<String, FxCategoryPermittedSyncOperation> underSyncOperations = fxCategoryOperationsManager.getUnderSyncOperations();
            // The TypeToken gives Gson the full generic map type, so the values are serialised as
            // FxCategoryPermittedSyncOperation.
            String json = new Gson().toJson(underSyncOperations, new TypeToken<Map<String, FxCategoryPermittedSyncOperation>>() {}.getType());
            logger.debug(StringTemplate.template("current underSyncOperations => %s").args(json).message());

            // Analytics has its own try block, so a tracking failure is logged under its own
            // message.
            try {
                AnalyticsTrackers.getInstance().trackScreenName("FX Market Home Page");
            } catch (Exception x) {
                logger.error("AnalyticsTrackers Error", x);
            }

        } catch (Exception e) {
            e.printStackTrace();
            logger.error("onCreate Error", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fxs_categories_market_list_layout, container, false);
        listView = (ListView) rootView.findViewById(R.id.fxCategoriesListView);
        videoMarketLayout = rootView.findViewById(R.id.video_market_layout);
        // Arguments are read here without a null check, so they must be supplied. getInt returns 0
        // when the key is absent, and the video then starts from the beginning.
        videoPlayPosition = getArguments().getInt(intentKeys.VIDEO_PLAY_POSITION);
        videoview = (VideoView) rootView.findViewById(R.id.market_video);
        // Builds an android.resource URI that points to the banner_category raw resource in this
        // app's package.
        Uri uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.banner_category);


        videoview.setVideoURI(uri);


        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is turned on once the player is prepared, so the banner repeats for as
                // long as the fragment is visible.
                mp.setLooping(true);
            }
        });


        // Custom back key handling when the intent asks for it
        if (getActivity().getIntent().getBooleanExtra("OUT_PARSE", false)) {
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            rootView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // A back key press (ACTION_DOWN) routes to MY_LUMYS_ROUTE and its release
                    // calls onBackPressed. Returning true consumes every key, not only back, while
                    // this listener is set.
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
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Seeks before starting, so playback resumes from the position saved in onPause.
        videoview.seekTo(videoPlayPosition);
        videoview.start();
        if (ConnectivityInfo.isConnectionAvailable(getActivity())) {
            PelvobexUser userLogged = PelvobexCore.getInstance(getActivity()).getAuthenticationManager().getUserLogged();
            GetFxCategoriesRequest request = new GetFxCategoriesRequest(userLogged);

            boolean detectRemoteAndLocalDelta = false;

            fxCategoriesManager.getAndSyncRemoteFxCategories(request, detectRemoteAndLocalDelta, new IFxCategoriesManager.OnGetRemoteFxCategoriesListener() {

                @Override
                public void onSuccess(GetFxCategoriesResponse response) {
                    //dismiss Progress
                    PelvobexCore.getProgressDialog(getActivity()).dismiss();

                    if (null != response) {
                        if (fxCategoriesManager.isDetectedRemoteNewFxs())
                            fxCategoriesManager.resetDetectedRemoteNewFxsFlag();
                        // success here
                        List<FxCategory> remoteFxCategories = response.getList();
                        FxCategoriesMarketComparator fxCategoriesMarketComparator = new FxCategoriesMarketComparator();
                        // Sorting happens before the bucket pass, and that pass keeps the sorted
                        // order inside each bucket.
                        Collections.sort(remoteFxCategories, fxCategoriesMarketComparator);
                        IFxCategoriesManager.IFxsCategoryLocalStatusDetector localStatusDetector = fxCategoriesManager.getFxsCategoryStatusDetector(effectsSDK.getLocalEffectsManager());
                        List<FxCategory> fxCategoriesUpdate = new ArrayList<FxCategory>();
                        List<FxCategory> fxCategoriesDown = new ArrayList<FxCategory>();
                        List<FxCategory> fxCategoriesOthers = new ArrayList<FxCategory>();
                        List<FxCategory> fxCategories = new ArrayList<FxCategory>();
                        // Example: sorted [A, B, C] where B has NO_FXS_INSTALLED, C has
                        // FXS_NOT_SYNC and A has another status gives [B, C, A]: uninstalled
                        // first, then out of sync, then the rest.
                        for (FxCategory fxCategory : remoteFxCategories) {
                            if (localStatusDetector.detectStatusForFxCategory(fxCategory).getStatus().equals(FxCategorySyncResult.FxCategorySyncStatus.NO_FXS_INSTALLED)) {
                                fxCategoriesDown.add(fxCategory);
                            } else if (localStatusDetector.detectStatusForFxCategory(fxCategory).getStatus().equals(FxCategorySyncResult.FxCategorySyncStatus.FXS_NOT_SYNC)) {
                                fxCategoriesUpdate.add(fxCategory);
                            } else {
                                fxCategoriesOthers.add(fxCategory);
                            }
                        }
                        fxCategories.addAll(fxCategoriesDown);
                        fxCategories.addAll(fxCategoriesUpdate);
                        fxCategories.addAll(fxCategoriesOthers);
                        // The outer instance is named explicitly because the local list above has
                        // the same name as the field.
                        FxCategoriesListMarketFragment.this.fxCategories = fxCategories;
                        drawView();
                    }
                }

                @Override
                public void onBadResponse(Response<GetFxCategoriesResponse> response) {
                    PelvobexCore.getProgressDialog(getActivity()).dismiss();
                    getGenericOnBadResponseReceived(getActivity()).onBadResponseReceived(response);
                }

                @Override
                public void onError(Throwable throwable) {
                    //dismiss Progress
                    PelvobexCore.getProgressDialog(getActivity()).dismiss();
                    getGenericExceptionListener(getActivity()).onExceptionOccurred(throwable);
                }

            });

            //show loader
            PelvobexCore.getProgressDialog(getActivity()).show();
        } else {
            // When offline nothing is fetched, so the list keeps whatever adapter it already had.
            showNoConnectionDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is saved before pausing so that onResume can seek back to it.
        videoPlayPosition = videoview.getCurrentPosition();
        videoview.pause();
    }

    /**
     * Builds a new adapter from fxCategories on each call, then scrolls to the category passed in
     * the arguments if there is one.
     */
    private void drawView() {
        FxCategory categoryToOpen = null;
        Bundle bundle = getArguments();
        if (null != bundle) {
            categoryToOpen = (FxCategory) bundle.getSerializable(intentKeys.OPEN_LIST_AT_FX_CATEGORY_SERIALIZABLE_KEY);
        }
        FxCategory[] fxCategoriesArray = fxCategories.toArray(new FxCategory[fxCategories.size()]);
        adapter = new FxCategoryArrayAdapter(getActivity(), this, fxCategoriesArray);
        listView.setAdapter(adapter);
        if (categoryToOpen != null) {
            // search from the end; falls back to the first item
            int selectedFxCategoryIndex = fxCategoriesArray.length - 1;
            // Example: with three items and the target at index 1, the loop checks index 2, then
            // matches at 1 and stops there. If nothing matches, the loop ends at 0, so the first
            // row is selected.
            for (; selectedFxCategoryIndex > 0; selectedFxCategoryIndex--) {
                if (fxCategoriesArray[selectedFxCategoryIndex].equals(categoryToOpen))
                    break;
            }
            listView.setSelection(selectedFxCategoryIndex);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister call in onStop, so sync events arrive only while the fragment
        // is started.
        this.pelvobexCore.registerOnBus(this);
    }

    @Override
    public void onStop() {
        this.pelvobexCore.unregisterOnBus(this);
        super.onStop();
    }

    public void onEvent(FxCategorySyncOperationCompletedEvent event) {
        logger.debug("FxCategorySyncOperationCompletedEvent");
        // isAdded ensures getActivity still refers to an attached activity before it is used
        // below.
        if (event != null && this.isAdded()) {

            FxCategoryPermittedSyncOperation syncOperation = event.getSyncOperation();
            if (syncOperation != null) {
                // The refresh is posted to the UI thread because list adapter changes must run
                // there. adapter stays null until drawView has run once.
                PelvobexCore.runOnUiThread(this.getActivity(), new Runnable() {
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

}
