/*
 * Loads the effects catalogue from the effects SDK and shows it as a list, with a one-time
 * tutorial overlay. onCreate sets up an effects manager for the logged-in user. Each onResume
 * checks connectivity and shows a dialog when offline; otherwise it requests the list
 * asynchronously. A non-null response is stored and drawView binds it to the list. onStart and
 * onStop register and unregister the fragment on the core bus, so the two onEvent handlers get
 * content download events only while the fragment is started. Tapping any row routes to
 * GetInspiredFxImagesFragment.
 */
package com.pelvobex.app.frags.getinspired;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ealib.download.content.events.ContentDownloadResultEvent;
import com.ealib.download.content.events.ContentEnqueueEvent;
import com.ealib.net.utils.ConnectivityInfo;
import com.pelvobex.app.R;
import com.pelvobex.app.frags.getinspired.lista.GetInspiredArrayAdapter;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.app.PelvobexFragment;
import com.pelvobex.core.models.PelvobexUser;

import java.util.List;

import pelvobex.com.effectssdk.core.EffectsManager;
import pelvobex.com.effectssdk.core.EffectsSDK;
import pelvobex.com.effectssdk.models.PelvobexEffect;
import pelvobex.com.effectssdk.service.fxlist.GetFxListResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetInspiredListFragment extends PelvobexFragment {

    static Logger logger = LoggerFactory.getLogger( GetInspiredListFragment.class );
    public static final String TAG = "GetInspiredListFragment";
    private View rootView;


    /**
     * Kinds of effect list; selectedList holds the current one.
     */
    public enum EffectsListType {
        TOP, PREMIUM, NEW, ALL

    ;
    }

    public static class intentKeys {
        public static final String OPEN_LIST_GET_INSPIRED_KEY = "OPEN_LIST_GET_INSPIRED_KEY";

    }

    private EffectsSDK effectsSDK;
    private EffectsManager effectsManager;
    private ListView listView;
    private ImageView tutorialImageView;

    /**
     * Starts at ALL, and drawView sets it to ALL again when the arguments carry an effect.
     */
    private EffectsListType selectedList = EffectsListType.ALL;

    /**
     * Set only by the load callback in onResume; drawView reads it, so drawView must run only
     * after a response has arrived.
     */
    private List<PelvobexEffect> allEffectsList;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        try {

            effectsSDK = EffectsSDK.getInstance( getActivity() );
            PelvobexUser pelvobexUser = getUserLogged();

            effectsManager = effectsSDK.getEffectsManager( pelvobexUser );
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

        // The check runs on every resume, so the list is requested again each time the fragment
        // comes back to the foreground.
        if ( !ConnectivityInfo.isConnectionAvailable( getActivity() ) ) {
            showNoConnectionDialog();
        } else {

            // Depends on onCreate having set effectsManager; the result arrives later through the
            // listener.
            effectsManager.loadEffectsList( new EffectsManager.OnEffectsLoadedListener() {
                @Override
                public void onEffectesLoaded( GetFxListResponse getFxListResponse ) {

                    // A null response leaves the stored list and the current view as they were.
                    if (getFxListResponse != null)
                    {
                        allEffectsList = getFxListResponse.getBase();
                        drawView();

                    }
                }
            } );
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with unregisterOnBus in onStop, so the fragment is on the bus only between start
        // and stop.
        pelvobexCore.registerOnBus( this );

    }


    @Override
    public void onStop() {
        pelvobexCore.unregisterOnBus( this );

        super.onStop();
    }


    /**
     * Prints the content id, then takes the fifth adapter item when the adapter has more than four
     * entries; with a count of 5, getItem(4) is read, and with a count of 4 or no adapter the item
     * is null.
     */
    public void onEvent( ContentEnqueueEvent event ) {

        String eventId = event.getContentId();
        System.out.println( "eventId" + eventId );
        PelvobexEffect item = listView.getAdapter() != null && listView.getAdapter().getCount() > 4
                ? (PelvobexEffect) listView.getAdapter().getItem( 4 ) : null;


    }


    /**
     * Shows a short toast for each download result event received while registered.
     */
    public void onEvent( ContentDownloadResultEvent event ) {
        Toast.makeText(getActivity(), "ContentDownloadResultEvent", Toast.LENGTH_SHORT ).show();

    }


    private void drawView() {
        // Copies the loaded effects into an exactly sized array for the adapter.
        PelvobexEffect[] data = allEffectsList.toArray( new PelvobexEffect[allEffectsList.size()] );
        GetInspiredArrayAdapter adapter;

        // Arguments are null when the fragment was created without a bundle, and then selectedList
        // keeps its current value.
        Bundle arguments = getArguments();
        if ( arguments != null )
        {
            // The value under this key must be a PelvobexEffect; any other serializable type makes
            // this cast throw.
            PelvobexEffect alsoEffect = (PelvobexEffect) arguments.getSerializable( intentKeys.OPEN_LIST_GET_INSPIRED_KEY );
            if ( alsoEffect != null) {
                selectedList = EffectsListType.ALL;

            }
        }

        // A new adapter is built on each draw and replaces any earlier one on the list.
        adapter = new GetInspiredArrayAdapter( getActivity(), R.layout.get_inspired_list_item_template, data );

        listView.setAdapter( adapter );

        // The overlay is shown while the SDK settings report a first open of the list; tapping it
        // hides it and calls trackFirstFxsListDone.
        if ( effectsSDK.getEffectsSettings().isFirstFxsListOpen() ) {
            tutorialImageView.setVisibility( View.VISIBLE );
            tutorialImageView.setOnClickListener( new View.OnClickListener() {
                public void onClick( View v ) {
                    tutorialImageView.setVisibility( View.GONE );
                    effectsSDK.trackFirstFxsListDone();
                }
            } );
        } else {
            tutorialImageView.setVisibility( View.GONE );
        }

    }


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // listView and tutorialImageView are set here and later read by drawView from the load
        // callback.
        rootView = inflater.inflate( R.layout.get_inspired_list_layout, container, false );
        listView = (ListView) rootView.findViewById( R.id.get_inspired_gridview );
        tutorialImageView = (ImageView) rootView.findViewById( R.id.tutorial );
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                Bundle detailBundle = new Bundle();
                // Every row routes to the images fragment by its TAG with a new empty bundle;
                // position and id are not read.
                PelvobexCore.getInstance(getActivity()).getRouter().routeTo(GetInspiredFxImagesFragment.TAG, detailBundle );
            }

        } );

        return rootView;
    }


}
