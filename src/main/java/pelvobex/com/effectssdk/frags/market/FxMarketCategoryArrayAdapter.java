/*
 * Shows the market's effect categories as list rows. Each row gets a name, an effect count with
 * photo/video labels, a remote image, and an action label whose text and colour come from the
 * category's permitted sync operation. The constructor builds a sync operation detector and an
 * operations manager from EffectsSDK. fillHolderWithModel takes the running operation from the
 * manager when the category is under sync, and otherwise asks the detector. Tapping the label does
 * one of three things: it posts a download or update, which needs a connection and fewer than two
 * categories under sync; it runs a removal on a background task; or, for a category already under
 * sync, it offers to cancel.
 */
package pelvobex.com.effectssdk.frags.market;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ealib.net.utils.ConnectivityInfo;
import com.ealib.utils.DimensUtils;
import com.ealib.view.DisplayDinamicDimens;
import com.ealib.view.lists.HolderArrayAdapter;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.analytics.AnalyticsTrackers;
import com.pelvobex.core.app.PelvobexFragment;
import com.pelvobex.theme.PelvobexConfirmDialog;

import java.util.List;

import pelvobex.com.effectssdk.R;
import pelvobex.com.effectssdk.bundled.IBundleEffectsManager;
import pelvobex.com.effectssdk.core.EffectsSDK;
import pelvobex.com.effectssdk.core.categories.IFxCategoriesManager;
import pelvobex.com.effectssdk.core.categories.IFxCategoriesManager.IFxCategoryOperationsManager;
import pelvobex.com.effectssdk.core.categories.IFxCategoriesManager.IFxCategorySyncOperationDetector;
import pelvobex.com.effectssdk.core.categories.IFxCategoriesManager.IFxCategorySyncOperationDetector.FxCategoryPermittedSyncOperationType;
import pelvobex.com.effectssdk.core.categories.IFxCategoriesManager.IFxsCategoryLocalStatusDetector;
import pelvobex.com.effectssdk.core.categories.market.FxCategoryPermittedSyncOperation;
import pelvobex.com.effectssdk.installed.ILocalEffectsManager;
import pelvobex.com.effectssdk.models.FxCategory;
import pelvobex.com.effectssdk.models.PelvobexEffect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.ealib.utils.strings.StringTemplate.template;
import static com.pelvobex.core.ui.AnimationUtils.Images.startAnimIfIsAnimationDrawable;

public class FxMarketCategoryArrayAdapter<F extends PelvobexFragment> extends HolderArrayAdapter<FxCategoryViewHolder,FxCategory>
{
    static Logger logger = LoggerFactory.getLogger(FxMarketCategoryArrayAdapter.class);

    /**
     * Used for resources, dialogs, dynamic sizing and the EffectsSDK lookup. The click handlers
     * also need it as the UI-thread target for PelvobexCore.runOnUiThread.
     */
    private final Activity activity;
    /**
     * Only used to call showNoConnectionDialog when a download or update is tapped without a
     * connection.
     */
    private final F fragment;

    /**
     * Decides which operation a category that is not under sync allows. It is built from the local
     * status detector and the bundle effects manager.
     */
    private final IFxCategorySyncOperationDetector fxCategorySyncOperationDetector;
    /**
     * Shared by every row and by downloadAvaiable. It records which categories are under sync,
     * keeps their running operation, and posts or runs install, update and remove.
     */
    private final IFxCategoryOperationsManager fxCategoryOperationsManager;
    private final IFxCategoriesManager fxCategoriesManager;

