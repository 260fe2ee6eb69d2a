/*
 * Binds each market effect category to a list row that shows its name, image, effect count and one
 * coloured operation label (download, update, remove or up to date), and runs that operation when
 * the label is clicked. createHolderInstance looks up the row views into a holder, and
 * fillHolderWithModel fills it from the category. The row's operation comes from the operations
 * manager if the category is already under sync, and from the sync detector otherwise. Download
 * and update are handed to the operations manager, while remove runs in an AsyncTask behind a
 * progress dialog. After each operation, notifyDataSetChanged rebinds the rows so they reflect the
 * managers' current state.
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
import com.ealib.utils.strings.StringTemplate;
import com.ealib.view.DisplayDinamicDimens;
import com.ealib.view.lists.HolderArrayAdapter;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.analytics.AnalyticsTrackers;
import com.pelvobex.core.app.PelvobexFragment;
import com.pelvobex.core.ui.AnimationUtils;
import com.pelvobex.theme.PelvobexConfirmDialog;

import java.util.List;

import pelvobex.com.effectssdk.R;
import pelvobex.com.effectssdk.bundled.IBundleEffectsManager;
import pelvobex.com.effectssdk.core.EffectsSDK;
import pelvobex.com.effectssdk.core.categories.IFxCategoriesManager;
import pelvobex.com.effectssdk.core.categories.IFxCategoriesManager.IFxCategorySyncOperationDetector;
import pelvobex.com.effectssdk.core.categories.IFxCategoriesManager.IFxCategorySyncOperationDetector.FxCategoryPermittedSyncOperationType;
import pelvobex.com.effectssdk.core.categories.market.FxCategoryPermittedSyncOperation;
import pelvobex.com.effectssdk.installed.ILocalEffectsManager;
import pelvobex.com.effectssdk.models.FxCategory;
import pelvobex.com.effectssdk.models.PelvobexEffect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * F is bounded by PelvobexFragment so the click handler can call fragment.showNoConnectionDialog()
 * when download or update is attempted offline.
 */
public class FxCategoryArrayAdapter<F extends PelvobexFragment> extends HolderArrayAdapter<FxCategoryViewHolder, FxCategory> {

	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++//
	// STATIC MEMBERS DECLARATION													//
	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++//
	
	static Logger logger = LoggerFactory.getLogger(FxCategoryArrayAdapter.class);
	
	
	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++//
	// INSTANCE MEMBERS DECLARATION													//
	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++//

	private final Activity activity;
	/**
	 * Hosting fragment, used only to show the no-connection dialog.
	 */
	private final F fragment;
	/**
	 * Source of the sync detector and the operations manager below, built once per adapter in the
	 * constructor.
	 */
	private final IFxCategoriesManager fxCategoriesManager;
	/**
	 * Decides which operation a category not yet under sync may get, from its local install status
	 * and the bundled effects.
	 */
	private final IFxCategoriesManager.IFxCategorySyncOperationDetector fxCategorySyncOperationDetector;
	/**
	 * Tracks categories under sync and runs or cancels their install, update and remove
	 * operations; shared by every row of this adapter.
	 */
	private final IFxCategoriesManager.IFxCategoryOperationsManager fxCategoryOperationsManager;
	
	
	
	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++//
	// CONSTRUCTORS DECLARATION														//
	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++//

	public FxCategoryArrayAdapter(Activity activity, F fragment, FxCategory[] fxCategories){
		// Every row is inflated from this one layout, whose view ids createHolderInstance looks
		// up.
		super(activity, R.layout.fxs_category_market_list_item_template, fxCategories);
		this.activity = activity;
		this.fragment = fragment;
		
		EffectsSDK effectsSDK = EffectsSDK.getInstance(activity);
		this.fxCategoriesManager = effectsSDK.getFxCategoriesManager();
		
		ILocalEffectsManager localEffectsManager = effectsSDK.getLocalEffectsManager();
		IBundleEffectsManager bundleEffectsManager = effectsSDK.getBundleEffectsManager();
		
		// The status detector reads install state through the local effects manager and is used
		// only to build the sync detector on the next statement.
		IFxCategoriesManager.IFxsCategoryLocalStatusDetector fxsCategoryStatusDetector = this.fxCategoriesManager.getFxsCategoryStatusDetector(localEffectsManager);
		
		this.fxCategorySyncOperationDetector = this.fxCategoriesManager.getFxCategorySyncOperationDetector(fxsCategoryStatusDetector, bundleEffectsManager);
		this.fxCategoryOperationsManager = this.fxCategoriesManager.getFxCategoryOperationsManager();
		
		// A failure in initialize is ignored, so the adapter is still built and rows are bound
		// with whatever state the manager has.
		try {
			this.fxCategoryOperationsManager.initialize();
		} catch (Exception e) {}
	}
	
	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++//
	// METHODS DECLARATION																//
	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++//
	
