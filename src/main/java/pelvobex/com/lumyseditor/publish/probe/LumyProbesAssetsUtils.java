/*
 * Decides, for each cached lumy, what the UI shows and which background work to start.
 * drawLumyThumb picks local or live files and draws a thumbnail, a waiting animation or a broken
 * icon on the UI thread. The two download starters hand work to LumyProbesAssetsManager when a
 * file is missing and the process finished successfully with unexpired URLs. shouldStartProbe
 * covers expired URLs or an unfinished process, and startProbe then asks the server for the
 * creation status.
 */
package pelvobex.com.lumyseditor.publish.probe;

import android.content.Context;
import android.widget.ImageView;

import com.ealib.utils.strings.StringTemplate;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.auth.AuthenticationManager;
import com.pelvobex.core.models.LumyLocalCache;
import com.pelvobex.core.models.MyLumyLocalCache;
import com.pelvobex.core.ui.AnimationUtils;
import com.squareup.picasso.Picasso;

import java.io.File;

import pelvobex.com.lumyseditor.R;
import pelvobex.com.lumyseditor.publish.LumyProbesAssetsManager;
import pelvobex.com.lumyseditor.publish.probe.service.ProbeLumyCreationProcessRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LumyProbesAssetsUtils {

	private static LumyProbesAssetsUtils instance;
	
	private Context context;
	private LumyProbesAssetsManager publishLumysManager;
	Logger logger = LoggerFactory.getLogger(LumyProbesAssetsUtils.class);
	
	/**
	 * Creates the single instance on the first call and keeps that first context; contexts passed
	 * in later calls are ignored.
	 */
	public final static LumyProbesAssetsUtils getInstance(Context context) {
		
		if(instance == null) 	
			instance = new LumyProbesAssetsUtils(context);
		
		return instance;
	}
	
	private LumyProbesAssetsUtils(Context context) {
		this.context = context ;
		this.publishLumysManager = LumyProbesAssetsManager.getInstance(context) ;
	}
	
	public void drawLumyThumb(final LumyLocalCache model, final ImageView lumyImageView) {
		
		if(model != null) {
			final File lumyThumbImageFile;
			// A live lumy's URLs are used directly as file paths, while any other lumy takes its
			// files from the local cache through the context.
			if(model.isLiveLumy()) {
				lumyThumbImageFile = new File(model.getThumbImageUrl()) ;
			} else {
				lumyThumbImageFile = model.getLocalThumbImageFile(context) ;
			}
			
			final File lumyVideoFile;
			if(model.isLiveLumy()) {
				lumyVideoFile = new File(model.getVideoUrl()) ;
			} else {
				lumyVideoFile = model.getLocalDestinationFile(context) ;
			}

            // All checks run inside the UI-thread task, so file existence is read when the task
            // runs, not when drawLumyThumb is called.
            PelvobexCore.runOnUiThread(context, new Runnable() {
				@Override
				public void run() {
					if(lumyThumbImageFile != null) {
						if(lumyThumbImageFile.exists()) {
							Picasso.with(context).load(lumyThumbImageFile).into(lumyImageView);

							// The thumbnail is dimmed to 0.4 alpha while the video file is missing
							// and set back to 1.0 once it exists.
							if(lumyImageView != null && lumyVideoFile != null) {
								if(lumyVideoFile.exists()) {
									lumyImageView.setAlpha(1.0f) ;
								} else {
									lumyImageView.setAlpha(0.4f);
								}
							}
						} else {
							// A missing thumbnail shows the animated waiting icon unless the lumy
							// is considered broken; in that case the broken-lumy icon is shown and
							// its probe counters are logged.
							if(!model.isConsideredBroken()) {
								Picasso.with(context).load(R.drawable.wait_download_icon).into(lumyImageView);
                                AnimationUtils.Images.startAnimIfIsAnimationDrawable(lumyImageView);
                            } else {
								

								logger.debug(StringTemplate.template("lumy is considered broken {shareId: %s, lastProbeDate: %s, " +
										"probeAttemptsCount: %s, isConsideredBroken: %s}")
										.args(
												model.getShareId(), 
												model.getLastProbeDate(),
												model.getProbeAttemptsCount(),
												model.isConsideredBroken())
										.message());
	
								Picasso.with(context).load(R.drawable.ic_lumy_rotto_piccolo).into(lumyImageView);
							}
						}
					}
				}
			});
		}
	}

	public void startThumbDownloadIfNeeded(MyLumyLocalCache model) {
		if(model != null) {			
			File lumyThumbImageFile = model.getLocalThumbImageFile(context) ;

			if(lumyThumbImageFile != null){ 
				if(!lumyThumbImageFile.exists()) {
					if(!model.isConsideredBroken()) {
						// Downloads start only for a finished, successful process whose probe URLs
						// are still valid; when the URLs have expired nothing happens here, and
						// shouldStartProbe is the check that covers that case.
						if(model.isLumyProcessCompleted() && model.isLumyCreationSuccess()) {
							
							boolean areExpiredUrls = model.areProbeUrlsExpired();

							if(!areExpiredUrls) {
								
								logger.debug(StringTemplate.template("asyncCacheLumyThumbFile => {lumyShareId: %s}")
										.args(model.getShareId())
										.message());
								
								publishLumysManager.asyncCacheLumyThumbFile(model);
							}
						}
					}
				}
			}
		}
	}
	
	public void startVideoDownloadIfNeeded(MyLumyLocalCache model) {
		if(model != null) {
			File lumyVideoFile = model.getLocalDestinationFile(context) ;
			if(lumyVideoFile != null) {
				if(!lumyVideoFile.exists()) {
					if(!model.isConsideredBroken()) {
						if(model.isLumyProcessCompleted() && model.isLumyCreationSuccess()) {
							
							boolean areExpiredUrls = model.areProbeUrlsExpired();

							if(!areExpiredUrls) {
								
								logger.debug(StringTemplate.template("asyncStartDownloadLumyVideo => {lumyShareId: %s}")
										.args(model.getShareId())
										.message());
								
								publishLumysManager.asyncStartDownloadLumyVideo(model);
							}
						}
					}
				} 
			}
		}
	}

	public boolean shouldStartProbe(LumyLocalCache model) {
		boolean shouldStartProbe = false ;
		if(model != null && !model.isLiveLumy()) {
						
			File lumyThumbImageFile = model.getLocalThumbImageFile(context) ;
			File lumyVideoFile = model.getLocalDestinationFile(context) ;
			// A probe is considered only when at least one of the thumbnail or video files is
			// known and missing; a null file counts as neither.
			if((lumyThumbImageFile != null && !lumyThumbImageFile.exists()) ||
                (lumyVideoFile != null && !lumyVideoFile.exists())) {


				if(!model.isConsideredBroken()) {
					
					
					// Example: completed, successful and expired URLs gives true; not completed
					// gives true whatever the other flags; completed but not successful gives
					// false, as does completed and successful with valid URLs, which the download
					// methods handle.
					if(model.isLumyProcessCompleted() && model.isLumyCreationSuccess()) {
						boolean areExpiredUrls = model.areProbeUrlsExpired();
						if(areExpiredUrls) {
							shouldStartProbe = true ;
						}
					}
						
					if(!model.isLumyProcessCompleted()) {
						shouldStartProbe = true ;
					} 
				}
			}
		}
		return shouldStartProbe ;
	}
	
	/**
	 * model must be non-null because it is read for logging and the request without a check; with
	 * no authentication manager or no logged user the call does nothing.
	 */
	public void startProbe(MyLumyLocalCache model) {

		AuthenticationManager authenticationManager = PelvobexCore.getInstance(context).getAuthenticationManager();
         
		if(authenticationManager != null) { 
             if(authenticationManager.isUserLogged()) { // User Logged 
                     
                     logger.debug(StringTemplate.template("lumyProcessNotCompleted OR lumyCreationNotSuccess for lumy {shareId: %s, " +
                             "areExpiredUrls: %s, isLumyProcessCompleted: %s, isLumyCreationSuccess: %s, probeAttemptsCount: %s}, run async probe")
                             .args(
                                 model.getShareId(), 
                                 model.areProbeUrlsExpired(),
                                 model.isLumyProcessCompleted(),
                                 model.isLumyCreationSuccess(),
                                 model.getProbeAttemptsCount())
                             .message());
                     
                     ProbeLumyCreationProcessRequest request = new ProbeLumyCreationProcessRequest(authenticationManager.getUserLogged());
                     request.setShareId(model.getShareId());
                     publishLumysManager.startAsyncProbeLumyCreationStatusProcess(request);
             }
   		}
	}
}
