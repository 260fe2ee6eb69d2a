/*
 * Shows a list of effects filtered as TOP, NEW or ALL by three toggle buttons, and opens the
 * details screen for a tapped item. onCreate builds the EffectsManager. On each onResume with a
 * connection available, the fragment reloads all three lists and redraws. drawView builds the
 * adapter from the list that selectedList names, and item clicks map the row back through the same
 * field, so the two have to agree. An effect passed in the arguments makes the first drawing
 * switch to ALL and scroll to that effect. Between onStart and onStop the fragment is registered
 * on the core bus, where it shows toasts for download events.
 */
package pelvobex.com.effectssdk.frags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ealib.download.content.events.ContentDownloadResultEvent;
import com.ealib.download.content.events.ContentEnqueueEvent;
import com.ealib.net.utils.ConnectivityInfo;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.app.PelvobexFragment;
import com.pelvobex.core.models.PelvobexUser;

import java.util.List;

import pelvobex.com.effectssdk.R;
import pelvobex.com.effectssdk.core.EffectsManager;
import pelvobex.com.effectssdk.core.EffectsSDK;
import pelvobex.com.effectssdk.frags.fxlist.EffectArrayAdapter;
import pelvobex.com.effectssdk.models.PelvobexEffect;
import pelvobex.com.effectssdk.service.fxlist.GetFxListResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class EffectsListFragment extends PelvobexFragment {

    public final static String TAG = "EffectsListFragment";
    static Logger logger = LoggerFactory.getLogger(EffectsListFragment.class);
    private View rootView;
    /**
     * Its adapter is rebuilt by every drawView call, and the enqueue event handler also reads it.
     */
    private ListView listView;
    private TextView all_buton;
    private TextView new_button;
    private TextView top_button;
    /**
     * All three lists come from one GetFxListResponse: ALL from getBase, NEW from getNewFxs and
     * TOP from getTop. They stay null until the first successful load and are replaced on every
     * resume.
     */
    private List<PelvobexEffect> allEffectsList;
    private List<PelvobexEffect> newEffectsList;
    private List<PelvobexEffect> topEffectsList;
    /**
     * Tutorial overlay, shown by drawView while the settings report that the list is being opened
     * for the first time.
     */
    private ImageView tutorialImageView;
    /**
     * Starts at TOP and is not reset on resume, so coming back to this fragment redraws whichever
     * filter was last chosen.
     */
    private EffectsListType selectedList = EffectsListType.TOP;
    public static enum EffectsListType { TOP, NEW, ALL }
    private EffectsManager effectsManager;
    private EffectsSDK effectsSDK;

    // constructor
    public EffectsListFragment(){ }

    // lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // 1. Instantiate SDK
            effectsSDK = EffectsSDK.getInstance(getActivity());
            // 2. Use the Pelvobex interface to get the connected user on this device
            PelvobexUser pelvobexUser = getUserLogged();
            // 3. Use the SDK to get the EffectsManager with user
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
        // Loading on every resume means that returning from the details screen refreshes all three
        // lists. A null response leaves the previous lists and view untouched.
        if (ConnectivityInfo.isConnectionAvailable(getActivity())) {
            effectsManager.loadEffectsList(
                    new EffectsManager.OnEffectsLoadedListener() {

                        @Override
                        public void onEffectesLoaded(GetFxListResponse getFxListResponse) {
                            if (getFxListResponse != null) {
                                allEffectsList = getFxListResponse.getBase();
                                newEffectsList = getFxListResponse.getNewFxs();
                                topEffectsList = getFxListResponse.getTop();
                                drawView();
                            }
                        }
                    }
            );
        }
        else {
            showNoConnectionDialog();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop, before super, keeps the onEvent handlers
        // active only while the fragment is started.
        pelvobexCore.registerOnBus(this);
    }

    @Override
    public void onStop() {
        pelvobexCore.unregisterOnBus(this);
        super.onStop();
    }

    /**
     * When content is enqueued, prints its content id and shows a short toast that names the
     * event.
     */
    public void onEvent(ContentEnqueueEvent event) {
        final String eventId = event.getContentId();
        System.out.println("eventId" + eventId);
        final PelvobexEffect item = listView.getAdapter() != null && listView.getAdapter().getCount() > 4
                ? (PelvobexEffect) listView.getAdapter().getItem(4) : null;
        Toast.makeText(getActivity(), "ContentEnqueueEvent", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a short toast when a content download reports its result.
     */
    public void onEvent(ContentDownloadResultEvent event) {
        Toast.makeText(getActivity(), "ContentDownloadResultEvent", Toast.LENGTH_SHORT).show();
    }

    // ui utilities
    private void drawView() {
        // Rebuilds the adapter for selectedList. An effect in the arguments forces ALL once: it is
        // taken out of them, so the filter buttons switch lists afterwards.
        PelvobexEffect[] data;
        // Checking if this class has been instantiated from EffectDetailsFragment "alsoLike" textviews
        // to show a specific filter as defined by the passedSerializableEffect
        PelvobexEffect passedSerializableEffect = null;
        // selectedList is not reset after the jump, so a later resume still draws ALL until a
        // filter button is tapped.
        Bundle bundle = getArguments();
        if (bundle != null) {
            passedSerializableEffect = (PelvobexEffect) bundle.getSerializable(intentKeys.OPEN_LIST_AT_FX_SERIALIZABLE_KEY);
            bundle.remove(intentKeys.OPEN_LIST_AT_FX_SERIALIZABLE_KEY);
            if (passedSerializableEffect != null) {
                selectedList = EffectsListType.ALL;
                // Only the ALL button is marked here; the other buttons keep their current
                // selected states.
                all_buton.setSelected(true);
            }
        }
        // Retrieving the list of the selected layout
        switch (selectedList) {
            // Each list is copied into an array in its own order. Only the TOP case marks its
            // button here; for NEW and ALL, the button handlers set the selection after drawView
            // returns.
            case TOP:
                data = topEffectsList.toArray(new PelvobexEffect[topEffectsList.size()]);
                top_button.setSelected(true);
                break;
            case NEW:
                data = newEffectsList.toArray(new PelvobexEffect[newEffectsList.size()]);
                break;
            case ALL:
                data = allEffectsList.toArray(new PelvobexEffect[allEffectsList.size()]);
                break;
            default:
                throw new AssertionError("default selectedList should not be reached");
        }
        // Use the custom list adapter and set the adapter
        EffectArrayAdapter adapter = new EffectArrayAdapter(getActivity(), R.layout.effects_list_item_template, data);
        listView.setAdapter(adapter);
        // scroll to passedSerializableEffect, if passed
        if (passedSerializableEffect != null) {
            // Walks back from the last item, matching with PelvobexEffect.equals. If nothing
            // matches, i stops at 0 and the list opens at the top.
            int i = data.length - 1;
            // With data [A, B, C] and B passed, i = 2 checks C and finds no match, then i = 1
            // matches B, so the list opens at row 1. With an effect that is not present, i falls
            // 2, 1, 0 and the loop stops because i > 0 fails.
            while (!data[i].equals(passedSerializableEffect) && i > 0) {
                i--;
            };
            listView.setSelection(i);
        }
        //  configuring tutorialImageView view visibility to activate (or not) the tutorial overlay.
        if (effectsSDK.getEffectsSettings().isFirstFxsListOpen()) {
            tutorialImageView.setVisibility(View.VISIBLE);
            tutorialImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    tutorialImageView.setVisibility(View.GONE);
                    effectsSDK.trackFirstFxsListDone();
                }
            });
        } else {
            tutorialImageView.setVisibility(View.GONE);
        }
    }

    // lifecycle
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating the rootView
        rootView = inflater.inflate(R.layout.effects_list_layout, container, false);
        // Retrieving the filter buttons, the list and the tutorial overlay
        all_buton = (TextView) rootView.findViewById(R.id.all_button);
        new_button = (TextView) rootView.findViewById(R.id.new_button);
        top_button = (TextView) rootView.findViewById(R.id.top_button);
        listView = (ListView) rootView.findViewById(R.id.effects_gridview);
        tutorialImageView = (ImageView) rootView.findViewById(R.id.tutorial);
        // Handling onItemClick action
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The tapped row is mapped back through selectedList, then sent under
            // EffectDetailsFragment's key and routed to that fragment by its TAG.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                PelvobexEffect retreivedEffectByPosition = retreiveEffectByPosition(position);
                bundle.putSerializable(EffectDetailsFragment.intentKeys.EFFECT_SERIALIZABLE_OBJ_KEY, retreivedEffectByPosition);
                PelvobexCore.getInstance(getActivity()).getRouter().routeTo(EffectDetailsFragment.TAG, bundle);
            } });
        // Handling buttons touch action
        all_buton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each filter button sets selectedList before redrawing, then marks itself
                // selected and clears the other two, so exactly one button looks selected
                // afterwards.
                selectedList = EffectsListType.ALL;
                drawView();
                all_buton.setSelected(true);
                new_button.setSelected(false);
                top_button.setSelected(false);
            }
        });
        new_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedList = EffectsListType.NEW;
                drawView();
                new_button.setSelected(true);
                all_buton.setSelected(false);
                top_button.setSelected(false);
            }
        });
        top_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedList = EffectsListType.TOP;
                logger.debug("top_button before isPressed? " + top_button.isPressed());
                drawView();
                logger.debug("top_button isPressed? " + top_button.isPressed());
                top_button.setSelected(true);
                all_buton.setSelected(false);
                new_button.setSelected(false);
            }
        });
        return rootView;
    }

    // utilities
    PelvobexEffect retreiveEffectByPosition(int position) {
        // Returns the effect at this position in the list that selectedList names; for NEW and
        // position 2, that is newEffectsList.get(2). A position past the end of the list throws
        // from List.get.
        switch (selectedList) {
            case TOP:
                return topEffectsList.get(position);
            case NEW:
                return newEffectsList.get(position);
            case ALL:
                return allEffectsList.get(position);
            default:
                throw new AssertionError("default selectedList should not be reached");
        }
    }

    // model
    public static class intentKeys {
        /**
         * Key read by drawView. When it is present, the list's first drawing switches to ALL and
         * scrolls to that effect.
         */
        public static final String OPEN_LIST_AT_FX_SERIALIZABLE_KEY = "OPEN_LIST_AT_FX_SERIALIZABLE_KEY";
    }
}
