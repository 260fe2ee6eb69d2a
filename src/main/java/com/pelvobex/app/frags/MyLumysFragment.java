/*
 * Shows the home screen. It offers a new photo lumy through the system picker, a live lumy through
 * the activity's camera check, and the inspiration list. It loads every saved lumy from the local
 * database, restarts each one's pending work, and lists the lumys by share date with their thumbs;
 * tapping one opens the share menu only if it has a video. While the screen is started it listens
 * on the bus, so a thumb that loads later refreshes the list. A picked picture is copied and
 * adapted on a background thread, then handed to the editor, with errors shown as alerts.
 */
package com.pelvobex.app.frags;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvobex.app.PelvobexSocialActivity;
import com.pelvobex.app.R;
import com.pelvobex.app.frags.getinspired.GetInspiredListFragment;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.app.PelvobexFragment;
import com.pelvobex.core.images.chooser.adapter.ImageDimensionsAdapter;
import com.pelvobex.core.images.chooser.dimens.BitmapPrevision;
import com.pelvobex.core.models.MyLumyLocalCache;
import com.pelvobex.theme.PelvobexAlertDialog;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import pelvobex.com.lumyseditor.EditorRoutingUtils;
import pelvobex.com.lumyseditor.events.LumyThumbImageLoadedEvent;
import pelvobex.com.lumyseditor.publish.probe.LumyProbesAssetsUtils;

/**
 * The home: the saved lumys, and the ways to make a new one.
 */
public class MyLumysFragment extends PelvobexFragment {