	@Override
	protected void fillHolderWithModel(int position, View row, FxCategory model, FxCategoryViewHolder viewHolder) {
		
		// Any exception while binding is logged at the end, so one faulty category leaves its row
		// partly filled instead of breaking the list.
		try {
			
			viewHolder.fxCategoryDisplayNameView.setText(model.getDisplayName());
			
			// This flag picks where the operation comes from and is captured by the click
			// listener, so a click acts on the state seen at bind time, not at click time.
			boolean isUnderSyncCategory = this.fxCategoryOperationsManager.isCategoryUnderSync(model);
			
			// Define the correct message for the operation
			FxCategoryPermittedSyncOperation fxCategorySyncOperation;
			
			if(isUnderSyncCategory){
				// THE OPERATION WAS ALREADY STARTED
				fxCategorySyncOperation = this.fxCategoryOperationsManager.getUnderSyncOperationDataForCategory(model);
			}else{
				// THE OPERATION IS NEW
				fxCategorySyncOperation = this.fxCategorySyncOperationDetector.detectPermittedFxCategorySyncOperation(model);
			}
			
			// Precise debugging
			preciseDebugOperationInfo(model, isUnderSyncCategory,
					fxCategorySyncOperation);
			
			// This helper returns "-" for a null operation or operation type.
			final String correctText = getCorrectOperationText(this.context, fxCategorySyncOperation);
			
			// Grey for a null operation or operation type.
			int correctTextColor = getCorrectOperationTextViewColor(this.context, fxCategorySyncOperation);
			
			// Text and colour come from the two static helpers: for example UPDATE gives the
			// update label in green, and a null operation gives "-" in grey.
			viewHolder.fxCategoryOperationTextView.setText(correctText);
			viewHolder.fxCategoryOperationTextView.setTextColor(correctTextColor);
			
			// The progress indicator is sized with a factor of 0.07 and made square before it is
			// shown or hidden below.
			DisplayDinamicDimens.adapter(this.activity)
				.onView(viewHolder.fxCategoryOperationInProgressView)
					.dinamicWidth(0.07f)
						.heightEqualsWidth();
			
			// Rows under sync get dimmed text, a visible animated loader and a progress label;
			// other rows get full alpha, enabled text and no loader.
			if(isUnderSyncCategory){
				
				setOperationInProgress(viewHolder.fxCategoryOperationInProgressView,
						viewHolder.fxCategoryOperationTextView, fxCategorySyncOperation);
				
			}else{
				
				setOperationAsCompleted(viewHolder.fxCategoryOperationInProgressView,
						viewHolder.fxCategoryOperationTextView);
			}
			
			// Prendo l'url dell'immagine
			// The wait icon is shown until the remote image loads.
			PelvobexCore.getInstance(this.context).getImageLoader()
						.asyncLoad(viewHolder.fxCategoryImageView, model.getRemoteImageUrl(), R.drawable.wait_download_icon, null);
			
			// Update number of FXs in category
			int numberOfFxsInCategory = 0;
			
			// A null effects list counts as zero, so the label still formats; a category with 12
			// effects gets 12 as the string's single parameter.
			if (model.getEffects() != null)
				numberOfFxsInCategory = model.getEffects().size();
			
			String numberOfText = context.getResources().getString(R.string.fxsdk_market_cat_number_of_fxs_label_1param, numberOfFxsInCategory);
			viewHolder.numberOfFxsInCategoryView.setText(numberOfText);
			
			// Final copy so the anonymous listeners below can capture the operation chosen at bind
			// time.
			final FxCategoryPermittedSyncOperation finalFxCategorySyncOperation = fxCategorySyncOperation;
			
			// Set click operations onClick
			viewHolder.fxCategoryOperationTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// A click on a row already under sync offers to cancel; any other click starts
					// the row's permitted operation.
					if(isUnderSyncCategory){
						
						PelvobexConfirmDialog confirmDialog = PelvobexCore.getConfirmDialog(activity);
						
						int dialogMessageResId = R.string.fxsdk_market_cat_sync_oper_cancel_operation;
						String mess = activity.getResources().getString(dialogMessageResId);
						
						confirmDialog.setTestoTextView(mess)
							.setPositiveOnClick(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									try {
										
										// Locking on the operation object keeps the still-running
										// check and the removal together against other code that
										// locks the same object.
										synchronized (finalFxCategorySyncOperation) {
											
											ILocalEffectsManager localEffectsManager = EffectsSDK.getInstance(activity).getLocalEffectsManager();
											
											
											// Cancel only if the category is still tracked and its
											// operation is not yet complete according to the local
											// effects manager; otherwise the user is told it
											// already finished.
											if(fxCategoryOperationsManager.isCategoryUnderSync(finalFxCategorySyncOperation.getFxCategory()) &&
													!finalFxCategorySyncOperation.isCompleted(localEffectsManager)){
												
												FxCategory fxCategory = finalFxCategorySyncOperation.getFxCategory();
												
												// Removing the category from the under-sync map is
												// the whole cancellation here; the refresh below
												// then rebinds the row without the in-progress
												// state.
												fxCategoryOperationsManager.removeFromUnderSyncMap(fxCategory);
												
												// Toast and refresh go through runOnUiThread so they
												// run on the UI thread, where views may be changed.
												PelvobexCore.runOnUiThread(activity, new Runnable() {
													@Override
													public void run() {
														String mess = activity.getResources().getString(R.string.fxsdk_market_cat_sync_oper_cancel_operation_success);
														Toast.makeText(activity, mess, Toast.LENGTH_LONG).show();
														notifyDataSetChanged();
													}
												});
											
											}else{
												
												PelvobexCore.runOnUiThread(activity, new Runnable() {
													@Override
													public void run() {
														String mess = activity.getResources().getString(R.string.fxsdk_market_cat_sync_oper_cancel_operation_already_completed);
														Toast.makeText(activity, mess, Toast.LENGTH_LONG).show();
													}
												});
												
											}
										}
										
										
									} catch (Exception e2) {
										
										// The exception message is passed as the parameter of the
										// generic error string.
										String s = (e2 != null) ? e2.getMessage() : "";
										int stringResourceId = R.string.lumyercore_generic_error_and_error_message_param;
										
										String mess = activity.getResources().getString(stringResourceId, s);
										Toast.makeText(activity, mess, Toast.LENGTH_LONG).show();
										
									}finally{
										// The confirm dialog closes whether the cancel succeeded,
										// was too late, or threw.
										confirmDialog.dismiss();
									}
								}
							});
						
						// Nothing is cancelled until the user confirms; the negative button is
						// left to the dialog's own behaviour.
						confirmDialog.show();
					}
					else{
						
						FxCategoryPermittedSyncOperationType fxCategorySyncOperationType = finalFxCategorySyncOperation.getFxCategoryPermittedSyncOperationType();
						
						// Connectivity is read once per click but checked only for DOWNLOAD and
						// UPDATE, so REMOVE proceeds offline.
						boolean connectionAvailable = ConnectivityInfo.isConnectionAvailable(context);
						
						// A null type has no action and is only logged as a warning.
						if (fxCategorySyncOperationType != null) {
							
							switch (fxCategorySyncOperationType) {
							
								case DOWNLOAD:
									
									// The break leaves the switch after the dialog, so nothing is
									// posted while offline.
									if(!connectionAvailable){
										fragment.showNoConnectionDialog();
										break;
									}
									try{
										
										// Posting the install hands the work to the operations
										// manager; the row is marked in progress at once and then
										// the list is rebound from current state.
										fxCategoryOperationsManager.postFxCategoryPackageInstall(model, finalFxCategorySyncOperation);
										
										setOperationInProgress(viewHolder.fxCategoryOperationInProgressView, viewHolder.fxCategoryOperationTextView, finalFxCategorySyncOperation);
										
										notifyDataSetChanged();
										
										try {
											// Analytics sits in its own try so a tracking failure
											// is only logged and does not raise the install error
											// alert.
											AnalyticsTrackers.getInstance().trackAction("FX Market Home Page", "ui_action", "Download", model.getDisplayName());
										} catch (Exception e) {
											logger.error("AnalyticsTrackers Error", e);
										}
										
									} catch (Exception e1) {
										
										logger.error("Error on postFxCategoryPackageInstall", e1);
										
										// A failure with a null message is only logged; an alert
										// is shown only when there is a message to put in it.
										String message = e1.getMessage();
										
										if (message != null) {
											
											int resourceId = R.string.lumyercore_generic_error_and_error_message_param;
											String m = activity.getResources().getString(resourceId, message);
											
											PelvobexCore
												.getAlertDialog(activity)
												.setTextMessage(m).show();
										}
									}
									break;
									
								case UPDATE:
									
									if(!connectionAvailable){
										fragment.showNoConnectionDialog();
										break;
									}
									
									try {
									
										// Same flow as DOWNLOAD: offline check, post to the
										// manager, mark in progress, rebind, then track analytics
										// separately from update errors.
										fxCategoryOperationsManager.postFxCategoryPackageUpdate(model, finalFxCategorySyncOperation);
									
										setOperationInProgress(viewHolder.fxCategoryOperationInProgressView, viewHolder.fxCategoryOperationTextView, finalFxCategorySyncOperation);
										
										notifyDataSetChanged();
										
										try {
											AnalyticsTrackers.getInstance().trackAction("FX Market Home Page", "ui_action", "Update", model.getDisplayName());
										} catch (Exception e) {
											logger.error("AnalyticsTrackers Error", e);
										}
										
									} catch (Exception e1) {
										
										logger.error("Error on postFxCategoryPackageUpdate", e1);
										
										String message = e1.getMessage();
										
										if (message != null) {
											
											int resourceId = R.string.lumyercore_generic_error_and_error_message_param;
											String m = activity.getResources().getString(resourceId, message);
											
											PelvobexCore
												.getAlertDialog(activity)
												.setTextMessage(m).show();
										}
									}
									break;
									
								case REMOVE:
									
									// Remove runs synchronously inside doInBackground, so the UI
									// thread is not blocked, and its result is reported in
									// onPostExecute.
									AsyncTask<Void, Void, Exception> removeFxCategoryPackageAsyncTask = new AsyncTask<Void, Void, Exception>() {

										@Override
										protected Exception doInBackground(Void... params) {
											
											Exception anError = null;
											
											try {
												
												// Analytics is tracked only after the remove call
												// returns without throwing.
												fxCategoryOperationsManager.syncFxCategoryPackageRemove(model, finalFxCategorySyncOperation);
												try {
													AnalyticsTrackers.getInstance().trackAction("FX Market Home Page", "ui_action", "Remove", model.getDisplayName());
												} catch (Exception e) {
													logger.error("AnalyticsTrackers Error", e);
												}
												
											} catch (Exception e) {
												
												anError = e;
												logger.error("Error on syncFxCategoryPackageRemove", e);
											}
											
											// The exception is returned rather than thrown so
											// onPostExecute, on the UI thread, can show it; null
											// means success.
											return anError;
										}
										
										@Override
										protected void onPostExecute(Exception anError) {
											
											super.onPostExecute(anError);
											// The progress dialog is closed before the outcome is
											// reported, whether the remove failed or succeeded.
											PelvobexCore.getProgressDialog(context).dismiss();
											
											// As with download and update, an error alert appears
											// only when the exception has a message.
											if(anError != null){
												
												String message = anError.getMessage();
												
												if (message != null) {
													
													int resourceId = R.string.lumyercore_generic_error_and_error_message_param;
													String m = activity.getResources().getString(resourceId, message);
													
													PelvobexCore
														.getAlertDialog(activity)
														.setTextMessage(m).show();
												}
												
											}else{
												
												model.getCategoryName();
												int messageResource = R.string.fxsdk_market_cat_sync_oper_remove_completed;
												
												String removeOk = activity.getResources().getString(messageResource);
												Toast.makeText(context, removeOk, Toast.LENGTH_LONG).show();
											}
											
											// Rebinding after a remove, success or failure,
											// updates every row's label; an exception from the
											// refresh is ignored.
											try {
												notifyDataSetChanged();
											} catch (Exception e) {
											}
										}
									};
									
									// The progress dialog is shown right after execute returns;
									// onPostExecute is posted to the UI thread, so its dismiss
									// cannot run before this click handler returns.
									removeFxCategoryPackageAsyncTask.execute();
									
									// Progress
									PelvobexCore.getProgressDialog(context).show();
									
									break;
									
								default:
									break;
							}
							
						}else{
							logger.warn("fxCategorySyncOperationType in null");
						}
					}
				}
			});
			
			// Row height is derived from this dimen resource factor, and the category image is
			// then given that height as both width and height so it is square.
			final float itemHeightFactor = DimensUtils.getFloat(this.activity, R.dimen.fx_categories_list_item_height_factor);

			int dinamicHeight = DisplayDinamicDimens.adapter(this.activity)
					.onView(row)
					.dinamicHeight(itemHeightFactor)
					.getDinamicHeight();
			
			// Rendo quadrata l'immagine
			DisplayDinamicDimens.adapter(this.activity)
				.onView(viewHolder.fxCategoryImageView)
					.width(dinamicHeight)
						.height(dinamicHeight);
			
		} catch (Exception e) {
			
			logger.error("Error on fillHolderWithModel", e);
			
		}
	}

	/**
	 * Logs the row's operation type, under-sync flag and local installed and not-installed
	 * effects; a null operation or sync result throws inside the try and is ignored, so logging
	 * never stops a row from being bound.
	 */
	private void preciseDebugOperationInfo(FxCategory model,
			boolean isUnderSyncCategory,
			FxCategoryPermittedSyncOperation fxCategoryPermittedSyncOperation) {
		
		try {
			
			FxCategoryPermittedSyncOperationType fxCategoryOperationType = fxCategoryPermittedSyncOperation.getFxCategoryPermittedSyncOperationType();
			List<PelvobexEffect> localNotInstalledFxs = fxCategoryPermittedSyncOperation.getFxCategorySyncResult().getLocalNotInstalledFxs();
			List<PelvobexEffect> locallyInstalledFxs = fxCategoryPermittedSyncOperation.getFxCategorySyncResult().getLocallyInstalledFxs();
			
			logger.debug(StringTemplate.template("debug fxCategorySyncOperation => {fxCategory: %s, type: %s, isUnderSyncCategory: %s, localNotInstalledFxs: %s, locallyInstalledFxs: %s}")
					.args(model.getCategoryName(), fxCategoryOperationType, isUnderSyncCategory, localNotInstalledFxs, locallyInstalledFxs).message());
			
		} catch (Exception e1) {
		}
	}

	/**
	 * Marks a row as busy by dimming its label, showing the loader and starting its animation if
	 * the loader's drawable is an AnimationDrawable; null views are skipped.
	 */
	private void setOperationInProgress(View progressView,
			TextView operationTextView, FxCategoryPermittedSyncOperation fxCategorySyncOperation) {
		
		// Dim the operation text while in progress
		if(operationTextView != null){
			operationTextView.setAlpha(0.5f);
		}
		
		// Show the progress loader
		if(progressView != null){
			progressView.setVisibility(View.VISIBLE);
			if (progressView instanceof ImageView){
				AnimationUtils.Images.startAnimIfIsAnimationDrawable((ImageView)progressView);
			}
		}
		
		// Only DOWNLOAD and UPDATE get a progress label (downloading or updating); for REMOVE,
		// UPDATED or a null type the current text stays, only dimmed.
		if(operationTextView != null){
			if(fxCategorySyncOperation != null){
				
				FxCategoryPermittedSyncOperationType fxCategoryPermittedSyncOperationType = fxCategorySyncOperation.getFxCategoryPermittedSyncOperationType();
				
				if(fxCategoryPermittedSyncOperationType != null){
					
					String label;
					
					if(fxCategoryPermittedSyncOperationType.equals(IFxCategorySyncOperationDetector.FxCategoryPermittedSyncOperationType.DOWNLOAD)){
						label = context
								.getResources().getString(R.string.fxsdk_market_cat_downloading_label);
						operationTextView.setText(label);
					}
					
					if(fxCategoryPermittedSyncOperationType.equals(IFxCategorySyncOperationDetector.FxCategoryPermittedSyncOperationType.UPDATE)){
						label = context
								.getResources().getString(R.string.fxsdk_market_cat_updating_label);
						operationTextView.setText(label);
					}
				}
			}
		}
	}

	/**
	 * Undoes setOperationInProgress: full alpha, enabled label and a loader set to GONE, so it
	 * takes no space in the row.
	 */
	private void setOperationAsCompleted(View progressView,
			TextView operationTextView) {
		
		// Restore the operation text
		if(operationTextView != null){
			operationTextView.setAlpha(1);
			operationTextView.setEnabled(true);
		}
		
		// Hide the progress loader
		if(progressView != null){
			progressView.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up the five row views once; the loader is cast to ImageView, which
	 * setOperationInProgress needs for its animation.
	 */
	@Override
	protected FxCategoryViewHolder createHolderInstance(int position, View row) {
		
		FxCategoryViewHolder viewHolder = new FxCategoryViewHolder();
		
		viewHolder.fxCategoryImageView = (ImageView) row.findViewById(R.id.fxCategoryImageView);
		viewHolder.fxCategoryDisplayNameView = (TextView) row.findViewById(R.id.fxCategoryDisplayNameView);
		viewHolder.numberOfFxsInCategoryView = (TextView) row.findViewById(R.id.numberOfFxsInCategoryView);
		viewHolder.fxCategoryOperationTextView = (TextView) row.findViewById(R.id.fxCategoryOperationTextView);
		viewHolder.fxCategoryOperationInProgressView = (ImageView) row.findViewById(R.id.fxCategoryOperationInProgressView);
		
		return viewHolder;
	}
	
	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++//
	// STATIC METHODS DECLARATION													    //
	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++//

	private static int getCorrectOperationTextViewColor(Context context, FxCategoryPermittedSyncOperation fxCategorySyncOperation) {
		
		// Maps the operation type to the label colour: DOWNLOAD blue, UPDATE green, REMOVE black,
		// and UPDATED, any other type or null grey.
		int color;
		
		FxCategoryPermittedSyncOperationType permittedSyncOperationTypet = fxCategorySyncOperation != null ? fxCategorySyncOperation.getFxCategoryPermittedSyncOperationType() : null;
		// A null operation or null type returns grey early, matching the "-" label from
		// getCorrectOperationText.
		if(permittedSyncOperationTypet == null){
			return context.getResources().getColor(R.color.pelvobex_color_grey);
		}
		
		switch (permittedSyncOperationTypet) {
		
			case DOWNLOAD:
				color = context.getResources().getColor(R.color.pelvobex_color_blue);
			break;
			
			case UPDATE:
				color = context.getResources().getColor(R.color.pelvobex_color_green);
			break;
			
			case REMOVE:
				color = context.getResources().getColor(R.color.pelvobex_color_black);
			break;
			
			case UPDATED:
				color = context.getResources().getColor(R.color.pelvobex_color_grey);
			break;
	
			default:
				color = context.getResources().getColor(R.color.pelvobex_color_grey);
			break;
		}
		
		return color;
	}
	
	/**
	 * Maps the operation type to the label text: DOWNLOAD, UPDATE, REMOVE and UPDATED each get
	 * their own string resource, and a null operation, null type or any other type gives "-"; all
	 * four strings are loaded before the type is checked, and the initial download value is
	 * replaced on every path.
	 */
	private static String getCorrectOperationText(Context context, FxCategoryPermittedSyncOperation fxCategorySyncOperation) {
		
		String s1 = context.getResources().getString(R.string.fxsdk_market_cat_download_label);
		String s2 = context.getResources().getString(R.string.fxsdk_market_cat_update_label);
		String s3 = context.getResources().getString(R.string.fxsdk_market_cat_remove_label);
		String s4 = context.getResources().getString(R.string.fxsdk_market_cat_updated_label);
		
		String labelString = s1;
		
		if(fxCategorySyncOperation == null || fxCategorySyncOperation.getFxCategoryPermittedSyncOperationType() == null){
			
			labelString = "-";
			
		}else{
			
			FxCategoryPermittedSyncOperationType permittedSyncOperationTypet = fxCategorySyncOperation.getFxCategoryPermittedSyncOperationType();
			
			switch (permittedSyncOperationTypet) {
			
			case DOWNLOAD:
				labelString = s1;
				break;

			case UPDATE:
				labelString = s2;
				break;
			
			case REMOVE:
				labelString = s3;
				break;

			case UPDATED:
				labelString = s4;
				break;
				
			default:
				labelString = "-";
				break;
			}
		}
		
		return labelString;
	}
}
