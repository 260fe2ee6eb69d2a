/*
 * Shows a grid of fixed image entries through GetInspiredImageArrayAdapter. onCreate first gets
 * the effects SDK singleton and an effects manager for the logged-in user, and attaches generic
 * exception and bad-response listeners to it. Any exception in that setup is printed and logged
 * rather than rethrown, so the fragment still goes on to build its view. onCreateView inflates the
 * detail layout, builds four GetInspiredImage entries that alternate between two drawables, turns
 * them into an array and hands the array to the grid adapter. GetInspiredListFragment opens this
 * fragment by routing to its TAG when a row is tapped.
 */
package com.pelvobex.app.frags.getinspired;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.pelvobex.app.R;
import com.pelvobex.app.frags.getinspired.detail.GetInspiredImage;
import com.pelvobex.app.frags.getinspired.detail.GetInspiredImageArrayAdapter;
import com.pelvobex.core.app.PelvobexFragment;
import com.pelvobex.core.models.PelvobexUser;

import java.util.ArrayList;
import java.util.List;

import pelvobex.com.effectssdk.core.EffectsManager;
import pelvobex.com.effectssdk.core.EffectsSDK;
import pelvobex.com.effectssdk.models.PelvobexEffect;
import pelvobex.com.effectssdk.service.fxdetails.GetEffectDetailsResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetInspiredFxImagesFragment extends PelvobexFragment {


    static Logger logger = LoggerFactory.getLogger( GetInspiredFxImagesFragment.class );
    /**
     * GetInspiredListFragment passes this value to the router to open this fragment.
     */
    public static final String TAG = "GetInspiredFxImagesFragment";
    private View rootView;
    GridView gridView;

    public static class intentKeys {
        public static final String EFFECT_SERIALIZABLE_OBJ_KEY = "EFFECT_SERIALIZABLE_OBJ_KEY";
    }

    private EffectsSDK effectsSDK;
    private EffectsManager effectsManager;
    private PelvobexEffect requestedEffect;
    private GetEffectDetailsResponse getEffectDetailsResponse;
    private boolean videoHasBeenLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        // If getting the SDK, the user or the manager fails, the later fields stay null and the
        // error is only logged.
        try {

            effectsSDK = EffectsSDK.getInstance( getActivity() );
            PelvobexUser pelvobexUser = getUserLogged();

            effectsManager = effectsSDK.getEffectsManager( pelvobexUser );
            // Both listeners are built from the current activity, so manager failures go to the
            // shared generic handlers.
            effectsManager.setOnExceptionListener( getGenericExceptionListener( getActivity() ) );
            effectsManager.setOnBadResponseListener( getGenericOnBadResponseReceived( getActivity() ) );

        } catch ( Exception e ) {
            e.printStackTrace();
            logger.error( "onCreate Error", e );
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

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        super.onCreateView( inflater, container, savedInstanceState );

       // attachToRoot is false because the fragment manager adds the returned view to the
       // container itself.
       rootView = inflater.inflate( R.layout.get_inspired_detail_layout, container, false );
       gridView = (GridView) rootView.findViewById( R.id.gridView2 );
        // Entries alternate by position: 0 and 2 use the splash screen drawable, and 1 and 3 use
        // the square icon.
        List<GetInspiredImage> datalist = new ArrayList<>();
       final GetInspiredImage image1 = new GetInspiredImage ();
        final GetInspiredImage image2 = new GetInspiredImage();
        final GetInspiredImage image3 = new GetInspiredImage ();
        final GetInspiredImage image4= new GetInspiredImage();
        image1.setImageId( R.drawable.pelvobex_splashscreen  );
        image2.setImageId( R.drawable.pelvobex_square_icon );
        image3.setImageId( R.drawable.pelvobex_splashscreen );
        image4.setImageId( R.drawable.pelvobex_square_icon );
       datalist.add( image1  );
       datalist.add( image2 );
       datalist.add( image3);
       datalist.add( image4 );
       // The array is presized to the list size, so toArray fills it in list order and returns
       // that same array.
       GetInspiredImage[] data  = datalist.toArray( new GetInspiredImage[datalist.size()] );




      // The activity goes to the adapter, which uses it to size each cell against the display.
      gridView.setAdapter( new GetInspiredImageArrayAdapter( getActivity(), data ) );


         return rootView;
    }

}
