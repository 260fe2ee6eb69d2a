/*
 * Android fragment that overlays up to two animated effects on a picture, lets the user choose
 * which one to edit, and saves the result. onCreateView loads the picture into a working PNG,
 * starts its upload, and wires the controls. Gallery, touch and removal events then arrive on the
 * event bus and go through InterfaceControlsHelper, which reads and writes the shared slot fields:
 * the active effects, their view wrappers and selectedFxNumber. onCreateView must run before
 * onStart and onStop, because the helper they call is only built there.
 */
package pelvobex.com.lumyseditor.frags;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ealib.db.DeviceDatabase;
import com.ealib.io.FileManager;
import com.ealib.utils.DimensUtils;
import com.ealib.utils.DisplayUtils;
import com.ealib.utils.Size;
import com.ealib.utils.strings.StringTemplate;
import com.ealib.view.DisplayDinamicDimens;
import com.ealib.view.ViewUtils;
import com.pelvobex.core.CoreSettings;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.analytics.AnalyticsTrackers;
import com.pelvobex.core.app.PelvobexFragment;
import com.pelvobex.core.billing.BillingManager;
import com.pelvobex.core.models.ProbeLumy;
import com.pelvobex.core.probes.ProbesManager;
import com.pelvobex.core.service.PelvobexResponse;
import com.pelvobex.theme.PelvobexCenterToast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

import pelvobex.com.effectssdk.core.EffectsSDK;
import pelvobex.com.effectssdk.events.FxImageViewTouchedEvent;
import pelvobex.com.effectssdk.events.OpacitySetEvent;
import pelvobex.com.effectssdk.events.gallery.FxCategoryTapEvent;
import pelvobex.com.effectssdk.events.gallery.LocalEffectSelectedEvent;
import pelvobex.com.effectssdk.events.gallery.RemoveFxEvent;
import pelvobex.com.effectssdk.events.market.DetectedNewRemoteFxsEvent;
import pelvobex.com.effectssdk.frags.market.MarketFxIconUtil;
import pelvobex.com.effectssdk.models.PelvobexEffect;
import pelvobex.com.effectssdk.views.fx.FxAnimationConfig;
import pelvobex.com.effectssdk.views.fx.FxImageView;
import pelvobex.com.effectssdk.views.fx.IFxAnimationViewWrapper;
import pelvobex.com.effectssdk.views.opacity.OpacityControlOnTouchListener;
import pelvobex.com.lumyseditor.EditorRoutingUtils;
import pelvobex.com.lumyseditor.R;
import pelvobex.com.lumyseditor.frags.edit.EditUiFastPlayHelper;
import pelvobex.com.lumyseditor.frags.edit.EditUiPublishLumyHelper;
import pelvobex.com.lumyseditor.graphics.utils.LumyDrawings;
import pelvobex.com.lumyseditor.publish.LumyProbesAssetsManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * Each of the two effect slots keeps its effect, its animation wrapper and the category name of
 * its last tap. selectedFxNumber decides which slot gallery picks, opacity changes and removals
 * apply to.
 */
public class EditLumyFragment extends PelvobexFragment {
	static Logger logger = LoggerFactory.getLogger(EditLumyFragment.class);

	/**
	 * Used as the log tag for the result of the save probe.
	 */
	public static final String TAG = "EditLumyFragment";

	private ViewGroup rootView;
	private ViewGroup lumyEditDeskFrameLayout;
	private ImageView lumyPictureImageView;
	private ViewGroup editorLocalFxGalleryContainer;
	private LinearLayout navigationGalleryContainer;
	@Deprecated
	private ViewGroup opacityLevelControlView;
	@Deprecated
	private ViewGroup opacityLevelBarUI_View;
	private EffectsSDK effectsSDK;
	/**
	 * Working picture passed to publishing on save. It is set either to the given crop file or to
	 * the PNG copy written in onCreateView. It can stay null if building the copy fails before the
	 * assignment.
	 */
	private File editImagefile;

	private LumyProbesAssetsManager publishLumysManager;

	/**
	 * Each effect is assigned together with its wrapper below and cleared together with it in
	 * removeAllAboutFirstFx and removeAllAboutSecondFx.
	 */
	private PelvobexEffect firstActiveEffect;
	private PelvobexEffect secondActiveEffect;

	private IFxAnimationViewWrapper firstFxAnimationViewWrapper;
	private IFxAnimationViewWrapper secondFxAnimationViewWrapper;

	private ImageView gotoMarketImageView;
	private TextView saveTextView;

