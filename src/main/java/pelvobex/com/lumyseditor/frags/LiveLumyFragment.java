/*
 * Records the screen while the camera preview plays under animated effect overlays, then turns the
 * recording into a cropped, thumbnailed entry in the local lumys database. onCreateView builds and
 * wires the view. Bus events reach the onEvent methods, and InterfaceControlsHelper keeps the
 * first and second effect slots (effect, animation wrapper and selection) in step while adding or
 * removing overlay views on the edit desk layout. The record button runs recordVideo, which gets
 * capture consent, records through a MediaRecorder fed by a mirroring VirtualDisplay, and counts
 * seconds on a Handler up to 00:29. Stopping, by the button or at the limit, runs stopRecording
 * and then saveLiveLumy. saveLiveLumy crops the temp file with ffmpeg on one thread while another
 * thread drives a progress dialog until a shared volatile flag reports success or failure.
 */
package pelvobex.com.lumyseditor.frags;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ealib.db.DeviceDatabase;
import com.ealib.graphics.BitmapUtils;
import com.ealib.utils.DisplayUtils;
import com.ealib.utils.strings.StringTemplate;
import com.ealib.view.DisplayDinamicDimens;
import com.ealib.view.ViewUtils;
import com.pelvobex.core.CoreSettings;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.analytics.AnalyticsTrackers;
import com.pelvobex.core.app.PelvobexFragment;
import com.pelvobex.core.billing.BillingManager;
import com.pelvobex.core.ffmpeg.api.IFfmpegApi;
import com.pelvobex.core.ffmpeg.cmds.CropVideoH264Command;
import com.pelvobex.core.ffmpeg.cmds.VideoThumbCommand;
import com.pelvobex.core.lumys.LiveLumyHelper;
import com.pelvobex.core.lumys.PhotoLumyHelper;
import com.pelvobex.core.models.MyLumyLocalCache;
import com.pelvobex.core.permissions.PelvobexPermissions;
import com.pelvobex.core.routing.PelvobexRouter;
import com.pelvobex.core.service.PelvobexResponse;
import com.pelvobex.event.AudioPermissionEvent;
import com.pelvobex.theme.PelvobexCenterToast;
import com.pelvobex.theme.PelvobexDialogs;
import com.pelvobex.theme.MyCustomProgressDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import pelvobex.com.effectssdk.core.EffectsSDK;
import pelvobex.com.effectssdk.events.FxImageViewTouchedEvent;
import pelvobex.com.effectssdk.events.OpacitySetEvent;
import pelvobex.com.effectssdk.events.gallery.FxCategoryTapEvent;
import pelvobex.com.effectssdk.events.gallery.LocalEffectSelectedEvent;
import pelvobex.com.effectssdk.events.gallery.RemoveFxEvent;
import pelvobex.com.effectssdk.events.market.DetectedNewRemoteFxsEvent;
import pelvobex.com.effectssdk.frags.LocalCategoriesFxGalleryFragment;
import pelvobex.com.effectssdk.frags.market.MarketFxIconUtil;
import pelvobex.com.effectssdk.models.PelvobexEffect;
import pelvobex.com.effectssdk.views.fx.FxAnimationConfig;
import pelvobex.com.effectssdk.views.fx.FxImageView;
import pelvobex.com.effectssdk.views.fx.IFxAnimationViewWrapper;
import pelvobex.com.effectssdk.views.opacity.OpacityControlOnTouchListener;
import pelvobex.com.lumyseditor.R;
import pelvobex.com.lumyseditor.publish.LumyProbesAssetsManager;
import pelvobex.com.lumyseditor.view.CameraView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * MediaProjection and VirtualDisplay need API 21, and this annotation tells lint so; it does not
 * stop the code from running on older devices.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LiveLumyFragment extends PelvobexFragment {
    public static final String TAG = "LiveLumyFragment";
    static Logger logger = LoggerFactory.getLogger(LiveLumyFragment.class);
    //===================================================================================================================================================
    //-- private variables
    private InterfaceControlsHelper interfaceControlsHelper;

    //===================================================================================================================================================
    //-- real next gen view sdk related variables -- specially for the right management of FxAnimationViewWrapper instances and FxViews,
    private EffectsSDK effectsSDK;
    /**
     * Two effect slots. Each slot's effect and its wrapper are set together in setSelectedEffect
     * and cleared together by removeAllAboutFirstFx or removeAllAboutSecondFx. A non-null
     * firstActiveEffect is what lets recordVideo start capture.
     */
    private PelvobexEffect firstActiveEffect;
    private PelvobexEffect secondActiveEffect;
    private IFxAnimationViewWrapper firstFxAnimationViewWrapper;
    private IFxAnimationViewWrapper secondFxAnimationViewWrapper;

    /**
     * Slot that the next picked effect, category tap, removal and tag strategy apply to.
     * onCreateView sets it to FIRST, and only the touch handler can make it SECOND; while it is
     * null, picks, removals and tags fall back to doing nothing or to the bare id.
     */
    private SelectedFxNumber selectedFxNumber;
    /**
     * Display name of the last category tapped while each slot was selected. firstCategory becomes
     * the saved lumy's fx1 and the label of the FX Saved analytics action.
     */
    private String firstCategory;
    private String secondCategory;

    enum SelectedFxNumber {
        FIRST_FX_SELECTED,
        SECOND_FX_SELECTED
    }

    private LumyProbesAssetsManager publishLumysManager;

    private ViewGroup editorLocalFxGalleryContainer;
    private ViewGroup lumyEditDeskFrameLayout;
    private LinearLayout navigationGalleryContainer;
    private LinearLayout headerLayout;
    private CameraView streamCamera;
    private TextView recTime;
    private LinearLayout startRecLayout;
    private ImageView btnStartRec;
    private ImageView btnNoAudio;
    private ImageView btnFlash;
    private ImageView btnSwitchCamera;
    /**
     * Created in startRecording on the UI thread. It reposts recTimeRun each second, and
     * stopRecording removes the pending callback.
     */
    private Handler recTimeThread;
    private Runnable recTimeRun;

    private ImageView watermark;
    private TextView removeWatermark;

    /**
     * Flash state after the last tap, changed only by changeBtnFlashImage; switching cameras does
     * not reset it.
     */
    private boolean flash;
    /**
     * Set by the microphone permission check, the audio button and AudioPermissionEvent. It is
     * read only when prepareRecording builds a recorder, so a change during a recording affects
     * the next one.
     */
    private boolean recordAudio;
    /**
     * True from a successful MediaRecorder.start until stopRecording. While true the record button
     * saves instead of starting, and RemoveFxEvent leaves the first slot alone.
     */
    private boolean recording;

    /**
     * recTimeRun saves when the label equals this string exactly. The label is written as 00: plus
     * a two-digit second count, so the limit must keep that form.
     */
    private static final String LIVE_LUMY_MAX_LENGTH_STRING = "00:29";

    /**
     * Still used: drawView attaches the opacity touch listener to this view, and
     * setOpacityLevelOfControls resizes the bar view below.
     */
    @Deprecated
    private ViewGroup opacityLevelControlView;
    @Deprecated
    private ViewGroup opacityLevelBarUI_View;

    /**
     * Inflated only by an onCreateView pass made while both slots are empty; later passes return
     * the same instance.
     */
    private ViewGroup rootView;

    private ImageView gotoMarketImageView;

    /**
     * Capture chain. The projection comes from onActivityResult, the recorder writes to the live
     * lumy temp file, and the virtual display mirrors the screen onto the recorder's surface.
     * stopRecording releases all three and sets them to null.
     */
    private MediaProjection mMediaProjection;
    private MediaRecorder mMediaRecorder;
    private MediaProjectionManager mProjectionManager;
    private VirtualDisplay mVirtualDisplay;
    private SurfaceHolder sHolder;

    /**
     * Request code for the capture consent intent sent by recordVideo and matched in
     * onActivityResult.
     */
    private final int REQUEST_MEDIA_PROJECTION = 1000;
    /**
     * Makes prepareRecording build one recorder per recording; stopRecording clears it.
     */
    private boolean mediaRecorderActive;
    /**
     * Written by the ffmpeg callback thread and polled by the progress thread in saveLiveLumy,
     * hence volatile. The constructor sets it false, and saveLiveLumy resets lumyFailed but not
     * this flag.
     */
    private volatile boolean lumyCreated;
    /** Set by a failed crop or thumb step; ends the save's progress. */
    private volatile boolean lumyFailed;

    /**
     * Android recreates fragments through this public no-argument constructor, so it sets only the
     * two flags.
     */
    public LiveLumyFragment() {
        super();
        mediaRecorderActive = false;
        lumyCreated = false;
    }

    /**
     * Builds the config passed to every getFxAnimationViewWrapper call. The tag strategy reads
     * selectedFxNumber when a tag is asked for, not when the config is built, and adds the slot
     * number to the effect id so the same effect in both slots gets distinct tags. For effect id
     * 7, FIRST gives 7_1, SECOND gives 7_2 and a null selection gives 7. applySelectedEffectOnView
     * looks overlays up by this tag so that a view is not added twice.
     */
    private FxAnimationConfig useThisFxAnimationConfig() {
        //configuration for the FxAnimationViewWrapper STRATEGY to generate the tag for FxView(s)
        final FxImageView.FxViewTagStrategy fxViewTagStrategy = new FxImageView.FxViewTagStrategy() {
            @Override
            public Object getTag(PelvobexEffect targetEffect) {
                if (SelectedFxNumber.FIRST_FX_SELECTED.equals(selectedFxNumber)) {
                    return targetEffect.getEffectId() + "_" + "1";
                }
                else if (SelectedFxNumber.SECOND_FX_SELECTED.equals(selectedFxNumber)) {
                    return targetEffect.getEffectId() + "_" + "2";
                }

                return targetEffect.getEffectId() + "";
            }
        };

        FxAnimationConfig fxAnimationConfig = FxAnimationConfig.getDefault();
        fxAnimationConfig.setFxViewTagStrategy(fxViewTagStrategy);

        return fxAnimationConfig;
    }
    /**
     * Runs with the field initialisers, before onCreate, so the config exists before any effect
     * can be picked.
     */
    FxAnimationConfig fxAnimationConfig = useThisFxAnimationConfig();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        publishLumysManager = LumyProbesAssetsManager.getInstance(getActivity());

        // A failing lookup is only logged and leaves effectsSDK null.
        try {
            effectsSDK = EffectsSDK.getInstance(getActivity());
        } catch (Exception e) {
            logger.error("Error on EffectsSDK.getInstance", e);
        }

        AnalyticsTrackers.getInstance().trackScreenName("LiveLumy");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Same request code that recordVideo passes to startActivityForResult. startRecording is
        // posted 1000 ms later, only when that request gave a projection.
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            logger.debug("LiveLumyFragment", "Starting screen capture");
            // Any result with this code lands here, including a refused consent.
            // getMediaProjection returns null unless the result is RESULT_OK, and a null
            // projection skips the delayed start below.
            mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);

        //start recording once the screen capture consent has been given
       if (requestCode == REQUEST_MEDIA_PROJECTION && mMediaProjection != null) {
           PelvobexCore.postDelayedOnUiThread(getActivity(), new Runnable() {
               @Override
               public void run() {
                   startRecording();
               }
           }, 1000);
       }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The full build runs only while both slots are empty. If an effect is still held from an
        // earlier pass, the inflated tree, fields and listeners from that pass are kept, and only
        // the gallery route and the back-key focus are redone.
        if ((firstActiveEffect == null) && (secondActiveEffect == null)) {
            rootView = (ViewGroup) inflater.inflate(R.layout.live_lumy_layout, container, false);

            //ask audio permission
            if(PelvobexPermissions.checkPermission(getActivity(), PelvobexPermissions.MICROPHONE, 3)){
                recordAudio = true;
            }

            lumyEditDeskFrameLayout = (ViewGroup) rootView.findViewById(R.id.lumyEditDeskFrameLayout);

            headerLayout = (LinearLayout) rootView.findViewById(R.id.headerLayout);

            //streamCamera
            streamCamera = (CameraView) rootView.findViewById(R.id.streamCamera);

            recTime = (TextView) rootView.findViewById(R.id.recTime);

            startRecLayout = (LinearLayout) rootView.findViewById(R.id.startRecLayout);

            //btnFlash
            btnFlash = (ImageView) rootView.findViewById(R.id.btnFlash);

            btnFlash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //change background to turn on/off flash
                    changeBtnFlashImage();
                }
            });

            btnSwitchCamera = (ImageView) rootView.findViewById(R.id.btnSwitchCamera);

            //streamCamera
            btnSwitchCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A false result from switchCamera hides both camera buttons. On success the
                    // flash icon and enabled state follow whether the camera now active has a
                    // flash.
                    if (!streamCamera.switchCamera()) {
                        btnSwitchCamera.setVisibility(View.GONE);
                        btnFlash.setVisibility(View.GONE);
                    }
                    else {
                        //if front camera decide turn off flash
                        if (!streamCamera.hasFlash()) btnFlash.setImageResource(R.drawable.ic_no_flash);
                        else btnFlash.setImageResource(R.drawable.ic_flash);

                        btnFlash.setEnabled((streamCamera.hasFlash()));
                    }
                }
            });

            // The outer container is brought to the front when an effect is picked; drawView
            // resizes the inner one.
            editorLocalFxGalleryContainer = (ViewGroup) rootView.findViewById(R.id.editorEditLumyBottomAreaContainer);
            navigationGalleryContainer = (LinearLayout) rootView.findViewById(R.id.editorEditLumyBottomAreaInnerContainer);

            opacityLevelControlView = (ViewGroup) rootView.findViewById(R.id.opacityLevelControlView);
            opacityLevelBarUI_View = (ViewGroup) rootView.findViewById(R.id.opacityLevelBarUI_View);
            btnStartRec = (ImageView) rootView.findViewById(R.id.startRec);

            //start or stop rec
            btnStartRec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordVideo();
                }
            });

            removeWatermark = (TextView) rootView.findViewById(R.id.removeWatermark);

            gotoMarketImageView = (ImageView) rootView.findViewById(R.id.gotoMarketImageView);

            // The market icon is set here and refreshed when a DetectedNewRemoteFxsEvent arrives.
            MarketFxIconUtil.setFxMarketCorrectIcon(getActivity(), gotoMarketImageView);

            //press btnNoAudio to turn on/OFF audio
            btnNoAudio = (ImageView) rootView.findViewById(R.id.btnNoAudio);
            btnNoAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The icon shows the state just chosen. The choice takes effect only when
                    // prepareRecording builds the next recorder.
                    if (recordAudio) {
                        btnNoAudio.setImageResource(R.drawable.ic_no_audio);
                        recordAudio = false;
                    }
                    else {
                        btnNoAudio.setImageResource(R.drawable.ic_audio);
                        recordAudio = true;
                    }
                }
            });

            //watermark logo
            watermark = (ImageView) rootView.findViewById(R.id.watermark_logo);

            // fill the bottom-navigation/gallery layout with actual PelvobexEffects-Galleries
            Bundle args = new Bundle();
            // Routes the effect gallery with the live lumy flag set. The same route is repeated in
            // the else branch, so each onCreateView fills the gallery again.
            args.putBoolean(LocalCategoriesFxGalleryFragment.LIVE_LUMY_EFFECTS, true);
            PelvobexCore.getInstance(getActivity()).getRouter().routeTo("LocalCategoriesFxGalleryFragment", args);

            // Picks go to the first slot until a touch on the second slot's overlay changes this.
            selectedFxNumber = SelectedFxNumber.FIRST_FX_SELECTED;

            // Inner class, so it reads and writes this fragment's slot fields directly. It must
            // exist before onStart, which calls startAnimations on it.
            interfaceControlsHelper = new InterfaceControlsHelper();
            interfaceControlsHelper.registerOnBackButtonPressListener();

            //============================================================================================================================
            //buy remove watermark from live lumy
            removeWatermark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTrackers.getInstance().trackAction("LiveLumy", "ui_action", "button_press", "Buy remove Watermark");
                    AnalyticsTrackers.getInstance().trackOneSignal("Buy remove Watermark", "");

                    // On success the logged user is marked watermark free and saved through
                    // updateUser, and both watermark views are hidden. Bad responses and
                    // exceptions go to the handlers inherited from the base fragment.
                    pelvobexCore.getBillingManager().callStoreService(new BillingManager.OnSendPaymentResultListener() {
                        @Override
                        public void onSendPaymentSuccess(PelvobexResponse pelvobexResponse) {
                            AnalyticsTrackers.getInstance().trackAction("LiveLumy", "background_action", "Buy remove Watermark", "Remove watermark ok");

                            pelvobexCore.getAuthenticationManager().getUserLogged().setWatermarkFreeUser(true);
                            //update user
                            pelvobexCore.getAuthenticationManager().updateUser(pelvobexCore.getAuthenticationManager().getUserLogged());

                            removeWatermark.setVisibility(View.GONE);
                            watermark.setVisibility(View.GONE);
                        }

                        @Override
                        public void onBadResponseReceived(Response<PelvobexResponse> response) {
                            getGenericOnBadResponseReceived(getActivity()).onBadResponseReceived(response);
                        }

                        @Override
                        public void onExceptionOccurred(Throwable throwable) {
                            getGenericExceptionListener(getActivity()).onExceptionOccurred(throwable);
                        }
                    });
                }
            });
            //============================================================================================================================

            drawView();

            // Without a flash the icon shows no-flash and the button is disabled; with a flash the
            // layout's own icon stays.
            if (!streamCamera.hasFlash()) btnFlash.setImageResource(R.drawable.ic_no_flash);

            //if flash is present set status
            btnFlash.setEnabled(streamCamera.hasFlash());
        }
        else {
            // Reached when onCreateView runs again while a slot is filled; rootView and all wired
            // listeners from the first pass are reused.
            Bundle args = new Bundle();
            args.putBoolean(LocalCategoriesFxGalleryFragment.LIVE_LUMY_EFFECTS, true);
            PelvobexCore.getInstance(getActivity()).getRouter().routeTo("LocalCategoriesFxGalleryFragment", args);

            //the hardware back button should do something constructive now
            interfaceControlsHelper.registerOnBackButtonPressListener();
        }

        return rootView;
    }

    /**
     * flash holds the state after the tap. Turning on makes it true and passes FLASH_ON; turning
     * off passes FLASH_OFF. The icon set is always the opposite of the new state.
     */
    private void changeBtnFlashImage(){
        if(flash){
            streamCamera.setCameraFlash(CameraView.FLASH_OFF);
            btnFlash.setImageResource(R.drawable.ic_flash);
            flash = false;
        }else{
            streamCamera.setCameraFlash(CameraView.FLASH_ON);
            btnFlash.setImageResource(R.drawable.ic_no_flash);
            flash = true;
        }
    }

    /**
     * Lays out the record screen once sizes are known and wires the opacity and market controls.
     * The posted runnable gives the bottom gallery what is left of the screen height after a
     * square camera area and the header, centres the record row, and shows the watermark for users
     * who have not bought its removal.
     */
    private void drawView(){
        PelvobexCore.postDelayedOnUiThread(getActivity(), new Runnable() {
            @Override
            public void run() {
                /**
                 * set navigationGalleryCointainer height
                 */
                int height = com.ealib.utils.DisplayUtils.getDisplayPxHeight(getActivity());

                //get streamCamera width
                int cameraWidth = ViewUtils.getWidth(streamCamera);

                //get headerLayout height
                int headerHeight = ViewUtils.getHeight(headerLayout);

                // Worked example: a 1920 px tall screen, a camera 1080 px wide and a 200 px header
                // give the gallery 1920 - 1080 - 200 = 640 px.
                int navigationGalleryHeight = height - cameraWidth - headerHeight;

                DisplayDinamicDimens.adapter(getActivity()).onView(navigationGalleryContainer)
                        .height(navigationGalleryHeight);

                //find layout width
                int layoutRec = ViewUtils.getWidth(startRecLayout);
                int startRec = ViewUtils.getWidth(btnStartRec);
                int noAudioBtn = ViewUtils.getWidth(btnNoAudio);
                int marketBtn = ViewUtils.getWidth(gotoMarketImageView);
                int total = startRec + noAudioBtn + marketBtn;

                // Half the row width minus half the buttons' combined width, with integer
                // division. A 1080 px row and buttons of 200, 150 and 150 px give a total of 500
                // and a padding of 540 - 250 = 290, which is applied as left padding on the audio
                // button.
                int padding = layoutRec /2 - total /2;

                btnNoAudio.setPadding(padding, 0, 0, 0);

                // The watermark is shown only for users who are not watermark free, sized to a
                // cameraWidth square so that it covers the camera area, and the buy button is
                // shown with it.
                if (!pelvobexCore.getAuthenticationManager().getUserLogged().isWatermarkFreeUser()) {
                    watermark.setVisibility(View.VISIBLE);
                    DisplayDinamicDimens.adapter(getActivity()).onView(watermark).height(cameraWidth).width(cameraWidth);

                    removeWatermark.setVisibility(View.VISIBLE);
                }
            }
        }, 2);

        // The opacity touch listener is given both the control view and the bar view it resizes.
        opacityLevelControlView.setOnTouchListener(new OpacityControlOnTouchListener(getActivity(), opacityLevelControlView, opacityLevelBarUI_View));

        //market click
        gotoMarketImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsTrackers.getInstance().trackAction("LiveLumy", "ui_action", "button_press", "FxMarket");

                AnalyticsTrackers.getInstance().trackOneSignal("FxMarket", "");

                PelvobexCore.getInstance(getActivity()).getRouter().routeTo(
                        "FxCategoriesListMarketFragment", new Bundle());
            }
        });
    }

    /**
     * Puts the picked effect into the slot named by selectedFxNumber, replacing any effect already
     * there. The gallery container then goes to the top of its parent's drawing order so that
     * newly added overlays do not cover it.
     */
    public void onEvent(LocalEffectSelectedEvent localEffectSelectedEvent) {
        PelvobexEffect selectedFx = localEffectSelectedEvent.getSelectedFx();
        interfaceControlsHelper.setSelectedEffect(selectedFx);
        interfaceControlsHelper.drawSecondFxControls();

        //put the editorLocalFxGalleryContainer (bottomNavigationArea) to the front
        editorLocalFxGalleryContainer.bringToFront();
    }

    /**
     * Stores the tapped category name for whichever slot is selected; with no selection the tap is
     * ignored. A later tap overwrites the earlier one.
     */
    public void onEvent(FxCategoryTapEvent event){
        if(event != null){
            if(SelectedFxNumber.FIRST_FX_SELECTED.equals(selectedFxNumber)){
                firstCategory = event.getFxCategory().getDisplayName();
            }else if(SelectedFxNumber.SECOND_FX_SELECTED.equals(selectedFxNumber)){
                secondCategory = event.getFxCategory().getDisplayName();
            }
        }
    }

    /**
     * Refreshes the market icon when new remote effects are reported.
     */
    public void onEvent(DetectedNewRemoteFxsEvent detectedNewRemoteFxsEvent) {
        if (detectedNewRemoteFxsEvent != null) {
            logger.debug("Received event DetectedNewRemoteFxsEvent");
            MarketFxIconUtil.setFxMarketCorrectIcon(getActivity(), gotoMarketImageView);
        }
    }

    /**
     * Clears the highlight on both overlays, then selects whichever slot holds the touched effect
     * and moves the opacity bar to its alpha. An effect matching neither slot leaves both
     * unhighlighted and selectedFxNumber unchanged. If both slots hold equal effects, the second
     * check runs last and SECOND wins.
     */
    public void onEvent(FxImageViewTouchedEvent fxImageViewTouchedEvent) {
        if (fxImageViewTouchedEvent != null) {
            PelvobexEffect pelvobexEffect = fxImageViewTouchedEvent.getPelvobexEffect();

            if (pelvobexEffect != null) {
                //first deselect any previously selected FxImageView(s)
                interfaceControlsHelper.tryDeselectFxImageView(firstFxAnimationViewWrapper);
                interfaceControlsHelper.tryDeselectFxImageView(secondFxAnimationViewWrapper);
                //then proceed to the selection of the FxImageView in question

                if (pelvobexEffect.equals(firstActiveEffect)) {
                    selectedFxNumber = SelectedFxNumber.FIRST_FX_SELECTED;

                    if (firstFxAnimationViewWrapper != null && firstFxAnimationViewWrapper.getView() != null)
                        firstFxAnimationViewWrapper.getView().setSelected(true);

                    interfaceControlsHelper.setOpacityLevelOfControls(firstFxAnimationViewWrapper);
                }
                if (pelvobexEffect.equals(secondActiveEffect)) {
                    selectedFxNumber = SelectedFxNumber.SECOND_FX_SELECTED;

                    if (secondFxAnimationViewWrapper != null && secondFxAnimationViewWrapper.getView() != null)
                        secondFxAnimationViewWrapper.getView().setSelected(true);

                    interfaceControlsHelper.setOpacityLevelOfControls(secondFxAnimationViewWrapper);
                }
            }
        }
    }

    /**
     * Overrides the audio button's choice; the next prepareRecording reads it.
     */
    public void onEvent(AudioPermissionEvent audioPermissionEvent){
        recordAudio = audioPermissionEvent.isAudioPermission();
    }

    /**
     * Removes at most one overlay per event, and nothing before onCreateView has set a selection.
     * A filled second slot is removed first whatever is selected, and that resets the selection to
     * FIRST. Otherwise the first slot is removed only while FIRST is selected and no recording
     * runs, so with only a first effect during a recording the event changes nothing.
     */
    public void onEvent(RemoveFxEvent removeFxEvent) {
        if( selectedFxNumber != null ){
            if (secondActiveEffect != null) {
                secondFxAnimationViewWrapper.stopAnimation();
                interfaceControlsHelper.removeAllAboutSecondFx();
                selectedFxNumber = SelectedFxNumber.FIRST_FX_SELECTED;
            }
            else if (SelectedFxNumber.FIRST_FX_SELECTED.equals(selectedFxNumber) && firstActiveEffect != null) {
                if(!recording) {
                    firstFxAnimationViewWrapper.stopAnimation();
                    interfaceControlsHelper.removeAllAboutFirstFx();

                }
            }
            else if (SelectedFxNumber.SECOND_FX_SELECTED.equals(selectedFxNumber) && secondActiveEffect != null) {
                secondFxAnimationViewWrapper.stopAnimation();
                interfaceControlsHelper.removeAllAboutSecondFx();
                selectedFxNumber = SelectedFxNumber.FIRST_FX_SELECTED;
            }

            interfaceControlsHelper.drawSecondFxControls();
        }

    }

    /**
     * Applies the alpha to the selected slot's overlay view. It does nothing when no slot is
     * selected or when the wrapper or its view is null.
     */
    @Deprecated
    public void onEvent(OpacitySetEvent opacitySetEvent) {
        float alphaLevel = opacitySetEvent.getAlphaLevel();

        //first: check for the possession of a currently selected IFxAnimationViewWrapper
        IFxAnimationViewWrapper fxAnimationViewWrapper = interfaceControlsHelper.findSelectedFxViewWrapper();
        if (fxAnimationViewWrapper != null) {
            //then:  proceed and apply the opacity-level-change onto the view contained in the selected IFxAnimationViewWrapper..
            if (fxAnimationViewWrapper.getView() != null) {
                fxAnimationViewWrapper.getView().setAlpha(alphaLevel);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Registers this fragment on the core bus so the onEvent methods receive events until onStop
     * unregisters it. mProjectionManager is set here, so recordVideo and onActivityResult rely on
     * onStart having run first.
     */
    @Override
    public void onStart() {
        super.onStart();
        pelvobexCore.registerOnBus(this);

        interfaceControlsHelper.startAnimations();

        mProjectionManager = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    /**
     * Leaving the screen mid-recording stops and releases capture but does not call prepareSave.
     * The temp file is therefore kept, and no lumy is created.
     */
    @Override
    public void onStop() {
        pelvobexCore.unregisterOnBus(this);
        super.onStop();

        interfaceControlsHelper.stopAnimations();

        stopRecording();
    }

    /**
     * MediaRecorder setters must follow the order sources, output format, encoders, size, output
     * file, then prepare. With recordAudio false both the audio source and the audio encoder are
     * skipped, so the file has no audio track. If prepare fails, mediaRecorderActive stays false
     * and getSurface in getVirtualDisplay throws, which startRecording catches.
     */
    private void prepareRecording() {
        if (!mediaRecorderActive) {
            mMediaRecorder = new MediaRecorder();
            if (recordAudio) mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (recordAudio) mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // 3,000,000 bits per second at 25 frames per second, sized to the display width and
            // height from DisplayUtils.
            mMediaRecorder.setVideoEncodingBitRate(3000000);
            mMediaRecorder.setVideoFrameRate(25);

            int width = com.ealib.utils.DisplayUtils.getDisplayPxWidth(getActivity());
            int height = com.ealib.utils.DisplayUtils.getDisplayPxHeight(getActivity());

            mMediaRecorder.setVideoSize(width, height);
            mMediaRecorder.setOutputFile(pelvobexCore.getLiveLumyTempFile().getAbsolutePath());
            try {
                mMediaRecorder.prepare();
                mediaRecorderActive = true;
            } catch (Exception e) {
                logger.error(TAG, "prepareRecording error: " + e.getMessage());
            }
        }
    }

    /**
     * One button with three outcomes. Without a first effect it shows a toast. During a recording
     * it stops and saves. Otherwise it starts capture, first sending the consent intent when no
     * projection is held, in which case onActivityResult starts the recording.
     */
    private void recordVideo() {
        if (firstActiveEffect != null) {
            try {
                if (recording) {
                     prepareSave();
                }else if (mMediaProjection == null) {
                    startActivityForResult(
                            mProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
                } else {
                    startRecording();
                }
            } catch (Exception e) {
                logger.error(TAG, "Error: " + e.getMessage());
            }
        }else{
            String message = getResources().getString(R.string.editor_no_fx_applied_message);
            PelvobexCenterToast.Show(getActivity(), message);
        }
    }

    /**
     * Mirrors the default display onto the recorder's input surface at the real screen size from
     * getRealSize and the current density. getSurface needs a prepared recorder, so
     * prepareRecording must have succeeded before this call.
     */
    private VirtualDisplay getVirtualDisplay() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenDensity = metrics.densityDpi;

        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getRealSize(size);

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        return mMediaProjection.createVirtualDisplay(this.getClass().getSimpleName(), size.x, size.y, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mMediaRecorder.getSurface(), null, null);
    }

    /**
     * Starts two threads that share state through the volatile flags: createVideo crops the temp
     * recording and builds the thumbnail and database row, while saveVideo drives the progress
     * dialog and routes on when createVideo is done. The video file name, its thumbnail name and
     * the share id all come from one currentDate, so they match.
     */
    private void saveLiveLumy() {
        // The wrapper is non-null here because recording needs a first effect and RemoveFxEvent
        // leaves the first slot alone while recording, which stays true until prepareSave's
        // stopRecording just before this call.
        firstFxAnimationViewWrapper.stopAnimation();

        final Date currentDate = new Date();

        final File localLiveLumy = LiveLumyHelper.getInstance().getLocalFile(getActivity(), currentDate);
        final MyCustomProgressDialog myCustomProgressDialog = new MyCustomProgressDialog(getActivity(),
                R.style.pelvobex_progress_dialog);
        final File thumbLiveLumy = LiveLumyHelper.getInstance().getThumbFile(getActivity(),localLiveLumy);
        final MyLumyLocalCache lumy = new MyLumyLocalCache();
        lumyFailed = false;

        // Not cancelable, so the dialog stays until the progress thread dismisses it on success or
        // failure.
        myCustomProgressDialog.setCancelable(false);

        myCustomProgressDialog.setProgress(0);
        myCustomProgressDialog.setMax(100);

        PelvobexCore.postDelayedOnUiThread(getActivity(), new Runnable() {
            public void run() {
                myCustomProgressDialog.show();
            }
        }, 1);

        // Progress thread. It adds 1% per second until createVideo sets lumyCreated, then fills
        // the rest within about half a second and routes to the my lumys screen. The first loop
        // ends when lumyCreated becomes true, after the database insert at the end of the
        // thumbnail callback, or when a failed step sets lumyFailed; then the progress goes.
        final Runnable saveVideo = new Runnable() {
            @Override
            public void run() {

                // - keep increasing the progress while the live lumy is not created yet
                // - when it is ready (asynchronously), update progress to 100%
                //   and go to the my lumys screen

                try {
                    while (!lumyCreated && !lumyFailed) {
                        onNormalProgressUpdate();
                    }
                    if (lumyFailed) {
                        PelvobexCore.postDelayedOnUiThread(getActivity(), new Runnable() {
                            public void run() {
                                myCustomProgressDialog.dismiss();
                            }
                        }, 1);
                        return;
                    }

                    // Fills what is left with sleeps of 500 / remains ms. From 37%, remains is 63
                    // and the first sleep is 500 / 63 = 7 ms, rising to 500 ms for the last step,
                    // so the sleeps add up to more than two seconds.
                    while (myCustomProgressDialog.getProgress() < myCustomProgressDialog.getMax()) {
                        completeGraduallyProgressUpdate();
                    }

                    // Clears the router history, then routes with a bundle that marks the entry as
                    // live and carries the row createVideo filled; the row is complete because
                    // lumyCreated was seen true.
                    PelvobexRouter router = pelvobexCore.getRouter();
                    router.clearHistory();
                    final Bundle bundle = new Bundle();
                    bundle.putBoolean("LIVE_LUMY",true);
                    bundle.putSerializable("JUST_PUBLISHED_AWAIT_FOR_LUMY_SERIALIZABLE", lumy);

                    PelvobexCore.postDelayedOnUiThread(getActivity(), new Runnable() {
                        public void run() {
                            myCustomProgressDialog.dismiss();
                            PelvobexCore.getInstance(getActivity()).getRouter().routeTo("MY_LUMYS_ROUTE", bundle);
                        }
                    }, 1);
                }
                catch (InterruptedException e) {}
            }

            // remains is read again on every call. The increment is posted to the UI thread, so
            // getProgress here can lag one step behind.
            private void completeGraduallyProgressUpdate() throws InterruptedException {
                int remains = (myCustomProgressDialog.getMax() - myCustomProgressDialog.getProgress());
                long completeInMilliSeconds = 500L;
                if (remains != 0) {
                    long intervalUpdate = completeInMilliSeconds / remains;

                    Thread.sleep(intervalUpdate);
                    PelvobexDialogs.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            myCustomProgressDialog.incrementProgressBy(1);
                        }
                    });
                }
            }

            // One step per second while waiting. The increment is posted to the UI thread, which
            // owns the dialog.
            private void onNormalProgressUpdate() throws InterruptedException {
                Thread.sleep(1000);
                PelvobexDialogs.runOnUiThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        myCustomProgressDialog.incrementProgressBy(1);
                    }
                });
            }
        };

        //create the lumy in background
        Runnable createVideo = new Runnable() {
            @Override
            public void run() {
                //create video from temp file
                PelvobexCore.getInstance(getActivity()).getLumysCacheDirFile();

                // Uses the screen width for both size arguments, a shift of 0 and the header
                // height. drawView lays the camera out as a square of that width below the header.
                int width = DisplayUtils.getDisplayPxWidth(getActivity());
                int shift = 0;
                int height = ViewUtils.getHeight(headerLayout);

                // The composed thumbnail PNG is written to this file.
                final File thumbLive = PhotoLumyHelper.getInstance().getThumbFile(getActivity(), localLiveLumy);
                CropVideoH264Command cropVideoCommand = new CropVideoH264Command(pelvobexCore.getLiveLumyTempFile(), localLiveLumy, width, width, shift, height);
                cropVideoCommand.setWorkingDir(pelvobexCore.getMyLumysThumbsCacheDirFile());

                logger.debug(StringTemplate.template("begin live-lumy videoCropping (ffmpeg) >> %s").args(cropVideoCommand).message());
                // The crop and thumbnail commands run one after the other: the second starts only
                // from the first's onSuccess. A failure in either one sets lumyFailed.
                PelvobexCore.getInstance(getActivity()).getFfmpegApi().runCommand(getActivity(), cropVideoCommand, new IFfmpegApi.FfmpegCommandHandler() {
                    @Override
                    public void onProgress(String message) {

                    }

                    @Override
                    public void onSuccess(String message) {
                        // The frame grab is asked for at 250 x 250 px, the same size as the
                        // overlay drawn on it.
                        int perfectSizeThumb = 250;
                        VideoThumbCommand videoThumbCommand = new VideoThumbCommand(localLiveLumy, thumbLive, perfectSizeThumb, perfectSizeThumb);

                        logger.debug(StringTemplate.template("begin live-lumy thumbGeneration (ffmpeg) >> %s").args(videoThumbCommand).message());
                        PelvobexCore.getInstance(getActivity()).getFfmpegApi().runCommand(getActivity(), videoThumbCommand, new IFfmpegApi.FfmpegCommandHandler() {
                            @Override
                            public void onProgress(String message) {
                            }

                            @Override
                            public void onSuccess(String message) {


                                //Bitmap
                                int perfectSizeThumb = 250;
                                // Builds a 250 px square: the ffmpeg frame is drawn first at its
                                // own size, then the live_thumb drawable, scaled to 250 px, is
                                // drawn on top, so the drawable's opaque parts cover the frame.
                                Bitmap liveThumbBit = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.live_thumb);
                                Bitmap correctSizedBitmap = Bitmap.createScaledBitmap(liveThumbBit, perfectSizeThumb, perfectSizeThumb, false);

                                //create a bitmap with same size of static bitmap
                                Bitmap bitmap = Bitmap.createBitmap(perfectSizeThumb, perfectSizeThumb, Bitmap.Config.ARGB_8888);
                                //Get thumb generated from ffmpeg
                                Bitmap bitmapLiveThumb = BitmapFactory.decodeFile(thumbLive.getAbsolutePath());

                                Canvas c = new Canvas(bitmap);
                                // An identity Matrix draws the frame unscaled at the top left
                                // corner.
                                c.drawBitmap(bitmapLiveThumb, new Matrix(), null);
                                c.drawBitmap(correctSizedBitmap, 0, 0, null);

                                try {
                                    // PNG is lossless, so the quality value 100 has no effect. The
                                    // temp video is deleted only after the thumbnail is written.
                                    // On an IOException it is kept and the save fails.
                                    BitmapUtils.saveBitmap(thumbLive, bitmap, Bitmap.CompressFormat.PNG, 100);

                                    // delete the temp video file
                                    pelvobexCore.getLiveLumyTempFile().delete();

                                    logger.debug(StringTemplate.template("live-lumy generation success >> %s").args(localLiveLumy.getAbsolutePath()).message());

                                    //updating live lumy data
                                    lumy.setWasSyncOnLogin(false);

                                    lumy.setThumbImageUrl(thumbLiveLumy.getAbsolutePath());
                                    lumy.setFx1(firstCategory);
                                    // The share id uses the same currentDate as the file names,
                                    // while shareDate is the time of this callback.
                                    String shareId = LiveLumyHelper.getInstance().giveNewShareId(currentDate);

                                    lumy.setShareId(shareId);

                                    lumy.setShareDate((new Date()).getTime());

                                    lumy.setLiveLumy(true);

                                    lumy.setVideoUrl(localLiveLumy.getAbsolutePath());

                                    //insert live lumy into my lumys database
                                    pelvobexCore.getMyLumysDatabase().insert(lumy);

                                    lumyCreated = true;

                                } catch (IOException e) {
                                    // An IOException from the thumbnail write takes the same path
                                    // as an ffmpeg failure and ends the progress.
                                    onError(null, e);
                                }
                            }

                            @Override
                            public void onError(String message, Exception exception) {
                                logger.error(TAG, "Error on extractThumb async", exception);
                                // Makes the progress thread dismiss the dialog and return without
                                // routing; the error also goes to the inherited exception
                                // listener.
                                lumyFailed = true;
                                getGenericExceptionListener(getActivity()).onExceptionOccurred(exception);
                            }

                            @Override
                            public void onStart(String message) {

                            }
                        });
                    }

                    @Override
                    public void onError(String message, Exception exception) {
                        logger.error(TAG, "Error on createVideo async", exception);
                        lumyFailed = true;
                        getGenericExceptionListener(getActivity()).onExceptionOccurred(exception);
                    }

                    @Override
                    public void onStart(String message) {

                    }
                });
            }
        };

        // createVideo and saveVideo run on separate threads. They share only lumyCreated, lumyFailed
        // and lumy, and lumy goes into the bundle only after lumyCreated is seen true.
        new Thread(createVideo).start();
        new Thread(saveVideo).start();
    }

    /**
     * Every step from prepareRecording to start is in one try, so a failure at any step goes to
     * the generic exception handler before recording is set and before any view changes.
     */
    private void startRecording() {
        AnalyticsTrackers.getInstance().trackAction("LiveLumy", "ui_action", "button_press", "Rec video");
        AnalyticsTrackers.getInstance().trackOneSignal("Rec video", "");
        // firstCategory is the analytics label, so it is null when no category tap arrived for the
        // first slot.
        AnalyticsTrackers.getInstance().trackAction("LiveLumy", "background_action", "FX Saved", firstCategory);
        try {
            prepareRecording();
            mVirtualDisplay = getVirtualDisplay();
            mMediaRecorder.start();

            recording = true;

            //remove gallery and no audio button when recording starts
            gotoMarketImageView.setVisibility(View.GONE);
            btnNoAudio.setVisibility(View.GONE);
            btnStartRec.setImageResource(R.drawable.ic_rec_70_grey);

            // The button starts disabled and greyed. recTimeRun re-enables it when the count after
            // increment first exceeds 2, on the third tick, about 3 s after start.
            btnStartRec.setEnabled(false);

            removeWatermark.setVisibility(View.GONE);

            //hide flash and camera
            btnSwitchCamera.setVisibility(View.GONE);
            btnFlash.setVisibility(View.GONE);

            recTime.setText("00:00");
            recTime.setVisibility(View.VISIBLE);

            // A Handler made with no arguments binds to the calling thread's looper, the UI thread
            // here, so recTimeRun runs there and may update views.
            recTimeThread = new Handler();

            recTimeRun = new Runnable() {
                @Override
                public void run() {
                    String time = recTime.getText().toString();

                    // Only the part after the colon is parsed. From 00:00 the label reaches 00:29
                    // after 29 ticks, about 29 s, and the next tick calls prepareSave instead of
                    // posting again.
                    if(!time.equalsIgnoreCase(LIVE_LUMY_MAX_LENGTH_STRING)){
                        int sec = Integer.parseInt(time.substring(time.indexOf(":") + 1));

                        sec++;
                        if (sec > 2) {
                            // enable rec btn after 2s
                            if (!btnStartRec.isEnabled()) {
                                btnStartRec.setEnabled(true);
                                btnStartRec.setImageResource(R.drawable.ic_rec_70);
                            }
                        }

                        // Pads to two digits, so 5 gives 00:05 and 12 gives 00:12, matching the
                        // form of LIVE_LUMY_MAX_LENGTH_STRING.
                        recTime.setText("00:" + (sec < 10 ? "0" + sec : sec));
                        recTimeThread.postDelayed(this, 1000);
                    }else {
                        prepareSave();
                    }
                }
            };

            recTimeThread.postDelayed(recTimeRun, 1000);

            // Centres the timer and the record button after the visibility changes. The timer uses
            // a third of its width rather than half: a 1080 px header and a 150 px label give 540
            // - 50 = 490.
            PelvobexCore.postDelayedOnUiThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    int width = ViewUtils.getWidth(headerLayout);
                    int recTimeWidth = ViewUtils.getWidth(recTime);
                    int padding = (width / 2) - (recTimeWidth / 3);
                    recTime.setPadding(padding, 0, 0, 0);

                    int layoutRec = ViewUtils.getWidth(startRecLayout);
                    int startRecWidth = ViewUtils.getWidth(btnStartRec);

                    padding = (layoutRec / 2) - (startRecWidth / 2);
                    btnStartRec.setPadding(padding, 0, 0, 0);
                }
            }, 2);

        } catch (Exception e) {
            logger.error("Error start recording", e);
            getGenericExceptionListener(getActivity()).onExceptionOccurred(e);
        }
    }

    /**
     * Each resource is checked for null, so calling this with nothing started only clears the
     * flags. The projection is stopped as well, so the next recording asks for capture consent
     * again. A recorder whose stop fails is released all the same.
     */
    private void stopRecording() {
        try {
            // Cancels the pending tick so the timer stops counting and cannot call prepareSave
            // again after recording has ended.
            if (recTimeThread != null) recTimeThread.removeCallbacks(recTimeRun);
            if (mMediaRecorder != null) {
                // stop, reset and release must run in this order. stop() throws if the recorder
                // was never started or recorded no valid data; the rest runs then too.
                try {
                    mMediaRecorder.stop();
                } catch (RuntimeException e) {
                    logger.error("Error stop recorder", e);
                }
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
                mVirtualDisplay = null;
            }
            if (mMediaProjection != null) {
                mMediaProjection.stop();
                mMediaProjection = null;
            }

            // Clearing both flags lets the next recordVideo start a new recorder.
            recording = false;

            mediaRecorderActive = false;
        } catch (Exception e) {
            logger.error(TAG, "Error stop recording: " + e.getMessage());
        }
    }

    /**
     * Stop must come first: MediaRecorder finalises the MP4 temp file on stop, and the crop in
     * saveLiveLumy reads that file.
     */
    private void prepareSave(){
        stopRecording();
        saveLiveLumy();
    }

    //==============================================================================================================================================
    //==--                                         INTERFACE CONTROLS HELPER

    class InterfaceControlsHelper {
        /**
         * Marks the tap-on-fx tutorial as shown in the cached settings and writes them back. It
         * runs on every pick made while the first slot is empty, and a failed write is only
         * logged.
         */
        private void onFirstTimeUserTapOnFx(DeviceDatabase<CoreSettings> settingsDeviceDatabase, CoreSettings cache) {
            try {
                cache.setEditLumyTapOnFxTutorialShown(true);
                settingsDeviceDatabase.write(cache);
            } catch (Exception e) {
                logger.error("Error on save CoreSettings cache settingsDeviceDatabase", e);
            }
        }

        /**
         * Passes the overlay view's current alpha to the opacity bar's dinamicWidth, and 1.0f when
         * there is no wrapper. A wrapper without a view leaves the bar unchanged.
         */
        private void setOpacityLevelOfControls(IFxAnimationViewWrapper fxAnimationViewWrapper) {
            float alphaLevel = 1.0f;
            if (fxAnimationViewWrapper != null) {
                View view = fxAnimationViewWrapper.getView();
                if (view != null) {
                    alphaLevel = view.getAlpha();

                    DisplayDinamicDimens.adapter(getActivity()).onView(opacityLevelBarUI_View).dinamicWidth(alphaLevel);
                }
            } else {

                //default case - just set the opacity-bar to 100%
                DisplayDinamicDimens.adapter(getActivity()).onView(opacityLevelBarUI_View).dinamicWidth(1.0f);
            }
        }

        /**
         * Returns the selected slot's wrapper, which is null when that slot is empty or when no
         * slot is selected.
         */
        private IFxAnimationViewWrapper findSelectedFxViewWrapper() {
            if (selectedFxNumber != null) {
                if (SelectedFxNumber.FIRST_FX_SELECTED.equals(selectedFxNumber)) {
                    return firstFxAnimationViewWrapper;
                } else if (SelectedFxNumber.SECOND_FX_SELECTED.equals(selectedFxNumber)) {
                    return secondFxAnimationViewWrapper;
                }
            }

            //no fx selected
            return null;
        }

        /**
         * Replaces the contents of the selected slot. The old overlay is stopped and detached
         * first so that each slot has one view on the edit desk. A new wrapper is then built with
         * the shared tag config, added and started, the other slot is unhighlighted, and the
         * opacity bar follows the new overlay. With no selection only the tutorial flag is
         * written.
         */
        private void setSelectedEffect(PelvobexEffect selectedFx) {
            DeviceDatabase<CoreSettings> settingsDeviceDatabase = PelvobexCore.getInstance(getActivity()).getSettingsDeviceDatabase();
            CoreSettings coreSettings = settingsDeviceDatabase.getCache();

            if (firstActiveEffect == null) {
                onFirstTimeUserTapOnFx(settingsDeviceDatabase, coreSettings);
            }


            if (SelectedFxNumber.FIRST_FX_SELECTED.equals(selectedFxNumber)) {
                if (firstActiveEffect != null) {
                    removeAllAboutFirstFx();
                }

                firstActiveEffect = selectedFx;
                firstFxAnimationViewWrapper = effectsSDK.getLocalEffectsManager().getFxAnimationViewWrapper(fxAnimationConfig, getActivity(), selectedFx, true);

                applySelectedEffectOnView(firstFxAnimationViewWrapper);

                tryDeselectFxImageView(secondFxAnimationViewWrapper);

                setOpacityLevelOfControls(firstFxAnimationViewWrapper);
            } else if (SelectedFxNumber.SECOND_FX_SELECTED.equals(selectedFxNumber)) {
                if (secondActiveEffect != null) {
                    removeAllAboutSecondFx();
                }

                secondActiveEffect = selectedFx;
                secondFxAnimationViewWrapper = effectsSDK.getLocalEffectsManager().getFxAnimationViewWrapper(fxAnimationConfig, getActivity(), selectedFx, true);

                applySelectedEffectOnView(secondFxAnimationViewWrapper);

                tryDeselectFxImageView(firstFxAnimationViewWrapper);

                setOpacityLevelOfControls(secondFxAnimationViewWrapper);
            }
        }


        /**
         * Tolerates a null wrapper or view, so it can be called on an empty slot.
         */
        private void tryDeselectFxImageView(IFxAnimationViewWrapper fxAnimationViewWrapper) {
            if (fxAnimationViewWrapper != null) {
                View view = fxAnimationViewWrapper.getView();
                if (view != null) {
                    view.setSelected(false);
                }
            }
        }

        /**
         * The effect is cleared before the view is detached, and the wrapper is set to null last
         * because releaseEffectFromView needs it.
         */
        private void removeAllAboutSecondFx() {
            secondActiveEffect = null;
            releaseEffectFromView(secondFxAnimationViewWrapper);
            secondFxAnimationViewWrapper = null;
        }

        private void removeAllAboutFirstFx() {
            firstActiveEffect = null;
            releaseEffectFromView(firstFxAnimationViewWrapper);
            firstFxAnimationViewWrapper = null;
        }

        //releases effects from view
        private void releaseEffectFromView(IFxAnimationViewWrapper fxAnimationViewWrapper) {
            if (fxAnimationViewWrapper != null) {
                //first stop the fxAnimationViewWrapper ANIMATION
                if ((fxAnimationViewWrapper != null) && fxAnimationViewWrapper.isRunningAnimation()) {
                    fxAnimationViewWrapper.stopAnimation();
                }

                //then remove the fxImageView from the frameLayout
                if (lumyEditDeskFrameLayout != null)
                    lumyEditDeskFrameLayout.removeView(fxAnimationViewWrapper.getView());
            }
        }

        //applies the effect to the lumyEditDeskLayout
        private void applySelectedEffectOnView(IFxAnimationViewWrapper fxAnimationViewWrapper) {
            // Adds the overlay view only when no child with the same tag exists, highlights it,
            // and starts the animation if it is idle. When the second slot is selected, it starts
            // at the first overlay's current frame, or at frame 0 without a first wrapper.
            if (fxAnimationViewWrapper != null) {
                FxImageView fxView = fxAnimationViewWrapper.getView();
                if (fxView != null) {
                    boolean alreadyAddedToView = false;

                    if (lumyEditDeskFrameLayout != null) {
                        View view = ViewUtils.getViewByTag(lumyEditDeskFrameLayout, fxView.getTag());
                        if (view != null) {
                            alreadyAddedToView = true;
                        }
                    }

                    if (!alreadyAddedToView) {
                        lumyEditDeskFrameLayout.addView(fxView);
                    }
                    fxView.setSelected(true);
                }

                if (!fxAnimationViewWrapper.isRunningAnimation()) {
                    if (SelectedFxNumber.SECOND_FX_SELECTED.equals(selectedFxNumber)) {
                        //start the second fx in sync with the frame the first fx is playing
                        int playingFrameIndex = 0;
                        if (firstFxAnimationViewWrapper != null) {
                            playingFrameIndex = firstFxAnimationViewWrapper.getPlayingFrameIndex();
                        }
                        fxAnimationViewWrapper.startFxAnimation(playingFrameIndex);
                    }
                    else {
                        fxAnimationViewWrapper.startFxAnimation();
                    }
                }
            }
        }

        /**
         * Called from onStart. Both overlays use the start call without a frame index, so the
         * second does not get the frame sync that applySelectedEffectOnView gives it.
         */
        private void startAnimations() {
            if (firstFxAnimationViewWrapper != null) {
                firstFxAnimationViewWrapper.startFxAnimation();
            }
            if (secondFxAnimationViewWrapper != null) {
                secondFxAnimationViewWrapper.startFxAnimation();
            }
        }

        /**
         * Called from onStop; each slot is stopped only if its wrapper exists.
         */
        private void stopAnimations() {
            if (firstFxAnimationViewWrapper != null) {
                firstFxAnimationViewWrapper.stopAnimation();
            }
            if (secondFxAnimationViewWrapper != null) {
                secondFxAnimationViewWrapper.stopAnimation();
            }
        }

        public void drawSecondFxControls() {

        }

        /**
         * The listener receives keys only while rootView has focus, so rootView is made focusable
         * in touch mode and given focus. On back key-down it goes back when no effect is held, and
         * posts RemoveFxEvent on the default EventBus when a first effect is held. Every back
         * key-down is consumed, even when only a second effect is held and nothing happens. Key-up
         * events are not consumed.
         */
        public void registerOnBackButtonPressListener() {
            if (rootView != null) {
                rootView.setFocusableInTouchMode(true);
                rootView.requestFocus();
                rootView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        boolean consumed = false;

                        // only one needed... KEYCODE_BACK
                        if (keyCode == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                            if ((firstActiveEffect == null) && (secondActiveEffect == null)) {
                                PelvobexCore.getInstance(getActivity()).getRouter().goBack();
                            } else if ((firstActiveEffect != null) && (secondActiveEffect == null)) {
                                EventBus.getDefault().post(new RemoveFxEvent());
                            } else if ((firstActiveEffect != null) && (secondActiveEffect != null)) {
                                EventBus.getDefault().post(new RemoveFxEvent());
                            }
                            consumed = true;
                        }

                        return consumed;
                    }
                });
            }
        }
    }
}
