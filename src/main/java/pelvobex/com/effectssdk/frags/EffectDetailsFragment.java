/*
 * Shows the details screen for one effect: a description, a row of tappable "also like" effect
 * names, and a preview that starts as an image and switches to a looping video once the video is
 * ready. onCreate builds the EffectsManager from the SDK and the logged-in user, and onCreateView
 * uses it to request details for the effect passed in the arguments. The details callback stores
 * the response and calls drawView, which fills the text and links and starts both preview loads.
 * Both loads report to onImageOrVideoLoadedCallback. That method holds a lock on the fragment and
 * reads the shared videoHasBeenLoaded flag to decide which preview stays visible.
 */
package pelvobex.com.effectssdk.frags;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.ealib.net.utils.ConnectivityInfo;
import com.ealib.utils.DisplayUtils;
import com.ealib.view.DisplayDinamicDimens;
import com.ealib.view.ViewUtils;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.app.PelvobexFragment;
import com.pelvobex.core.images.load.IImageLoader;
import com.pelvobex.core.models.PelvobexUser;

import java.util.List;

import pelvobex.com.effectssdk.R;
import pelvobex.com.effectssdk.core.EffectsManager;
import pelvobex.com.effectssdk.core.EffectsSDK;
import pelvobex.com.effectssdk.models.PelvobexEffect;
import pelvobex.com.effectssdk.service.fxdetails.GetEffectDetailsRequest;
import pelvobex.com.effectssdk.service.fxdetails.GetEffectDetailsResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class EffectDetailsFragment extends PelvobexFragment {

    /**
     * Argument key for the PelvobexEffect to show. EffectsListFragment puts the tapped list item
     * under it, and onCreateView reads it back.
     */
    public static class intentKeys {
        public static final String EFFECT_SERIALIZABLE_OBJ_KEY = "EFFECT_SERIALIZABLE_OBJ_KEY";
    }

    private View rootView;
    private TextView effectDescriptionTextView;
    private ViewGroup alsoLikeTextViewsContainer;
    /**
     * Read from the arguments in onCreateView. Its id keys the details request, and the previews
     * use this effect's own image and video URLs, not the response's.
     */
    private PelvobexEffect requestedEffect;
    private ImageView effectPreviewImageView;
    private VideoView effectPreviewVideoView;
    private EffectsSDK effectsSDK;
    private View pelvobexLoadingView;
    /**
     * Assigned by the details callback just before drawView runs. drawView reads it without a null
     * check, so the assignment has to come first.
     */
    private GetEffectDetailsResponse getEffectDetailsResponse;
    public final static String TAG = "EffectDetailsFragment";
    static Logger logger = LoggerFactory.getLogger(EffectDetailsFragment.class);
    private EffectsManager effectsManager;
    /**
     * False keeps the image preview and true switches to the video. Only the video's onPrepared
     * sets it, and onCreateView resets it for each new view. Both preview callbacks touch it while
     * holding the fragment's lock.
     */
    private boolean videoHasBeenLoaded = false;

    public EffectDetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure in any step is printed and logged but not rethrown, so creation goes on with
        // whatever fields were already set.
        try {
            // 1. Instantiate the SDK instance for this application
            effectsSDK = EffectsSDK.getInstance(getActivity());
            // 2. Use the Pelvobex interface to get the connected user on this device
            PelvobexUser pelvobexUser = getUserLogged();
            // 3. Use the SDK to get an EffectsManager, with the user passed as parameter
            effectsManager = effectsSDK.getEffectsManager(pelvobexUser);
            // 4. Use the PelvobexFragment default utilities to set the same exceptions and bad response listeners on the EffectsManager
            effectsManager.setOnExceptionListener(getGenericExceptionListener(getActivity()));
            effectsManager.setOnBadResponseListener(getGenericOnBadResponseReceived(getActivity()));
        } catch(Exception e) {
            e.printStackTrace();
            logger.error("onCreate Error", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void drawView(final LayoutInflater inflater) {
        // Both the description and the also-like row depend on getEffectPreview. When it is null
        // they keep what the layout holds, but the previews below still load.
        if (getEffectDetailsResponse.getEffectPreview() != null) {
            effectDescriptionTextView.setText(getEffectDetailsResponse.getEffectPreview().getDescription());
        }
        // Setting up alsoLikeTextView
        if (getEffectDetailsResponse.getEffectPreview() != null  && getEffectDetailsResponse.getEffectPreview().getAlsoLike() != null) {
            List<PelvobexEffect> alsoLike = getEffectDetailsResponse.getEffectPreview().getAlsoLike();
            // Cleared first so that a second draw replaces the links instead of appending another
            // set.
            alsoLikeTextViewsContainer.removeAllViews();
            for (final PelvobexEffect alsoEffect : alsoLike) {
                // A local class is declared inside the loop, and each call gets its own
                // alsoEffect, so every click listener routes to the effect its own TextView shows.
                // For also-like [A, B] the row reads "A," "B,", with a comma after the last name
                // too, and tapping the second link opens the list at B.
                class alsoLikeTemplate {
                    public void addTextView(final PelvobexEffect alsoEffect) {
                        // Inflated with a null parent, so the template root's layout parameters
                        // are not applied; the container's default parameters are used when the
                        // view is added.
                        TextView alsoLikeTextView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.effect_details_alsolike_textview_template, null);
                        alsoLikeTextView.setText(alsoEffect.getDisplayName() + ",");
                        // Making the alsoLikeTextView clickable
                        alsoLikeTextView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                // Opens the list fragment at this effect. That fragment first shows
                                // the ALL filter when this key is present.
                                bundle.putSerializable(EffectsListFragment.intentKeys.OPEN_LIST_AT_FX_SERIALIZABLE_KEY, alsoEffect);
                                PelvobexCore.getInstance(getActivity()).getRouter().routeTo(EffectsListFragment.TAG, bundle);
                            }
                        });
                        // Effectively adding the textview to the layout
                        alsoLikeTextViewsContainer.addView(alsoLikeTextView);
                    }
                }
                new alsoLikeTemplate().addTextView(alsoEffect);
            }
        }
        // Loading the preview image
        String imageUrl = requestedEffect.getEffectDetailsImageUrl();
        IImageLoader imageLoader = PelvobexCore.getInstance(this.getActivity()).getImageLoader();
        // When the image arrives, its height is set to its current width, which makes the preview
        // square. The shared callback then runs with no MediaPlayer, so it cannot start playback.
        imageLoader.asyncLoad(effectPreviewImageView, imageUrl, 0, null, new IImageLoader.AsyncImageViewLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, ImageView view, Bitmap loadedImage) {
                int width = ViewUtils.getWidth(view);
                DisplayDinamicDimens.adapter(getActivity()).onView(view).height(width);
                logger.debug("effectPreviewImageView onLoadingComplete");
                synchronized(EffectDetailsFragment.this) {
                    onImageOrVideoLoadedCallback(null);
                }
            }
        });
        // Loading the preview video
        MediaController ctrl = new MediaController(getActivity());
        // The controller is attached but hidden, so no playback controls appear over the preview.
        ctrl.setVisibility(View.GONE);
        effectPreviewVideoView.setMediaController(ctrl);
        // Runs once the video can play. The flag is set before the callback so that the callback
        // takes the video branch and starts the player.
        effectPreviewVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                logger.debug("effectPreviewVideoView onPrepared");
                synchronized(EffectDetailsFragment.this) {
                    videoHasBeenLoaded = true;
                    onImageOrVideoLoadedCallback(mediaPlayer);
                }
            }
        });
        String effectDetailsVideoUrl = requestedEffect.getEffectDetailsVideoUrl();
        // Setting the URI starts preparation in the background, and onPrepared above then drives
        // the switch from image to video.
        effectPreviewVideoView.setVideoURI(Uri.parse(effectDetailsVideoUrl));
        effectPreviewVideoView.requestFocus();
    }

    /**
     * Called by both preview loads, in either order. If the image arrives first, the flag is false
     * and the image is shown; when the video is ready it starts looping and, 75 ms later, replaces
     * the image. If the video arrives first, the swap runs then. The later image load finds the
     * flag true and a null player, so it only posts the same swap again and the image stays
     * hidden.
     */
    private void onImageOrVideoLoadedCallback(MediaPlayer mediaPlayer) {
        // The loading view disappears when the first of the two previews finishes.
        pelvobexLoadingView.setVisibility(View.GONE);
        if (!videoHasBeenLoaded) {
            effectPreviewImageView.setVisibility(View.VISIBLE);
        }
        else {
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
            // The resize and swap run from the video view's message queue after 75 ms instead of
            // at once. The video's height becomes the display width in pixels, making it square at
            // full screen width. Then the image is hidden and the video is shown fully opaque.
            effectPreviewVideoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int width = DisplayUtils.getDisplayPxWidth(getActivity());
                    DisplayDinamicDimens.adapter(getActivity()).onView(effectPreviewVideoView).height(width);
                    effectPreviewImageView.setVisibility(View.GONE);
                    effectPreviewVideoView.setVisibility(View.VISIBLE);
                    effectPreviewVideoView.setAlpha(1f);
                }
            }, 75);
        }
    }

    /**
     * Reads the effect to show, looks up the views, and then requests the details only when a
     * connection is available. Without a connection, a no-connection dialog appears and drawView
     * never runs for this view.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating the rootView
        rootView = inflater.inflate(R.layout.effect_details_layout, container, false);
        // Getting the passed parameters, if any
        if (getArguments() == null) {
            logger.error("Null bundle arguments");
        } else {
            // The cast expects a PelvobexEffect under the key. A missing key yields null, which is
            // only logged here.
            requestedEffect = (PelvobexEffect)getArguments().getSerializable(EffectDetailsFragment.intentKeys.EFFECT_SERIALIZABLE_OBJ_KEY);
            logger.debug("requestedEffect = " + requestedEffect);
            if (requestedEffect == null) {
                logger.error("Null bundle arguments " + intentKeys.EFFECT_SERIALIZABLE_OBJ_KEY + " : requestedEffect");
            }
        }
        // Retrieving the views
        effectDescriptionTextView = (TextView) rootView.findViewById(R.id.effectDescription);
        alsoLikeTextViewsContainer = (ViewGroup) rootView.findViewById(R.id.alsoLikeTextViewsContainer);
        effectPreviewImageView = (ImageView) rootView.findViewById(R.id.effectPreviewImageView);
        effectPreviewVideoView = (VideoView) rootView.findViewById(R.id.effectPreviewVideoView);
        pelvobexLoadingView = rootView.findViewById(R.id.pelvobexLoadingView);
        if (ConnectivityInfo.isConnectionAvailable(getActivity())) {
            GetEffectDetailsRequest getEffectDetailsRequest = new GetEffectDetailsRequest(this.getUserLogged());
            // The effect id is sent in its string form.
            getEffectDetailsRequest.setEffectId(requestedEffect.getEffectId().toString());
            // A null response is ignored, so the screen stays as it was inflated. The inflater is
            // only passed through to drawView.
            effectsManager.loadEffectDetails(
                    getEffectDetailsRequest,
                    new EffectsManager.OnEffectDetailsLoadedListener() {
                @Override
                public void onEffectDetailsLoaded(GetEffectDetailsResponse getEffectDetailsResponse) {
                    if (getEffectDetailsResponse != null) {
                        EffectDetailsFragment.this.getEffectDetailsResponse = getEffectDetailsResponse;
                        EffectDetailsFragment.this.drawView(inflater);
                    }
                }
            });
        }
        else {
            showNoConnectionDialog();
        }
        // Reset for every new view so that a recreated screen starts in image mode until its own
        // video is prepared.
        videoHasBeenLoaded = false;
        return rootView;
    }
}