	private View addSecondFxBtnView;
	private View backFromSecondFxBtnView;

	private TextView removeWatermark;
	private ImageView watermark;

	/**
	 * Besides choosing the slot, the value decides the tag suffix that the config below gives to
	 * effect views.
	 */
	enum SelectedFxNumber {
		FIRST_FX_SELECTED, SECOND_FX_SELECTED
	}

	/**
	 * Runs at construction, while selectedFxNumber is still null. The strategy reads the slot only
	 * when a tag is requested, not when the config is built.
	 */
	FxAnimationConfig fxAnimationConfig = this.useThisFxAnimationConfig();

	/**
	 * Null until onCreateView sets FIRST_FX_SELECTED. The null checks in the event handlers cover
	 * that window.
	 */
	private SelectedFxNumber selectedFxNumber;

	private InterfaceControlsHelper interfaceControlsHelper;

	private EditUiPublishLumyHelper editUiPublishLumyHelper;
	private EditUiFastPlayHelper editUiFastPlayHelper;

	/**
	 * Display names from the last category tap in each slot, reported with save analytics. Either
	 * may still be null if no tap arrived for that slot.
	 */
	private String firstCategory;
	private String secondCategory;

	/**
	 * Tags effect views by effect id plus the slot being edited. For id 12 this gives "12_1" in
	 * the first slot, "12_2" in the second and "12" with no slot. Because of this, the same effect
	 * chosen in both slots gets two different tags, and the tag lookup in
	 * applySelectedEffectOnView adds the second view instead of finding the first.
	 */
	private FxAnimationConfig useThisFxAnimationConfig() {
		// FxViewTagStrategy tells how FxImageView view instances will be tag
		FxImageView.FxViewTagStrategy fxViewTagStrategy = new FxImageView.FxViewTagStrategy() {
			@Override
			public Object getTag(PelvobexEffect pelvobexEffect) {
				if ( SelectedFxNumber.FIRST_FX_SELECTED.equals(selectedFxNumber)) {
					return pelvobexEffect.getEffectId() + "_1";
				} else if ( SelectedFxNumber.SECOND_FX_SELECTED.equals(selectedFxNumber)) {
					return pelvobexEffect.getEffectId() + "_2";
				} else {
					return "" + pelvobexEffect.getEffectId();
				}
			}
		};
		FxAnimationConfig fxAnimationConfig = FxAnimationConfig.getDefault();
		fxAnimationConfig.setFxViewTagStrategy(fxViewTagStrategy);
		return fxAnimationConfig;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.publishLumysManager = LumyProbesAssetsManager.getInstance(getActivity());
		this.editUiFastPlayHelper = new EditUiFastPlayHelper(getActivity(), publishLumysManager);
		this.editUiPublishLumyHelper = new EditUiPublishLumyHelper(this, publishLumysManager,
				this.editUiFastPlayHelper);
		try {
			this.effectsSDK = EffectsSDK.getInstance(getActivity());
		} catch (Exception e) {
			logger.error("Error on EffectsSDK.getInstance", e);
		}
		AnalyticsTrackers.getInstance().trackScreenName("PhotoLumy");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (this.firstActiveEffect == null && this.secondActiveEffect == null) {
			rootView = (ViewGroup) inflater.inflate(R.layout.edit_lumy_layout, container, false);
			lumyEditDeskFrameLayout = (ViewGroup) rootView.findViewById(R.id.lumyEditDeskFrameLayout);
			lumyPictureImageView = (ImageView) rootView.findViewById(R.id.lumyPictureImageView);
			editorLocalFxGalleryContainer = (ViewGroup) rootView
					.findViewById(R.id.editorEditLumyBottomAreaContainer);

			navigationGalleryContainer = (LinearLayout) rootView
					.findViewById(R.id.editorEditLumyBottomAreaInnerContainer);
			opacityLevelControlView = (ViewGroup) rootView.findViewById(R.id.opacityLevelControlView);
			opacityLevelBarUI_View = (ViewGroup) rootView.findViewById(R.id.opacityLevelBarUI_View);
			gotoMarketImageView = (ImageView) rootView.findViewById(R.id.gotoMarketImageView);

			removeWatermark = (TextView) rootView.findViewById(R.id.removeWatermark);

			MarketFxIconUtil.setFxMarketCorrectIcon(getActivity(), gotoMarketImageView);
			saveTextView = (TextView) rootView.findViewById(R.id.saveTextView);
			saveTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSaveClick();
				}
			});

			addSecondFxBtnView = rootView.findViewById(R.id.addSecondFxBtnView);
			backFromSecondFxBtnView = rootView.findViewById(R.id.backFromSecondFxBtnView);

			PelvobexCore.getInstance(getActivity()).getRouter().routeTo("LocalCategoriesFxGalleryFragment", new Bundle());

			Bitmap sourceImage = null;
			// A path containing "lumyCropTemp" is used directly as the working file and must be
			// 640x640. Any other picture is decoded and written again as lumyCropTemp.png in the
			// crop temp directory. Because of that name, passing the copy back in later takes the
			// first branch.
			String imagePath = getArguments().getString(EditorRoutingUtils.intentKeys.SOURCE_IMAGE_PATH);
			if (imagePath.contains("lumyCropTemp")) {
				sourceImage = this.loadLumyBaseImage(imagePath);
			} else {
				try {
					sourceImage = BitmapFactory.decodeFile(imagePath);
					editImagefile = new File(pelvobexCore.getCropTmpImagesSdDirFile(), "lumyCropTemp.png");
					FileOutputStream fos = new FileOutputStream(editImagefile);
					sourceImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
				} catch (Exception e) {
					logger.error("Error on writing the working picture", e);
				}
			}

			// The working picture is uploaded at once, so that a save through the server reuses it.
			if (editImagefile != null) {
				editUiFastPlayHelper.startAsyncFastPlay(editImagefile.getAbsolutePath());
			}
			lumyPictureImageView.setImageBitmap(sourceImage);
			// The picture and, below, the watermark get the same default lumy area size, so the
			// watermark covers the picture exactly.
			Size imageDimes = LumyDrawings.LumyArea.defaultDimens(getActivity());

			DisplayDinamicDimens.adapter(getActivity()).onView(lumyPictureImageView)
					.height(imageDimes.getHeight()).width(imageDimes.getWidth());

			// The watermark and its purchase button are only shown to users who are not
			// watermark-free. For the others, the watermark field stays null.
			if (!pelvobexCore.getAuthenticationManager().getUserLogged().isWatermarkFreeUser()) {
				watermark = (ImageView) rootView.findViewById(R.id.watermark_logo);
				watermark.setVisibility(View.VISIBLE);

				DisplayDinamicDimens.adapter(getActivity()).onView(watermark).height(imageDimes.getHeight())
						.width(imageDimes.getWidth());
				removeWatermark.setVisibility(View.VISIBLE);
			}

			// Runs shortly after this method returns. The left padding is half the display width
			// minus the market icon width: with a 1080 px display and a 120 px icon, that is 540 -
			// 120 = 420 px.
			PelvobexCore.postDelayedOnUiThread(getActivity(), new Runnable() {
				@Override
				public void run() {
					int displayWidth = (DisplayUtils.getDisplayPxWidth(getActivity()) / 2);
					int marketWidth = ViewUtils.getWidth(gotoMarketImageView);

					displayWidth -= marketWidth;

					gotoMarketImageView.setPadding(displayWidth, 0, 8, 0);
				}
			}, 2L);

			// The first gallery pick therefore fills the first slot.
			selectedFxNumber = SelectedFxNumber.FIRST_FX_SELECTED;

			removeWatermark.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsTrackers.getInstance().trackAction("PhotoLumy", "ui_action", "button_press", "Buy remove Watermark");
					AnalyticsTrackers.getInstance().trackOneSignal("Buy remove Watermark", "");

					// On payment success, the user is flagged watermark-free, the change is saved
					// through updateUser, and both watermark views are hidden. Bad responses and
					// exceptions go to the shared fragment handlers.
					pelvobexCore.getBillingManager().callStoreService(new BillingManager.OnSendPaymentResultListener() {
						@Override
						public void onSendPaymentSuccess(PelvobexResponse pelvobexResponse) {
							AnalyticsTrackers.getInstance().trackAction("PhotoLumy", "background_action", "Buy remove Watermark", "Remove watermark ok");
							pelvobexCore.getAuthenticationManager().getUserLogged().setWatermarkFreeUser(true);
							pelvobexCore.getAuthenticationManager().updateUser(pelvobexCore.getAuthenticationManager().getUserLogged());
							removeWatermark.setVisibility(View.GONE);
							watermark.setVisibility(View.GONE);
						}

						@Override
						public void onBadResponseReceived(Response<PelvobexResponse> response) {
							PelvobexFragment.getGenericOnBadResponseReceived(EditLumyFragment.this.getActivity()).onBadResponseReceived(response);
						}

						@Override
						public void onExceptionOccurred(Throwable throwable) {
							PelvobexFragment.getGenericExceptionListener(EditLumyFragment.this.getActivity()).onExceptionOccurred(throwable);
						}
					});
				}
			});

			// The helper exists only once this branch has run, which the else branch and onStart
			// rely on.
			interfaceControlsHelper = new InterfaceControlsHelper();
			interfaceControlsHelper.registerOnBackButtonPressListener();

			this.drawView();

		} else {
			PelvobexCore.getInstance(getActivity()).getRouter().routeTo("LocalCategoriesFxGalleryFragment", new Bundle());
			interfaceControlsHelper.registerOnBackButtonPressListener();
		}

		return rootView;
	}

	/**
	 * editImagefile is set to the path before reading, so it keeps the path even when decoding
	 * fails. A null bitmap causes a NullPointerException, which is logged, and the method returns
	 * null. The size check throws an AssertionError, which is not an Exception: it escapes the
	 * catch and propagates once finally has released the stream.
	 */
	private Bitmap loadLumyBaseImage(String imagePath) {
		FileInputStream fis = null;
		try {
			editImagefile = new File(imagePath);
			fis = new FileInputStream(editImagefile);
			Bitmap sourceImage = BitmapFactory.decodeStream(fis);
			int width = sourceImage.getWidth();
			int height = sourceImage.getHeight();
			logger.debug(
					StringTemplate
							.template("received source input bitmap => {imagePath: %s, width: %s, height: %s}")
							.args(imagePath, width, height).message());
			if (width != 640 || height != 640) {
				throw new AssertionError(
						"Bitmap sourceImage dimens have to be 640x640 hen editing the lumy");
			}
			return sourceImage;
		} catch (Exception e) {
			logger.error("Error on decodeImage", e);
		} finally {
			FileManager.releaseInputStream(fis);
		}
		return null;
	}

	/**
	 * Sets the gallery container height from a display factor and wires the opacity, market,
	 * back-from-second and add-second controls. The back-from-second button posts a RemoveFxEvent
	 * that this fragment handles itself in onEvent(RemoveFxEvent).
	 */
	private void drawView() {
		float factor = DimensUtils.getFloat(getActivity(),
				R.dimen.effects_gallery_container_height_ondisplay_factor);

		DisplayDinamicDimens.adapter(getActivity())
				.onView(navigationGalleryContainer).dinamicHeight(factor).getDinamicHeight();

		opacityLevelControlView.setOnTouchListener(new OpacityControlOnTouchListener(getActivity(),
				opacityLevelControlView, opacityLevelBarUI_View));

		gotoMarketImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsTrackers.getInstance().trackAction("PhotoLumy", "ui_action", "button_press", "FxMarket");
				AnalyticsTrackers.getInstance().trackOneSignal("FxMarket", "");
				PelvobexCore.getInstance(getActivity()).getRouter().routeTo("FxCategoriesListMarketFragment", new Bundle());
			}
		});

		backFromSecondFxBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new RemoveFxEvent());
			}
		});

		addSecondFxBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAddSecondFxClick();
			}
		});

	}

	/**
	 * Switches edits to the second slot. If that slot is still empty, applying its wrapper does
	 * nothing, and the opacity bar is reset with factor 1f. The button is dimmed to 0.4 alpha
	 * until drawSecondFxControls sets it back to 1.
	 */
	private void onAddSecondFxClick() {
		AnalyticsTrackers.getInstance().trackAction("PhotoLumy", "ui_action", "button_press", "Add 2fx");
		AnalyticsTrackers.getInstance().trackOneSignal("Add 2fx", "");
		selectedFxNumber = SelectedFxNumber.SECOND_FX_SELECTED;

		interfaceControlsHelper.applySelectedEffectOnView(secondFxAnimationViewWrapper);
		interfaceControlsHelper.tryDeselectFxImageView(firstFxAnimationViewWrapper);
		interfaceControlsHelper.setOpacityLevelOfControls(secondFxAnimationViewWrapper);

		String message = getResources().getString(R.string.editor_add_2th_fx_header_label);
		PelvobexCenterToast.Show(getActivity(), message);

		addSecondFxBtnView.setAlpha(0.4f);
	}

	/**
	 * A gallery pick goes into the slot being edited, then the slot buttons are refreshed. The
	 * gallery container is brought to the front within its parent.
	 */
	public void onEvent(LocalEffectSelectedEvent event) {
		PelvobexEffect effect = event.getSelectedFx();
		interfaceControlsHelper.setSelectedEffect(effect);
		interfaceControlsHelper.drawSecondFxControls();
		editorLocalFxGalleryContainer.bringToFront();
	}

	/**
	 * Stores the tapped category name in the slot that is selected at the moment of the tap.
	 */
	public void onEvent(FxCategoryTapEvent event) {
		if (event != null) {
			if ( SelectedFxNumber.FIRST_FX_SELECTED.equals(selectedFxNumber)) {
				firstCategory = event.getFxCategory().getDisplayName();
			} else if ( SelectedFxNumber.SECOND_FX_SELECTED.equals(selectedFxNumber)) {
				secondCategory = event.getFxCategory().getDisplayName();
			}
		}
	}

	public void onEvent(DetectedNewRemoteFxsEvent event) {
		if (event != null) {
			logger.debug("Received event DetectedNewRemoteFxsEvent");
			MarketFxIconUtil.setFxMarketCorrectIcon(getActivity(), gotoMarketImageView);
		}
	}

	/**
	 * Clears the selection on both effects, then selects whichever slot holds the touched effect
	 * and sets the opacity bar to its view's alpha. If both slots hold an equal effect, the second
	 * check runs last, so the second slot ends up selected.
	 */
	public void onEvent(FxImageViewTouchedEvent event) {
		if (event != null) {
			PelvobexEffect pelvobexEffect = event.getPelvobexEffect();
			if (pelvobexEffect != null) {
				interfaceControlsHelper.tryDeselectFxImageView(firstFxAnimationViewWrapper);
				interfaceControlsHelper.tryDeselectFxImageView(secondFxAnimationViewWrapper);

				if (pelvobexEffect.equals(this.firstActiveEffect)) {
					selectedFxNumber = SelectedFxNumber.FIRST_FX_SELECTED;

					if (this.firstFxAnimationViewWrapper != null
							&& this.firstFxAnimationViewWrapper.getView() != null) {
						this.firstFxAnimationViewWrapper.getView().setSelected(true);
					}
					interfaceControlsHelper.setOpacityLevelOfControls(this.firstFxAnimationViewWrapper);
				}

				if (pelvobexEffect.equals(this.secondActiveEffect)) {
					selectedFxNumber = SelectedFxNumber.SECOND_FX_SELECTED;

					if (this.secondFxAnimationViewWrapper != null
							&& this.secondFxAnimationViewWrapper.getView() != null) {
						this.secondFxAnimationViewWrapper.getView().setSelected(true);
					}
					interfaceControlsHelper.setOpacityLevelOfControls(this.secondFxAnimationViewWrapper);
				}

			}

		}
	}

	/**
	 * Whenever a second effect exists, it is removed first, whichever slot is selected, and
	 * editing returns to the first slot. The first effect is removed only once no second effect is
	 * left and the first slot is selected. Example: with both effects set and the first slot
	 * selected, only the second is removed. Afterwards the slot buttons are redrawn.
	 */
	public void onEvent(RemoveFxEvent event) {

		if (this.selectedFxNumber != null) {
			if (this.secondActiveEffect != null) {
				this.secondFxAnimationViewWrapper.stopAnimation();
				interfaceControlsHelper.removeAllAboutSecondFx();
				this.selectedFxNumber = SelectedFxNumber.FIRST_FX_SELECTED;
			} else if ( SelectedFxNumber.FIRST_FX_SELECTED.equals(selectedFxNumber)
					&& this.firstActiveEffect != null) {
				this.firstFxAnimationViewWrapper.stopAnimation();
				interfaceControlsHelper.removeAllAboutFirstFx();

			} else if ( SelectedFxNumber.SECOND_FX_SELECTED.equals(selectedFxNumber)
					&& this.secondActiveEffect != null) {
				this.secondFxAnimationViewWrapper.stopAnimation();
				interfaceControlsHelper.removeAllAboutSecondFx();
				this.selectedFxNumber = SelectedFxNumber.FIRST_FX_SELECTED;
			}
			interfaceControlsHelper.drawSecondFxControls();
		}
	}

	@Deprecated
	public void onEvent(OpacitySetEvent event) {
		float alphaLevel = event.getAlphaLevel();
		IFxAnimationViewWrapper fx = interfaceControlsHelper.findSelectedFxViewWrapper();
		if (fx != null && fx.getView() != null) {
			fx.getView().setAlpha(alphaLevel);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		pelvobexCore.registerOnBus(this);
		interfaceControlsHelper.startAnimations();
	}

	@Override
	public void onStop() {
		pelvobexCore.unregisterOnBus(this);
		super.onStop();
		interfaceControlsHelper.stopAnimations();
	}

	/**
	 * With no effect set, this only shows a toast. Otherwise it stops the animations, builds a
	 * probe with the locale string (for example "en_US"), the platform and the app version, and
	 * sends it. The probe outcome is only logged, and publishing starts right away without waiting
	 * for it. The second slot is passed to publishing even when it is null.
	 */
	private void onSaveClick() {

		if (this.firstActiveEffect == null && this.secondActiveEffect == null) {
			String message = getResources().getString(R.string.editor_no_fx_applied_message);
			PelvobexCenterToast.Show(getActivity(), message);
		} else {
			interfaceControlsHelper.stopAnimations();

			AnalyticsTrackers.getInstance().trackAction("PhotoLumy", "ui_action", "button_press", "Save Lumy");
			AnalyticsTrackers.getInstance().trackOneSignal("Save Lumy", "");

			ProbeLumy probeLumy = new ProbeLumy();
			probeLumy.setLang(Locale.getDefault().toString());
			probeLumy.setOs("android");
			probeLumy.setVersion(pelvobexCore.getAuthenticationManager().getUserLogged().getAppVersion());

			// The probe records the second effect whenever one exists, as the publish call below
			// receives both slots.
			if (secondActiveEffect == null) {

				AnalyticsTrackers.getInstance().trackAction("PhotoLumy", "background_action", "FX Saved", firstCategory);
				AnalyticsTrackers.getInstance().trackOneSignal("FX Saved", "");
				probeLumy.setEffectName(firstActiveEffect.getName());
				probeLumy.setEffect2Name("");
			} else {

				AnalyticsTrackers.getInstance().trackAction("PhotoLumy", "background_action", "FX2 Saved",
						firstCategory + " " + secondCategory);
				AnalyticsTrackers.getInstance().trackOneSignal("FX2 Saved", "");
				probeLumy.setEffectName(firstActiveEffect.getName());
				probeLumy.setEffect2Name(secondActiveEffect.getName());
			}

			pelvobexCore.getProbesManager().sendLumy(probeLumy, new ProbesManager.OnSendLumyListener() {
				@Override
				public void onSendLumySuccess(PelvobexResponse pelvobexResponse) {
					Log.d(TAG, "Probe lumy sent");
				}

				@Override
				public void onBadResponseReceived(Response<PelvobexResponse> response) {
					Log.e(TAG, "Error probe lumy");
				}

				@Override
				public void onExceptionOccurred(Throwable throwable) {
					Log.e(TAG, "Error probe lumy");
				}
			});

			editUiPublishLumyHelper.publishLumy(editImagefile, firstActiveEffect, firstFxAnimationViewWrapper,
					secondActiveEffect, secondFxAnimationViewWrapper);
		}
	}

	/**
	 * Inner class that reads and changes the fragment's slot fields and views. Slot changes made
	 * by the event handlers go through its methods.
	 */
	class InterfaceControlsHelper {

		/**
		 * Returns the wrapper of the selected slot. The result is null when no slot is selected or
		 * that slot has no wrapper.
		 */
		private IFxAnimationViewWrapper findSelectedFxViewWrapper() {
			if (selectedFxNumber != null) {
				if ( SelectedFxNumber.FIRST_FX_SELECTED.equals(selectedFxNumber)) {
					return firstFxAnimationViewWrapper;
				} else if ( SelectedFxNumber.SECOND_FX_SELECTED.equals(selectedFxNumber)) {
					return secondFxAnimationViewWrapper;
				}
			}
			return null;
		}

		/**
		 * The tutorial check runs before the new effect is stored. After that, the selected slot's
		 * old effect is detached and stopped first, so its view does not stay on the desk. The new
		 * wrapper is then placed and started, the other slot is deselected, and the opacity bar
		 * follows the new view's alpha.
		 */
		private void setSelectedEffect(PelvobexEffect pelvobexEffect) {

			final DeviceDatabase<CoreSettings> settingsDeviceDatabase = PelvobexCore.getInstance(
					getActivity()).getSettingsDeviceDatabase();
			final CoreSettings cache = settingsDeviceDatabase.getCache();
			final boolean tutorialShown = cache.isEditLumyTapOnFxTutorialShown();

			// The tutorial toasts show while no first effect is active yet, before the new effect
			// is stored, until they have been shown once.
			if (firstActiveEffect == null && !tutorialShown) {
				onFirstTimeUserTapOnFx(settingsDeviceDatabase, cache);
			}

			if ( SelectedFxNumber.FIRST_FX_SELECTED.equals(selectedFxNumber)) {

				if (firstActiveEffect != null) {
					this.removeAllAboutFirstFx();
				}

				firstActiveEffect = pelvobexEffect;
				firstFxAnimationViewWrapper = effectsSDK.getLocalEffectsManager().getFxAnimationViewWrapper(
						fxAnimationConfig, getActivity(), pelvobexEffect, false);

				applySelectedEffectOnView(firstFxAnimationViewWrapper);
				tryDeselectFxImageView(secondFxAnimationViewWrapper);
				setOpacityLevelOfControls(firstFxAnimationViewWrapper);

			} else if ( SelectedFxNumber.SECOND_FX_SELECTED.equals(selectedFxNumber)) {

				if (secondActiveEffect != null) {
					this.removeAllAboutSecondFx();
				}

				secondActiveEffect = pelvobexEffect;

				secondFxAnimationViewWrapper = effectsSDK.getLocalEffectsManager()
						.getFxAnimationViewWrapper(fxAnimationConfig, getActivity(), pelvobexEffect, false);

				applySelectedEffectOnView(secondFxAnimationViewWrapper);
				tryDeselectFxImageView(firstFxAnimationViewWrapper);
				setOpacityLevelOfControls(secondFxAnimationViewWrapper);
			}
		}

		/**
		 * Shows two tutorial toasts in a row, then sets the shown flag and writes the settings. A
		 * write failure is only logged.
		 */
		private void onFirstTimeUserTapOnFx(DeviceDatabase<CoreSettings> settingsDeviceDatabase,
				CoreSettings cache) {
			String messageTutorial = EditLumyFragment.this.getResources().getString(
					R.string.editor_tutorial_first_tap_on_fx);
			PelvobexCenterToast.Show(getActivity(), messageTutorial);
			messageTutorial = EditLumyFragment.this.getResources().getString(
					R.string.editor_tutorial_first_tap_pinch_fx);
			PelvobexCenterToast.Show(getActivity(), messageTutorial);

			try {
				cache.setEditLumyTapOnFxTutorialShown(true);
				settingsDeviceDatabase.write(cache);
			} catch (Exception e) {
				logger.error("Error on save CoreSettings cache settingsDeviceDatabase", e);
			}
		}

		/**
		 * Passes the view's alpha to the bar as its width factor, so an alpha of 0.5 gives factor
		 * 0.5. A null wrapper resets the factor to 1f. A wrapper without a view leaves the bar
		 * unchanged.
		 */
		private void setOpacityLevelOfControls(IFxAnimationViewWrapper fxAnimationViewWrapper) {
			if (fxAnimationViewWrapper != null) {
				View fxImageView = fxAnimationViewWrapper.getView();
				if (fxImageView != null) {
					float alphaLevel = fxImageView.getAlpha();
					DisplayDinamicDimens.adapter(getActivity()).onView(opacityLevelBarUI_View)
							.dinamicWidth(alphaLevel);
				}
			} else {
				DisplayDinamicDimens.adapter(getActivity()).onView(opacityLevelBarUI_View)
						.dinamicWidth(1f);
			}

		}

		private void tryDeselectFxImageView(IFxAnimationViewWrapper fxAnimationViewWrapper) {
			if (fxAnimationViewWrapper != null) {
				View view = fxAnimationViewWrapper.getView();
				if (view != null) {
					view.setSelected(false);
				}
			}
		}

		/**
		 * Clears the effect, its view on the desk and its wrapper together, so the slot fields
		 * stay consistent with each other.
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

		/**
		 * Stops the animation only if it is running, then detaches the view from the desk when the
		 * desk exists.
		 */
		private void releaseEffectFromView(IFxAnimationViewWrapper fxAnimationViewWrapper) {
			if (fxAnimationViewWrapper != null) {
				if (fxAnimationViewWrapper.isRunningAnimation()) {
					fxAnimationViewWrapper.stopAnimation();
				}
				if (lumyEditDeskFrameLayout != null) {
					lumyEditDeskFrameLayout.removeView(fxAnimationViewWrapper.getView());
				}
			}
		}

		/**
		 * The view is added only once per tag and is marked selected. An animation that is not
		 * running is started. In the second slot it starts at the first effect's current frame so
		 * the two stay in step: if the first is playing frame 30, the second starts at frame 30,
		 * and at frame 0 when there is no first wrapper.
		 */
		private void applySelectedEffectOnView(final IFxAnimationViewWrapper fxAnimationViewWrapper) {
			if (fxAnimationViewWrapper != null) {
				FxImageView fxView = fxAnimationViewWrapper.getView();
				if (fxView != null) {
					// The view is added to the desk only when no child there carries its tag.
					// Otherwise the existing child is left in place and the view is only marked
					// selected.
					View viewByTag = ViewUtils.getViewByTag(lumyEditDeskFrameLayout, fxView.getTag());
					if (viewByTag == null) {
						lumyEditDeskFrameLayout.addView(fxView);
					}
					fxView.setSelected(true);
				}

				if (fxAnimationViewWrapper.isRunningAnimation()) {
					// do nothing animation is already running
				} else {
					if ( SelectedFxNumber.SECOND_FX_SELECTED.equals(selectedFxNumber)) {
						int frameOfFirstFx = 0;
						if (firstFxAnimationViewWrapper != null) {
							frameOfFirstFx = firstFxAnimationViewWrapper.getPlayingFrameIndex();
						}
						fxAnimationViewWrapper.startFxAnimation(frameOfFirstFx);
						if (fxView.getPelvobexEffect().isAudioLumy(getActivity())) {
							new Runnable() {
								@Override
								public void run() {
									int frameOfFirstFx = firstFxAnimationViewWrapper.getPlayingFrameIndex();
									int millisFrames = 50;
									int startTimeFxAudio = frameOfFirstFx * millisFrames;
								}
							};
						}
					} else {
						fxAnimationViewWrapper.startFxAnimation();
					}
				}
			}
		}

		/**
		 * Starts both slots that have a wrapper, using the call without a frame index.
		 */
		private void startAnimations() {
			if (firstFxAnimationViewWrapper != null) {
				firstFxAnimationViewWrapper.startFxAnimation();
			}
			if (secondFxAnimationViewWrapper != null) {
				secondFxAnimationViewWrapper.startFxAnimation();
			}
		}

		private void stopAnimations() {
			if (firstFxAnimationViewWrapper != null) {
				firstFxAnimationViewWrapper.stopAnimation();
			}
			if (secondFxAnimationViewWrapper != null) {
				secondFxAnimationViewWrapper.stopAnimation();
			}
		}

		/**
		 * With the first slot selected, the add button shows at full alpha only once a first
		 * effect exists, and the back button is hidden. With the second slot selected and filled,
		 * the back button replaces the add button. With the second slot selected but empty,
		 * nothing changes, so the dimmed add button stays.
		 */
		public void drawSecondFxControls() {
			if ( SelectedFxNumber.FIRST_FX_SELECTED.equals(selectedFxNumber)) {

				if (firstActiveEffect != null) {
					addSecondFxBtnView.setVisibility(View.VISIBLE);
					addSecondFxBtnView.setAlpha(1f);
					backFromSecondFxBtnView.setVisibility(View.GONE);
				} else {
					addSecondFxBtnView.setVisibility(View.GONE);
					backFromSecondFxBtnView.setVisibility(View.GONE);
				}

			} else if ( SelectedFxNumber.SECOND_FX_SELECTED.equals(selectedFxNumber)) {
				if (secondActiveEffect != null) {
					addSecondFxBtnView.setVisibility(View.GONE);
					backFromSecondFxBtnView.setVisibility(View.VISIBLE);
				}
			}
		}

		/**
		 * The root view is made focusable in touch mode and focused so that it receives key
		 * events. A back key press leaves through the router when both slots are empty, and posts
		 * a RemoveFxEvent when a first effect exists. Every back key press is consumed, including
		 * when only a second effect is set. Key releases and other keys return false.
		 */
		public void registerOnBackButtonPressListener() {
			if (rootView != null) {
				rootView.setFocusableInTouchMode(true);
				rootView.requestFocus();
				rootView.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
							if (firstActiveEffect == null && secondActiveEffect == null) {
								PelvobexCore.getInstance(getActivity()).getRouter().goBack();
							} else if (firstActiveEffect != null && secondActiveEffect == null) {
								EventBus.getDefault().post(new RemoveFxEvent());
							} else if (firstActiveEffect != null && secondActiveEffect != null) {
								EventBus.getDefault().post(new RemoveFxEvent());
							}
							return true;
						}
						return false;
					}
				});
			}
		}
	}
}