    /**
     * The categories array goes straight to the superclass together with the row layout template.
     * The Activity is kept separately because the dialogs and runOnUiThread need an Activity, not
     * just a Context.
     */
    public FxMarketCategoryArrayAdapter(Activity context, F fragment, FxCategory[] effectCategories)
    {
        super(context, R.layout.fxs_category_market_list_item_template, effectCategories);
        this.activity = context;
        this.fragment = fragment;

        EffectsSDK effectsSDK = EffectsSDK.getInstance(this.activity);

        fxCategoriesManager = effectsSDK.getFxCategoriesManager();

        ILocalEffectsManager localEffectsManager = effectsSDK.getLocalEffectsManager();
        IBundleEffectsManager bundleEffectsManager = effectsSDK.getBundleEffectsManager();

        // The status detector must be built first because the sync operation detector is created
        // from it.
        IFxsCategoryLocalStatusDetector fxsCategoryStatusDetector = fxCategoriesManager.getFxsCategoryStatusDetector(localEffectsManager);

        fxCategorySyncOperationDetector = fxCategoriesManager.getFxCategorySyncOperationDetector(fxsCategoryStatusDetector, bundleEffectsManager);
        fxCategoryOperationsManager = fxCategoriesManager.getFxCategoryOperationsManager();

        // Any exception from initialize is ignored, so the constructor itself never fails because
        // of it.
        try
        {
            fxCategoryOperationsManager.initialize();
        }catch (Exception e)
        {}
    }

