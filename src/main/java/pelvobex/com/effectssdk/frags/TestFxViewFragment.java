/*
 * Shows up to two effect animations named in the fragment arguments and lets two buttons start or
 * stop them. onCreate gets the SDK instance and an effects manager for the logged-in user,
 * attaching the activity's generic exception and bad-response listeners. onResume reads the effect
 * names and frame rate from the arguments, looks each name up in the local effects manager, and
 * adds each found animation's view to the root layout. Android runs onCreateView before onResume,
 * so rootView is set before animation views are added to it. onResume also relies on effectsSDK
 * having been set by onCreate.
 */
package pelvobex.com.effectssdk.frags;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelvobex.core.app.PelvobexFragment;
import com.pelvobex.core.models.PelvobexUser;

import pelvobex.com.effectssdk.R;
import pelvobex.com.effectssdk.core.EffectsManager;
import pelvobex.com.effectssdk.core.EffectsSDK;
import pelvobex.com.effectssdk.installed.ILocalEffectsManager;
import pelvobex.com.effectssdk.models.PelvobexEffect;
import pelvobex.com.effectssdk.views.fx.FxAnimationConfig;
import pelvobex.com.effectssdk.views.fx.IFxAnimationViewWrapper;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestFxViewFragment extends PelvobexFragment {

    public static final String TAG = "TestFxViewFragment";
    /**
     * Class-level logger for the onCreate failure and for missing-argument errors in onResume.
     */
    static Logger logger = LoggerFactory.getLogger(TestFxViewFragment.class);


    private ILocalEffectsManager localEffectsManager;
    /**
     * Set in onCreate for the logged-in user, with the activity's generic exception and
     * bad-response listeners.
     */
    private EffectsManager effectsManager;

    private String requestedEffectName;
    private String requestedEffectName2;
    /**
     * Bundle.getInt returns 0 when the key is absent, so a missing frame rate reaches
     * FxAnimationConfig as 0.
     */
    private int requestedFxFps;

    /**
     * Stays null until onResume finds the matching effect; startFxs and stopFxs skip a null
     * wrapper.
     */
    private IFxAnimationViewWrapper fxViewWrapper;
    private IFxAnimationViewWrapper fxViewWrapper2;
    private EffectsSDK effectsSDK;
    private ViewGroup rootView;
    private Button startAnimButton;
    private Button stopAnimButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here (false) because the fragment returns the view for its container; kept
        // as a field so onResume can append animation views to it.
        rootView = (ViewGroup)inflater.inflate(R.layout.test_fx_view_layout, container, false);


        startAnimButton = (Button)rootView.findViewById(R.id.startAnimButton);
        stopAnimButton = (Button)rootView.findViewById(R.id.stopAnimButton);

        startAnimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFxs();
            }
        });

        stopAnimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopFxs();
            }
        });

        return rootView;
    }

    /**
     * Each wrapper is stopped only when onResume created it.
     */
    private void stopFxs() {
        if(fxViewWrapper != null) {
            fxViewWrapper.stopAnimation();
        }
        if(fxViewWrapper2 != null) {
            fxViewWrapper2.stopAnimation();
        }
    }

    /**
     * Same rule as stopFxs: each wrapper is started only if it was loaded.
     */
    private void startFxs() {
        if(fxViewWrapper != null) {
            fxViewWrapper.startFxAnimation();
        }
        if(fxViewWrapper2 != null) {
            fxViewWrapper2.startFxAnimation();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Any failure during SDK setup is logged and swallowed, so the fragment is still created,
        // but the fields after the failing call stay null.
        try {
            effectsSDK = EffectsSDK.getInstance(getActivity());

            PelvobexUser pelvobexUser = getUserLogged();

            localEffectsManager = effectsSDK.getLocalEffectsManager();

            effectsManager = effectsSDK.getEffectsManager(pelvobexUser);
            effectsManager.setOnExceptionListener(getGenericExceptionListener(getActivity()));
            effectsManager.setOnBadResponseListener(getGenericOnBadResponseReceived(getActivity()));


        }catch (Exception e){
            e.printStackTrace();
            logger.error("onCreate Error", e);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Without arguments nothing new is loaded, and the buttons act only on wrappers built by
        // an earlier resume.
        if(getArguments() == null){
            logger.error("Null bundle arguments");
        }else{


            // The arguments are read again on every resume, not only the first.
            requestedEffectName  = this.getArguments().getString(intentKeys.EFFECT_NAME_STRING_KEY);
            requestedEffectName2  = this.getArguments().getString(intentKeys.EFFECT_NAME_2_STRING_KEY);
            requestedFxFps  = this.getArguments().getInt(intentKeys.EFFECT_FPS_INT_KEY);


            // A missing first name is only logged; the lookup below still runs with that null
            // name.
            if(requestedEffectName == null){
                logger.error("Null bundle arguments "+intentKeys.EFFECT_NAME_STRING_KEY+" : "+"requestedEffectName");
            }

            PelvobexEffect effectToLoad = effectsSDK.getLocalEffectsManager().getFxByName(requestedEffectName);
            PelvobexEffect effectToLoad2 = null;


            // The second effect is optional: a null, empty or whitespace-only name leaves
            // effectToLoad2 null, so no second view is built.
            if(!StringUtils.isBlank(requestedEffectName2)) {
                effectToLoad2 = effectsSDK.getLocalEffectsManager().getFxByName(requestedEffectName2);
            }

            // The null check on the wrapper keeps repeated resumes from adding a duplicate
            // animation view to rootView.
            if(effectToLoad != null && fxViewWrapper == null) {

                // Each wrapper gets its own config, but both use the same requested frame rate.
                FxAnimationConfig config = new FxAnimationConfig();
                config.setFps(requestedFxFps);


                // Only the first resume adds the view; later ones keep it and its wrapper.
                fxViewWrapper = effectsSDK.getLocalEffectsManager().getFxAnimationViewWrapper(config, getActivity(), effectToLoad, false);
                rootView.addView(fxViewWrapper.getView());
            }

            // Same once-only guard as for the first wrapper, applied to the optional second
            // effect.
            if(effectToLoad2 != null && fxViewWrapper2 == null) {

                FxAnimationConfig config = new FxAnimationConfig();
                config.setFps(requestedFxFps);


                fxViewWrapper2 = effectsSDK.getLocalEffectsManager().getFxAnimationViewWrapper(config, getActivity(), effectToLoad2, false);
                rootView.addView(fxViewWrapper2.getView());
            }
        }

    }

    /**
     * Argument keys a caller must put in the fragment's bundle: the first effect name, an optional
     * second effect name and an int frame rate.
     */
    public static final class intentKeys {
        public static final String EFFECT_NAME_STRING_KEY = "EFFECT_NAME_STRING_KEY";
        public static final String EFFECT_NAME_2_STRING_KEY = "EFFECT_NAME_2_STRING_KEY";
        public static final String EFFECT_FPS_INT_KEY = "EFFECT_FPS_INT_KEY";
    }
}