    /**
     * The activity registers this name and routes to it when an intent names no fragment.
     */
    public static final String ROUTE = "MY_LUMYS_ROUTE";
    /**
     * onActivityResult ignores every other request code.
     */
    static final int PICK_IMAGE_REQUEST = 1;
    /**
     * Kept in a field so onEvent can refresh the list after a thumb arrives.
     */
    private ArrayAdapter<MyLumyLocalCache> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.my_lumys_layout, container, false);
        rootView.findViewById(R.id.newPhotoLumyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the fragment, so the picked picture comes back to this fragment's
                // onActivityResult with PICK_IMAGE_REQUEST.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE_REQUEST);
            }
        });
        // The cast holds only while this fragment is hosted by PelvobexSocialActivity;
        // openLiveLumy handles the camera permission.
        rootView.findViewById(R.id.newLiveLumyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PelvobexSocialActivity) getActivity()).openLiveLumy();
            }
        });
        routeOnClick(rootView.findViewById(R.id.getInspiredButton), GetInspiredListFragment.TAG);

        // The same list object backs the adapter and the click listener, so a row's position
        // indexes it directly.
        final List<MyLumyLocalCache> lumys = pelvobexCore.getMyLumysDatabase().getAll();
        final LumyProbesAssetsUtils lumysAssets = LumyProbesAssetsUtils.getInstance(getActivity());
        // what is still pending for each lumy starts again: its probe, its thumb, its video
        for (MyLumyLocalCache lumy : lumys) {
            // Only the probe is gated by a check here; the thumb and video calls are made for
            // every lumy each time the view is created.
            if (lumysAssets.shouldStartProbe(lumy)) {
                lumysAssets.startProbe(lumy);
            }
            lumysAssets.startThumbDownloadIfNeeded(lumy);
            lumysAssets.startVideoDownloadIfNeeded(lumy);
        }
        ListView listView = (ListView) rootView.findViewById(R.id.myLumysList);
        // The empty view is shown in place of the list when there are no saved lumys.
        listView.setEmptyView(rootView.findViewById(R.id.myLumysEmpty));
        adapter = new ArrayAdapter<MyLumyLocalCache>(getActivity(), R.layout.my_lumy_row, R.id.lumyLabel, lumys) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView reuses convertView and first puts the item's toString into
                // lumyLabel, which the next statement replaces with the share date.
                View row = super.getView(position, convertView, parent);
                MyLumyLocalCache lumy = getItem(position);
                ((TextView) row.findViewById(R.id.lumyLabel)).setText(
                        DateFormat.getDateTimeInstance().format(new Date(lumy.getShareDate())));
                // Runs on every bind, so when notifyDataSetChanged follows a thumb-loaded event,
                // the rows are drawn again with the new thumb.
                lumysAssets.drawLumyThumb(lumy, (ImageView) row.findViewById(R.id.lumyThumbImageView));
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same list as the adapter, so this is the row that was tapped.
                MyLumyLocalCache lumy = lumys.get(position);
                // a lumy still being made, or broken, has no video to share
                if (lumy.getVideoUrl() == null && !lumy.getLocalDestinationFile(getActivity()).exists()) {
                    return;
                }
                Bundle args = new Bundle();
                // The whole lumy goes to the share menu as a Serializable under the key "lumy".
                args.putSerializable("lumy", lumy);
                pelvobexCore.getRouter().routeTo(ShareMenuFragment.TAG, args);
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // registerOnBus checks isRegistered first, so a repeated onStart does not register twice.
        pelvobexCore.registerOnBus(this);
    }

    @Override
    public void onStop() {
        // Between onStop and the next onStart, thumb events do not reach this fragment, and the
        // list is rebuilt when the view is next created.
        pelvobexCore.unregisterOnBus(this);
        super.onStop();
    }

    /** A lumy's thumb has come: its row is drawn again. */
    public void onEvent(LumyThumbImageLoadedEvent event) {
        // The event may be posted off the main thread; runOnUiThread runs the refresh at once on
        // the main thread, or posts it there otherwise.
        PelvobexCore.runOnUiThread(getActivity(), new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** A picked picture goes, made ready, to the crop screen or straight to the editor. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Captured before going async, because getActivity can be null by the time the task
        // finishes.
        final Activity activity = getActivity();
        // getProgressDialog gives the same dialog for the same activity, so the dismiss in
        // onPostExecute closes this one.
        PelvobexCore.getProgressDialog(activity).show();
        // The result is either the adapted BitmapPrevision or the Exception that stopped the work,
        // and onPostExecute tells them apart with instanceof.
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                // Try-with-resources closes the picker's stream even when the copy throws.
                try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
                    // The name is "source" followed by the current milliseconds, so pictures
                    // picked at different times get different files.
                    File picked = new File(PelvobexCore.getInstance(activity).getGalleyPickResizingImagesTmpDir(), "source" + System.currentTimeMillis());
                    FileUtils.copyInputStreamToFile(in, picked);
                    return ImageDimensionsAdapter.getInstance(activity).applyAdaptFilters(picked.getAbsolutePath());
                } catch (Exception e) {
                    // Returning the exception hands it to onPostExecute on the UI thread, where it
                    // can be shown.
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // Dismissed before either branch, so the spinner never stays under the error or
                // the next screen.
                PelvobexCore.getProgressDialog(activity).dismiss();
                if (result instanceof Exception) {
                    getGenericExceptionListener(activity).onExceptionOccurred((Exception) result);
                    return;
                }
                BitmapPrevision picture = (BitmapPrevision) result;
                try {
                    // An AssertionError from routeOnFragment is taken to mean the picture is too
                    // small, and it becomes an alert, not a crash.
                    EditorRoutingUtils.routeOnFragment(activity, picture.getLocalPath(), picture.getWidth(), picture.getHeight());
                } catch (AssertionError tooSmall) {
                    final PelvobexAlertDialog alert = PelvobexCore.getAlertDialog(activity);
                    alert.setTextMessage(R.string.my_lumys_picture_too_small).show();
                }
            }
        }.execute();
    }

    /**
     * Binds a button to a route name and opens it with empty arguments.
     */
    private void routeOnClick(View button, final String routeName) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pelvobexCore.getRouter().routeTo(routeName, new Bundle());
            }
        });
    }
}