    /**
     * Binds one row. The whole body sits in a try block, so any failure is only logged and leaves
     * that row partly filled instead of breaking the list.
     */
    @Override
    protected void fillHolderWithModel(int position, View row, FxCategory model, FxCategoryViewHolder holder)
    {
        try 
        {
            holder.fxCategoryDisplayNameView.setText(model.getDisplayName());

            // Both values are final so the click listener below sees the sync state and operation
            // as they were at bind time. A tap therefore acts on that snapshot, which is why the
            // cancel path re-checks under a lock.
            final boolean isUnderSyncCategory = fxCategoryOperationsManager.isCategoryUnderSync(model);
            final FxCategoryPermittedSyncOperation fxCategoryPermittedSyncOperation;

            // A category under sync shows the operation the manager stored when it was posted. Any
            // other category gets whatever operation the detector allows right now.
            if ( isUnderSyncCategory )
            {
                fxCategoryPermittedSyncOperation = fxCategoryOperationsManager.getUnderSyncOperationDataForCategory(model);
            }
            else
            {
                fxCategoryPermittedSyncOperation = fxCategorySyncOperationDetector.detectPermittedFxCategorySyncOperation(model);
            }

            // Debug logging only; it swallows its own errors, so binding continues whatever it
            // finds.
            preciseDebugOperationInfo(model, isUnderSyncCategory, fxCategoryPermittedSyncOperation);


            // With no operation, or none of its type, the label is "-" and grey.
            String correctText = getCorrectOperationText(context, fxCategoryPermittedSyncOperation);
            int correctTextColor = getCorrectOperationTextViewColor(context, fxCategoryPermittedSyncOperation);

            // The text set here is later replaced by the "downloading"/"updating" label when
            // setOperationInProgress runs for a DOWNLOAD or UPDATE operation.
            holder.fxCategoryOperationTextView.setText(correctText);
            holder.fxCategoryOperationTextView.setTextColor(correctTextColor);

            // Sizes the progress icon from a 0.07 width factor and makes it square.
            DisplayDinamicDimens.adapter(this.activity).onView(holder.fxCategoryOperationInProgressView).dinamicWidth(0.07f).heightEqualsWidth();

            // Under sync, the spinner is shown and the label is dimmed to 0.5 alpha. Otherwise the
            // spinner is gone and the label is back to full alpha and enabled. Both branches run
            // on every bind, so a reused row never keeps the other state.
            if ( isUnderSyncCategory )
            {
                setOperationInProgress(holder.fxCategoryOperationInProgressView, holder.fxCategoryOperationTextView, fxCategoryPermittedSyncOperation);
            }
            else
            {
                setOperationAsCompleted(holder.fxCategoryOperationInProgressView, holder.fxCategoryOperationTextView);
            }


            PelvobexCore.getInstance(this.context).getImageLoader().asyncLoad(holder.fxCategoryImageView, model.getRemoteImageUrl(), R.drawable.wait_download_icon, null);

            // The result looks like the formatted count followed by the type labels, for example
            // the count for 5 plus separator, " ", photo, " & ", video.
            String itemSmallTextBottom = getItemSmallTextBottom(this.context, model);
            holder.numberOfFxsInCategoryView.setText(itemSmallTextBottom);

            // A new listener is set on each bind so it captures this row's model, holder and
            // operation instead of those of an earlier category shown in the same view.
            holder.fxCategoryOperationTextView.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {

                    // Categories not under sync act on their operation type. Categories under sync
                    // instead ask whether to cancel the running operation.
                    if ( ! isUnderSyncCategory )
                    {
                        FxCategoryPermittedSyncOperationType fxCategorySyncOperationType = fxCategoryPermittedSyncOperation.getFxCategoryPermittedSyncOperationType();
                        // Connectivity is read once per tap; only DOWNLOAD and UPDATE check it,
                        // because REMOVE works on local effects only.
                        boolean connectionAvailable = ConnectivityInfo.isConnectionAvailable(context);

                        if (fxCategorySyncOperationType != null)
                        {
                            // Only DOWNLOAD, UPDATE and REMOVE have cases, so tapping an UPDATED
                            // or other label does nothing.
                            switch (fxCategorySyncOperationType)
                            {
                                case UPDATE:
                                    if (connectionAvailable)
                                    {
                                        try
                                        {
                                            // Refuses to start when two or more categories in this
                                            // list are already under sync, and shows the "many
                                            // downloads" alert instead.
                                            if (downloadAvaiable()) {
                                                // After posting, the row is switched to its
                                                // in-progress look at once, and notifyDataSetChanged
                                                // rebinds all rows so they read the manager's new
                                                // under-sync state.
                                                fxCategoryOperationsManager.postFxCategoryPackageUpdate(model, fxCategoryPermittedSyncOperation);
                                                setOperationInProgress(holder.fxCategoryOperationInProgressView, holder.fxCategoryOperationTextView, fxCategoryPermittedSyncOperation);
                                                notifyDataSetChanged();
                                                AnalyticsTrackers.getInstance().trackAction("FxMarket", "ui_action", "Update", model.getDisplayName());
                                                AnalyticsTrackers.getInstance().trackOneSignal("Update", "");
                                            }else{
                                                String m = activity.getResources().getString(R.string.fxsdk_many_download);
                                                PelvobexCore.getAlertDialog(activity).setTextMessage(m).show();
                                            }
                                        } catch (Exception e) {
                                            logger.error("Error on postFxCategoryPackageUpdate", e);
                                            String message = e.getMessage();
                                            if (message != null) {
                                                final String m = activity.getResources().getString(R.string.lumyercore_generic_error_and_error_message_param, message);
                                                PelvobexCore.getAlertDialog(activity).setTextMessage(m).show();
                                            }
                                        }
                                    }
                                    else
                                    {
                                        fragment.showNoConnectionDialog();
                                    }
                                    break;
                                // Same flow as UPDATE, except that it posts a package install
                                // instead of an update.
                                case DOWNLOAD:

                                    if (connectionAvailable)
                                    {
                                        try
                                        {
                                            if (downloadAvaiable()) {
                                                fxCategoryOperationsManager.postFxCategoryPackageInstall(model, fxCategoryPermittedSyncOperation);
                                                setOperationInProgress(holder.fxCategoryOperationInProgressView, holder.fxCategoryOperationTextView, fxCategoryPermittedSyncOperation);
                                                notifyDataSetChanged();
                                                AnalyticsTrackers.getInstance().trackAction("FxMarket", "ui_action", "Download", model.getDisplayName());
                                                AnalyticsTrackers.getInstance().trackOneSignal("Download", "");
                                            }else{
                                                String m = activity.getResources().getString(R.string.fxsdk_many_download);
                                                PelvobexCore.getAlertDialog(activity).setTextMessage(m).show();
                                            }
                                        } catch (Exception e)
                                        {
                                            logger.error("Error on postFxCategoryPackageInstall", e);
                                            String message = e.getMessage();
                                            if (message != null)
                                            {
                                                final String m = activity.getResources().getString(R.string.lumyercore_generic_error_and_error_message_param, message);
                                                PelvobexCore.getAlertDialog(activity).setTextMessage(m).show();
                                            }
                                        }
                                    }
                                    else
                                    {
                                        fragment.showNoConnectionDialog();
                                    }
                                    break;

                                // The removal runs in doInBackground off the UI thread. Its
                                // exception is returned as the task result rather than thrown, so
                                // onPostExecute, which runs on the UI thread, can show it.
                                case REMOVE:

                                    AsyncTask<Void, Void, Exception> asyncTask = new AsyncTask<Void, Void, Exception>()
                                    {
                                        @Override
                                        protected Exception doInBackground(Void... voids)
                                        {
                                            try
                                            {
                                                fxCategoryOperationsManager.syncFxCategoryPackageRemove(model, fxCategoryPermittedSyncOperation);
                                                // Reached only when the removal did not throw, so
                                                // failed removals are not tracked.
                                                AnalyticsTrackers.getInstance().trackAction("FxMarket", "ui_action", "Remove", model.getDisplayName());
                                                return null;
                                            }
                                            catch (Exception e)
                                            {
                                                logger.error("Error on syncFxCategoryPackageRemove", e);
                                                return e;
                                            }
                                        }

                                        @Override
                                        protected void onPostExecute(Exception anError)
                                        {
                                            super.onPostExecute(anError);

                                            // Matches the show() call made right after execute
                                            // below.
                                            PelvobexCore.getProgressDialog(context).dismiss();

                                            // On success the user gets a long toast. On failure an
                                            // alert appears, but only if the exception carries a
                                            // message.
                                            if (anError != null)
                                            {
                                                String message = anError.getMessage();
                                                if (message != null)
                                                {
                                                    final String m = activity.getResources().getString(R.string.lumyercore_generic_error_and_error_message_param, message);
                                                    PelvobexCore.getAlertDialog(activity).setTextMessage(m).show();
                                                }
                                            }else
                                            {
                                                String removeOk= activity.getResources().getString(R.string.fxsdk_market_cat_sync_oper_remove_completed);

                                                Toast.makeText(context, removeOk, Toast.LENGTH_LONG).show();
                                            }


                                            // The list is refreshed whatever the outcome, so the
                                            // row shows its new permitted operation; any error
                                            // from the refresh itself is ignored.
                                            try
                                            {
                                                notifyDataSetChanged();
                                            } catch (Exception e)
                                            {
                                            }
                                        }

                                    };

                                    // The dialog is shown after execute. That order is safe
                                    // because onPostExecute runs on the UI thread, which cannot
                                    // happen before this click handler returns.
                                    asyncTask.execute();
                                    PelvobexCore.getProgressDialog(context).show();
                                    break;

                            }
                        }
                        else
                        {
                            logger.warn("fxCategorySyncOperationType in null");
                        }
                    }
                    else
                    {
                        // Under sync, the only action offered is cancelling, and it happens only
                        // after the user confirms.
                        final PelvobexConfirmDialog confirmDialog = PelvobexCore.getConfirmDialog(activity);

                        String mess = activity.getResources().getString(R.string.fxsdk_market_cat_sync_oper_cancel_operation);
                        confirmDialog.setTestoTextView(mess).setPositiveOnClick(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                try
                                {
                                    // Locks the operation object for the check and the removal, so
                                    // two threads that lock the same operation cannot both pass
                                    // the check and cancel it twice.
                                    synchronized (fxCategoryPermittedSyncOperation)
                                    {
                                        ILocalEffectsManager localEffectsManager = EffectsSDK.getInstance(activity).getLocalEffectsManager();

                                        // Re-checks at confirm time, because the operation may
                                        // have finished between bind and tap. It cancels only if
                                        // the category is still under sync and the operation is
                                        // not complete according to the local effects manager.
                                        if (
                                                fxCategoryOperationsManager.isCategoryUnderSync(fxCategoryPermittedSyncOperation.getFxCategory())
                                                &&
                                                ! fxCategoryPermittedSyncOperation.isCompleted(localEffectsManager)
                                        )
                                        {
                                            FxCategory fxCategory = fxCategoryPermittedSyncOperation.getFxCategory();
                                            // After this the category no longer counts as under
                                            // sync: the next bind asks the detector for its
                                            // operation, and downloadAvaiable stops counting it.
                                            fxCategoryOperationsManager.removeFromUnderSyncMap(fxCategory);

                                            // The toast and the list refresh are posted through
                                            // PelvobexCore.runOnUiThread, which keeps them off the
                                            // lock-holding path.
                                            PelvobexCore.runOnUiThread(activity, new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    String mess = activity.getResources().getString(R.string.fxsdk_market_cat_sync_oper_cancel_operation_success);
                                                    Toast.makeText(activity, mess, Toast.LENGTH_LONG).show();
                                                    notifyDataSetChanged();
                                                }
                                            });
                                        }
                                        else
                                        {
                                            // The operation already finished, so only a toast is
                                            // shown and the list is not refreshed.
                                            PelvobexCore.runOnUiThread(activity, new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    String mess = activity.getResources().getString(R.string.fxsdk_market_cat_sync_oper_cancel_operation_already_completed);
                                                    Toast.makeText(activity, mess, Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    }
                                }
                                catch (Exception e)
                                {

                                    String s = (e != null) ? e.getMessage() : "";
                                    String mess = activity.getResources().getString(R.string.lumyercore_generic_error_and_error_message_param, s);
                                    Toast.makeText(activity, mess, Toast.LENGTH_LONG).show();
                                }
                                finally
                                {
                                    // Runs after success, after the already-completed case and
                                    // after an error, so the dialog always closes.
                                    confirmDialog.dismiss();
                                }
                            }
                        });
                        confirmDialog.show();
                    }
                }
            });

            // Scales the row height by a dimension-resource factor, then makes the category image
            // a square whose side is that height.
            float itemHeightFactor = DimensUtils.getFloat(this.activity, R.dimen.fx_categories_list_item_height_factor);
            int dinamicHeight = DisplayDinamicDimens.adapter(this.activity).onView(row).dinamicHeight(itemHeightFactor).getDinamicHeight();

            DisplayDinamicDimens.adapter(this.activity).onView(holder.fxCategoryImageView).width(dinamicHeight).height(dinamicHeight);
        }
        catch (Exception e)
        {
            logger.error("Error on fillHolderWithModel", e);
        }
    }

    /**
     * Builds the row's bottom text. A null effects list counts as 0. The type suffix is "photo &
     * video" when both flags are set, one label when only one is set, and empty when neither is.
     * Example: 3 effects with only isVideo gives the count string for 3 plus separator, " ",
     * video.
     */
    static private String getItemSmallTextBottom(Context context, FxCategory model)
    {
        int countFxs;
        if (model.getEffects() != null)
        {
            countFxs = model.getEffects().size();
        }
        else
        {
            countFxs = 0;
        }

        String separator = context.getResources().getString(R.string.fxsdk_market_cat_number_of_fxs_label_separator);
        String fxs_label_photo = context.getResources().getString(R.string.fxsdk_market_cat_number_of_fxs_label_photo);
        String fxs_label_video = context.getResources().getString(R.string.fxsdk_market_cat_number_of_fxs_label_video);

        String fxsTypesText = "";

        if (model.isVideo() && model.isPhoto())
        {
            fxsTypesText = fxsTypesText + separator + " " + fxs_label_photo + " & " + fxs_label_video;
        }
        else if (model.isVideo())
        {
            fxsTypesText += (separator + " " + fxs_label_video);
        }
        else if (model.isPhoto())
        {
            fxsTypesText += (separator + " " + fxs_label_photo);
        }

        // The count goes into a one-parameter format string, and the type suffix is appended after
        // it.
        String numberOfFxsText = context.getResources().getString(R.string.fxsdk_market_cat_number_of_fxs_label_1param, countFxs);
        return numberOfFxsText + fxsTypesText;
    }

    /**
     * Any exception, such as a null operation or a null sync result, is swallowed so logging never
     * affects the row.
     */
    private void preciseDebugOperationInfo(FxCategory model, boolean isUnderSyncCategory, FxCategoryPermittedSyncOperation fxCategoryPermittedSyncOperation )
    {
        try
        {
            FxCategoryPermittedSyncOperationType type = fxCategoryPermittedSyncOperation.getFxCategoryPermittedSyncOperationType();
            List<PelvobexEffect> localNotInstalledFxs = fxCategoryPermittedSyncOperation.getFxCategorySyncResult().getLocalNotInstalledFxs();
            List<PelvobexEffect> locallyInstalledFxs = fxCategoryPermittedSyncOperation.getFxCategorySyncResult().getLocallyInstalledFxs();

            logger.debug(template("debug fxCategorySyncOperation => {fxCategory: %s, type: %s, isUnderSyncCategory: %s, localNotInstalledFxs: %s, locallyInstalledFxs: %s}").args(model.getCategoryName(), type, isUnderSyncCategory, localNotInstalledFxs,locallyInstalledFxs).message());
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Accepts null views and a null operation. Only DOWNLOAD and UPDATE change the label text;
     * REMOVE and other types keep the label set earlier and are only dimmed.
     */
    private void setOperationInProgress(View progressView, TextView operationTextView, FxCategoryPermittedSyncOperation fxCategoryPermittedSyncOperation)
    {
        if (operationTextView != null)
        {
            operationTextView.setAlpha(0.5f);
        }

        if ( progressView != null )
        {
            progressView.setVisibility(View.VISIBLE);

            if ( progressView instanceof ImageView )
            {
                // The animation is started only when the image's drawable is an AnimationDrawable;
                // other drawables just stay visible.
                startAnimIfIsAnimationDrawable((ImageView) progressView);
            }
        }

        if ( (operationTextView != null) && (fxCategoryPermittedSyncOperation != null) )
        {
            FxCategoryPermittedSyncOperationType fxCategoryPermittedSyncOperationType = fxCategoryPermittedSyncOperation.getFxCategoryPermittedSyncOperationType();

            if (fxCategoryPermittedSyncOperationType != null)
            {
                if (fxCategoryPermittedSyncOperationType.equals(FxCategoryPermittedSyncOperationType.DOWNLOAD))
                {
                    String label = context.getResources().getString(R.string.fxsdk_market_cat_downloading_label);
                    operationTextView.setText(label);
                }

                if (fxCategoryPermittedSyncOperationType.equals(FxCategoryPermittedSyncOperationType.UPDATE))
                {
                    String label = context.getResources().getString(R.string.fxsdk_market_cat_updating_label);
                    operationTextView.setText(label);
                }
            }
        }
    }

    /**
     * Undoes setOperationInProgress: the label gets full alpha and is enabled, and the spinner is
     * gone.
     */
    private void setOperationAsCompleted(View progressView, TextView operationTextView)
    {
        if (operationTextView != null)
        {
            operationTextView.setAlpha(1.0f);
            operationTextView.setEnabled(true);
        }
        if (progressView != null)
        {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up each view by id in the inflated row. The casts require the layout to use an
     * ImageView or TextView for each id, otherwise binding a row throws a ClassCastException.
     */
    @Override
    protected FxCategoryViewHolder createHolderInstance(int position, View row) 
    {
        FxCategoryViewHolder holder = new FxCategoryViewHolder();

        holder.fxCategoryImageView = (ImageView) row.findViewById(R.id.fxCategoryImageView);
        holder.fxCategoryDisplayNameView = (TextView) row.findViewById(R.id.fxCategoryDisplayNameView);
        holder.numberOfFxsInCategoryView = (TextView) row.findViewById(R.id.numberOfFxsInCategoryView);
        holder.fxCategoryOperationTextView = (TextView) row.findViewById(R.id.fxCategoryOperationTextView);
        holder.fxCategoryOperationInProgressView = (ImageView) row.findViewById(R.id.fxCategoryOperationInProgressView);

        return holder;

    } 
    
    /**
     * Maps the operation type to a label colour: DOWNLOAD is blue, UPDATE green, REMOVE black, and
     * UPDATED, any other type, no type or no operation grey.
     */
    static private int getCorrectOperationTextViewColor(Context context, FxCategoryPermittedSyncOperation fxCategorySyncOperation)
    {
        int result;
        // With no operation the type is treated as null, so both cases fall into the grey branch
        // below.
        FxCategoryPermittedSyncOperationType permittedSyncOperationType = fxCategorySyncOperation != null ? fxCategorySyncOperation.getFxCategoryPermittedSyncOperationType() : null;
        if (permittedSyncOperationType == null)
        {
            return context.getResources().getColor(R.color.pelvobex_color_grey);
        }

        switch (permittedSyncOperationType)
        {
            case DOWNLOAD:
                result = context.getResources().getColor(R.color.pelvobex_color_blue);
                break;

            case UPDATE:
                result = context.getResources().getColor(R.color.pelvobex_color_green);
                break;

            case REMOVE:
                result = context.getResources().getColor(R.color.pelvobex_color_black);
                break;

            case UPDATED:
                result = context.getResources().getColor(R.color.pelvobex_color_grey);
                break;

            default:
                result = context.getResources().getColor(R.color.pelvobex_color_grey);
                break;
        }

        return result;
    }

    /**
     * Maps the operation type to its label string. A null operation or type, or a type outside the
     * four cases, gives "-".
     */
    static private String getCorrectOperationText(Context context, FxCategoryPermittedSyncOperation fxCategorySyncOperation)
    {
        String result;

        // All four labels are loaded before the null check, so they are read even when the result
        // is "-".
        String downloadText = context.getResources().getString(R.string.fxsdk_market_cat_download_label);
        String updateText = context.getResources().getString(R.string.fxsdk_market_cat_update_label);
        String removeText = context.getResources().getString(R.string.fxsdk_market_cat_remove_label);
        String updatedText = context.getResources().getString(R.string.fxsdk_market_cat_updated_label);

        if (fxCategorySyncOperation == null || fxCategorySyncOperation.getFxCategoryPermittedSyncOperationType() == null)
        {
            result = "-";
        }
        else
        {
            FxCategoryPermittedSyncOperationType permittedSyncOperationType = fxCategorySyncOperation.getFxCategoryPermittedSyncOperationType();

            switch (permittedSyncOperationType)
            {
                case DOWNLOAD:
                    result = downloadText;
                    break;

                case UPDATE:
                    result = updateText;
                    break;

                case REMOVE:
                    result = removeText;
                    break;

                case UPDATED:
                    result = updatedText;
                    break;

                default:
                    result = "-";
                    break;
            }
        }
        return result;
    }

    // Allows a new download only while fewer than two categories are under sync
    private boolean downloadAvaiable()
    {
        boolean retVal = false;

        int countDownload = 0;
        // Counts only the categories in this adapter's data; anything under sync that is not in
        // this list is not counted.
        for (FxCategory fxCategory : data)
        {
            if ( fxCategoryOperationsManager.isCategoryUnderSync(fxCategory) )
            {
                countDownload++;
            }
        }

        // Example: with one category under sync the count is 1, so a start is allowed. Once two
        // are under sync the count is 2 and starts from this list are refused.
        if (countDownload<2){
            retVal = true;
        }
        return retVal;
    }


}
