/*
 * Binds each effect to a list row and sizes the row's icon. Binding sets the display and logical
 * names, the use count and the download label. It also starts an asynchronous icon load, and on
 * tap starts a download for effects not installed locally. Whether the effect is installed decides
 * which of the two download labels is visible. The icon is made square, with a side equal to the
 * computed row height minus top and bottom padding. Views are looked up once per row into a holder
 * and reused on later binds.
 */
package pelvobex.com.effectssdk.frags.fxlist;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ealib.net.utils.ConnectivityInfo;
import com.ealib.utils.DimensUtils;
import com.ealib.view.DisplayDinamicDimens;
import com.ealib.view.lists.HolderArrayAdapter;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.models.PelvobexUser;

import pelvobex.com.effectssdk.R;
import pelvobex.com.effectssdk.core.EffectsManager;
import pelvobex.com.effectssdk.core.EffectsSDK;
import pelvobex.com.effectssdk.installed.ILocalEffectsManager;
import pelvobex.com.effectssdk.models.PelvobexEffect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class EffectArrayAdapter extends HolderArrayAdapter<RemoteEffectViewHolder, PelvobexEffect> {
    /**
     * One logger shared by all instances, used for download requests and binding errors.
     */
    static Logger logger = LoggerFactory.getLogger(EffectArrayAdapter.class);
    /**
     * Kept for dimension lookups and for the DisplayDinamicDimens sizing at the end of binding.
     */
    private final Activity activity;

    public EffectArrayAdapter(Activity activity, int layoutResourceId, PelvobexEffect[] data) {
        super(activity, layoutResourceId, data);
        this.activity = activity;
    }

    @Override
    protected void fillHolderWithModel(int position, View row, final PelvobexEffect model, RemoteEffectViewHolder holder) {
        // A single try wraps the whole binding. Any exception skips the remaining steps for that
        // row, such as the listener, the visibility and the sizing, and is only logged.
        try {
            holder.fxDisplayNameTextView.setText(model.getDisplayName());
            holder.fxLogicalNameTextView.setText(model.getName());
            final String downloadText = context.getResources().getString(R.string.fxsdk_market_fxs_download_label);
            final String downloadedText = context.getResources().getString(R.string.fxsdk_market_fxs_downloaded_label);
            final ILocalEffectsManager localEffectsManager = EffectsSDK.getInstance(context).getLocalEffectsManager();

            // Installation state is read once here for the label and the visibility; the click
            // handler reads it again when tapped.
            final boolean isLocalInstalled = localEffectsManager.isLocalInstalled(model);

            // When installed, downloadTextView gets the downloaded text but is hidden below, so
            // the visible label is downloadedTextView.
            String correctText = isLocalInstalled ? downloadedText : downloadText;
            holder.downloadTextView.setText(correctText);

            String effectIcoPath = model.getListItemImageUrl();

            // Starts an asynchronous load into the icon view and passes a placeholder drawable
            // resource.
            PelvobexCore.getInstance(context).getImageLoader()
                    .asyncLoad(holder.imgIcon, effectIcoPath, R.drawable.image_generic_item_placeholder, null);


            // A null use count leaves the count blank; the listener and visibilities below are set
            // all the same.
            holder.fxTotalUseCount.setText(model.getTotalUseCount() != null ? model.getTotalUseCount().toString()+" uses" : "");

            holder.downloadTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again at click time, so an effect installed after binding does not
                    // start a download. When no connection is available the tap does nothing.
                    boolean isLocalInstalled = localEffectsManager.isLocalInstalled(model);
                    if (!isLocalInstalled &&// prendo in considerazione solo le fx non scaricate

                            ConnectivityInfo.isConnectionAvailable(context)
                            ) {

                        try {

                            // The logged-in user selects which effects manager handles the
                            // download.
                            PelvobexUser userLogged = PelvobexCore.getInstance(context).getAuthenticationManager().getUserLogged();
                            EffectsManager effectsManager = EffectsSDK.getInstance(context).getEffectsManager(userLogged);

                            logger.debug("user request startEffectDownload fx >> '" + model.getName() + "' , id:" + model.getEffectId());

                            effectsManager.startEffectDownload(model);
                        } catch (Exception e) {
                            e.printStackTrace();
                            logger.error("Error occurred on startEffectDownload", e);
                        }
                    }

                }
            });

            // Exactly one of the two labels is visible for any row.
            if (isLocalInstalled) {
                holder.downloadTextView.setVisibility(View.GONE);
                holder.downloadedTextView.setVisibility(View.VISIBLE);
            } else {
                holder.downloadTextView.setVisibility(View.VISIBLE);
                holder.downloadedTextView.setVisibility(View.GONE);
            }

            // The height factor comes from resources, and DisplayDinamicDimens turns it into this
            // row's height in pixels.
            float itemHeightFactor = DimensUtils.getFloat(activity, R.dimen.effects_list_item_height_factor);
            int dinamicHeight = DisplayDinamicDimens.adapter(activity).onView(row).dinamicHeight(itemHeightFactor)
                    .getDinamicHeight();

            float paddingPx = activity.getResources().getDimension(R.dimen.general_root_view_padding);
            // The cast drops the fraction: a row height of 150 with padding 10.4 gives 150 - 20.8
            // = 129.2, so 129.
            int imageHeightMinusPaddings = (int)(dinamicHeight-(2*paddingPx));

            // Width and height are both set to the same value, so the icon is square.
            DisplayDinamicDimens.adapter(activity).onView(holder.imgIcon).width(imageHeightMinusPaddings).height(imageHeightMinusPaddings);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("Error on fillHolderWithModel", e);
        }

    }

    @Override
    protected RemoteEffectViewHolder createHolderInstance(int position, View row) {
        // Runs once per new row, so later binds reuse these views without looking them up again.
        RemoteEffectViewHolder holder = new RemoteEffectViewHolder();
        holder.imgIcon = (ImageView) row.findViewById(R.id.imgIcon);
        holder.fxDisplayNameTextView = (TextView) row.findViewById(R.id.fxDisplayNameTextView);
        holder.fxLogicalNameTextView = (TextView) row.findViewById(R.id.fxLogicalNameTextView);
        holder.downloadTextView = (TextView) row.findViewById(R.id.downloadTextView);
        holder.downloadedTextView = (TextView) row.findViewById(R.id.downloadedTextView);
        holder.fxTotalUseCount = (TextView) row.findViewById(R.id.fxTotalUseCount);
        return holder;
    }
}
