/*
 * Runs a background loop that, once a second while the monitor is initialized, purges succeeded
 * and unrecoverable processes and then advances the startable ones if a user is logged in and a
 * connection is available. A NEW process gets a broadcast asking for its effect URL and is marked
 * ACQUIRE_FX_URL_DISPATCHED. A SYS_DOWNLOAD_FAILED process is re-enqueued directly when its signed
 * URI has not expired, and is otherwise handled as NEW. Each database step holds the monitor's
 * lock. The loop condition is the constant true, so run returns normally only when the monitor was
 * not initialized.
 */
package pelvobex.com.effectssdk.download.process;

import android.content.Context;
import android.content.Intent;

import com.ealib.net.utils.ConnectivityInfo;
import com.ealib.utils.strings.StringTemplate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.auth.AuthenticationManager;
import com.pelvobex.core.models.PelvobexUser;

import java.util.List;

import pelvobex.com.effectssdk.bcast.AcquireFxUrlProcessBroadcastReceiver;
import pelvobex.com.effectssdk.core.EffectsManager;
import pelvobex.com.effectssdk.core.EffectsSDK;
import pelvobex.com.effectssdk.download.process.FxDownloadProcess.State;
import pelvobex.com.effectssdk.models.PelvobexEffect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FxDownloadProcessesMonitorRunnable implements Runnable {
	static Logger logger = LoggerFactory
			.getLogger(FxDownloadProcessesMonitorRunnable.class);

	private final Context context;
	private FxDownloadProcessesMonitor monitor;
	private EffectsManager effectsManager;

	/**
	 * Static and volatile so other threads see it; set true on entering run and false only when
	 * run returns.
	 */
	private static volatile boolean isRunning = false;

	/**
	 * Incremented before the check, so once a second construction has thrown, every later attempt
	 * also throws.
	 */
	private static int instancesCount = 0;

	public FxDownloadProcessesMonitorRunnable(Context context) {
		instancesCount++;

		this.context = context;
		this.monitor = FxDownloadProcessesMonitor.getInstance(context);

		if (instancesCount > 1)
			throw new IllegalStateException(
					"FxDownloadProcessesMonitorRunnable cannot be created more than once!");
	}

	private static final boolean RUN_TILL_APP_IS_ALIVE = true;

	@Override
	public void run() {
		isRunning = true;

		// Without an initialized monitor the loop is skipped and isRunning drops back to false at
		// once.
		boolean thr = monitor != null && monitor.isInitialize();

		if (thr) {

			Object dbReadWriteLock = monitor.getDbReadWriteLock();

			FxDownloadProcessesMonitor.FxDownloadProcessesDao fxDownloadProcessesDao = monitor
					.getFxDownloadProcessesDao();

			boolean operate = RUN_TILL_APP_IS_ALIVE;
			while (operate) {

				try {

					// Fetched on every pass so that the effects manager belongs to whichever user
					// is logged in now; onProcessFoundAsSysDownloadFailed uses this field.
					AuthenticationManager authenticationManager = PelvobexCore
							.getInstance(context).getAuthenticationManager();
					PelvobexUser pelvobexUserLogged = authenticationManager
							.getUserLogged();
					effectsManager = EffectsSDK.getInstance(context)
							.getEffectsManager(pelvobexUserLogged);

					// remove processes whose system download succeeded
					synchronized (dbReadWriteLock) {
						try {
							// Errors here are only logged so the loop goes on to the next step.
							monitor.removeSuccessCompletedProcesses();
						} catch (Exception e) {
							logger.debug(
									"Error on removeSuccessCompletedProcesses",
									e);
						}
					}

					// clear processes that exceeded their attempt limits
					synchronized (dbReadWriteLock) {
						try {
							monitor.removeUnrecoverableProcesses();
						} catch (Exception e) {
							logger.debug(
									"Error on removeUnrecoverableProcesses", e);
						}
					}

					// if there is an authenticated user and there is
					// connection available, process new requests
					boolean userLoggedAndConnectionAvailable = checkStartOrResumeMandatoryConditions();
					if (userLoggedAndConnectionAvailable) {
						logger.debug(
								"checkStartOrResumeMandatoryConditions verified");
						StartableProcessesPickStrategy startableProcessesPickStrategy = monitor
								.getDefaultStartableProcessesPickStrategy();

						List<FxDownloadProcess> startableProcesses = null;
						// The lock covers only the pick; each handler below takes it again for its
						// own update.
						synchronized (dbReadWriteLock) {
							startableProcesses = fxDownloadProcessesDao
									.pickStartableProcesses(startableProcessesPickStrategy);
						}

						// dbg
						try {
							String js = startableProcesses != null
									? (new Gson()).toJson(startableProcesses,
											new TypeToken<List<FxDownloadProcess>>() {
											}.getType())
									: "null";

							StringTemplate msgTemplate = StringTemplate
									.template("found startableProcesses => %s");
							String msg = msgTemplate.args(js).message();
							logger.debug(msg);
						} catch (Exception e) {
						}
						// dbg ends

						boolean noValid = startableProcesses == null
								|| startableProcesses.isEmpty();
						if (noValid) {
							// no fx valid was found? ok no problems, wait
							// for 1 second and then retry
						} else {
							// for each found startable request execute logic
							for (FxDownloadProcess fxDownloadProcess : startableProcesses) {
								// Each process is handled separately; a handler catches its own
								// exceptions and resets that process to NEW, so one failure does
								// not stop the rest of the list.
								onStartableFxDownloadProcessLogic(
										fxDownloadProcess);
							}
						}
					}
				} catch (Exception e) {
					logger.error("Error on main loop execution", e);
				}

				// SPIN
				try {
					// An interrupt only cuts the pause short; the loop continues.
					Thread.sleep(1000l);
				} catch (InterruptedException e) {
				}

				operate = RUN_TILL_APP_IS_ALIVE;
			}
		}

		isRunning = false;
	}

	/**
	 * Reads the authentication manager fresh on each call, so logging out or losing connectivity
	 * pauses picking from the next pass.
	 */
	private boolean checkStartOrResumeMandatoryConditions() {
		AuthenticationManager authenticationManager = PelvobexCore
				.getInstance(context).getAuthenticationManager();

		return authenticationManager != null
				&& authenticationManager.isUserLogged()
				&& ConnectivityInfo.isConnectionAvailable(context);
	}

	/**
	 * Dispatches on state: NEW goes to the URL-acquire broadcast, SYS_DOWNLOAD_FAILED to a retry,
	 * and any other state is left untouched.
	 */
	private void onStartableFxDownloadProcessLogic(
			FxDownloadProcess fxDownloadProcess) {

		boolean valid = fxDownloadProcess != null
				&& fxDownloadProcess.getFx() != null;
		if (valid) {
			PelvobexEffect fx = fxDownloadProcess.getFx();

			State currentState = fxDownloadProcess.getState();

			if (currentState != null) {
				// modify atomically fx_down_proc db in order to let
				// understand that this fxDownloadProcess should not be
				// executed another time and then dispatch the signal

				State state = fxDownloadProcess.getState();
				if (State.NEW.equals(state)) {
					onProcessFoundAsNew(fxDownloadProcess);
				} else if (State.SYS_DOWNLOAD_FAILED.equals(state)) {
					onProcessFoundAsSysDownloadFailed(fxDownloadProcess);
				}

			} else {
				// bogus ?
				StringTemplate warningTemplate = StringTemplate.template(
						"WARNING!!! Found null state on fxDownloadProcess => {fxId: %s, fxName: %s}");
				logger.debug(warningTemplate.args(fx.getEffectId(), fx.getName())
						.message());
			}

		} else {
			// bogus ? log the situation for debugging purposes
			StringTemplate warningTemplate = StringTemplate.template(
					"WARNING!!! Found null fxDownloadProcess or fx");
			logger.debug(warningTemplate.args().message());
		}

	}

	/**
	 * A retry with an unexpired signed URI enqueues the download again without changing either
	 * counter. An expired URI falls through to onProcessFoundAsNew, which re-enters the same lock,
	 * and Java monitors allow that. Any exception resets the process to NEW.
	 */
	private void onProcessFoundAsSysDownloadFailed(
			FxDownloadProcess fxDownloadProcess) {
		PelvobexEffect fx = fxDownloadProcess.getFx();
		try {

			synchronized (monitor.getDbReadWriteLock()) {

				boolean isExpiredUri = fxDownloadProcess.isSignedUriExpired();

				if (!isExpiredUri) {
					effectsManager.enqueueSysFxDownload(fx);

					// then update state on database
					fxDownloadProcess.setState(State.SYS_DOWNLOAD_ENQUEUED);
					monitor.getFxDownloadProcessesDao()
							.updateProcess(fxDownloadProcess);

					// dbg
					try {
						String js = fxDownloadProcess != null
								? (new Gson()).toJson(fxDownloadProcess,
										new TypeToken<FxDownloadProcess>() {
										}.getType())
								: "null";

						StringTemplate warningTemplate = StringTemplate.template(
								"onProcessFoundAsSysDownloadFailed SYS_DOWNLOAD signal sent => %s");
						logger.debug(warningTemplate.args(js).message());
					} catch (Exception e) {
					}
					// dbg ends
				} else {
					// dbg
					try {
						String js = fxDownloadProcess != null
								? (new Gson()).toJson(fxDownloadProcess,
										new TypeToken<FxDownloadProcess>() {
										}.getType())
								: "null";

						StringTemplate warningTemplate = StringTemplate.template(
								"onProcessFoundAsSysDownloadFailed URL_EXPIRED goto onProcessFoundAsNew => %s");
						logger.debug(warningTemplate.args(js).message());
					} catch (Exception e) {
					}
					// dbg ends
					// current process is valid but per-se it resulted to be
					// unusable since the signed uri of fx from which the
					// file
					// should be pulled are expired!
					onProcessFoundAsNew(fxDownloadProcess);
				}
			}

		} catch (Exception e) {
			// error happened set state as NEW
			synchronized (monitor.getDbReadWriteLock()) {
				fxDownloadProcess.setState(State.NEW);
				monitor.getFxDownloadProcessesDao()
						.updateProcess(fxDownloadProcess);
			}

			// dbg
			try {
				String js = fxDownloadProcess != null
						? (new Gson()).toJson(fxDownloadProcess,
								new TypeToken<FxDownloadProcess>() {
								}.getType())
						: "null";

				StringTemplate msgTemplate = StringTemplate
						.template("onProcessFoundAsSysDownloadFailed rollback as NEW => %s");
				String msg = msgTemplate.args(js).message();
				logger.debug(msg, e);
			} catch (Exception e1) {
			}
			// dbg ends
		}

	}

	/**
	 * The state is set before the lock, but the broadcast and the persisted update happen together
	 * under it. On any exception the process is saved as NEW and the method returns early,
	 * skipping the success log.
	 */
	private void onProcessFoundAsNew(FxDownloadProcess fxDownloadProcess) {

		try {

			Long fxId = fxDownloadProcess.getFx().getEffectId();
			// send the message
			Intent intent = new Intent();
			intent.setAction(AcquireFxUrlProcessBroadcastReceiver.ON_START_ACQUIRE_FX_PROCESS_ACTION);
			intent.putExtra(AcquireFxUrlProcessBroadcastReceiver.extras.FX_ID_KEY_LONG, fxId);

			fxDownloadProcess.setState(State.ACQUIRE_FX_URL_DISPATCHED);

			synchronized (monitor.getDbReadWriteLock()) {
				context.sendBroadcast(intent);
				monitor.getFxDownloadProcessesDao()
						.updateProcess(fxDownloadProcess);
			}
		} catch (Exception e) {
			// error happened set state as NEW
			synchronized (monitor.getDbReadWriteLock()) {
				fxDownloadProcess.setState(State.NEW);
				monitor.getFxDownloadProcessesDao()
						.updateProcess(fxDownloadProcess);
			}

			// dbg
			try {
				String js = fxDownloadProcess != null
						? (new Gson()).toJson(fxDownloadProcess,
								new TypeToken<FxDownloadProcess>() {
								}.getType())
						: "null";

				StringTemplate msgTemplate = StringTemplate
						.template("onProcessFoundAsNew rollback as NEW => %s");
				String msg = msgTemplate.args(js).message();
				logger.debug(msg, e);
			} catch (Exception e1) {
			}
			// dbg ends

			return;
		}

		// dbg
		try {
			String js = fxDownloadProcess != null
					? (new Gson()).toJson(fxDownloadProcess,
							new TypeToken<FxDownloadProcess>() {
							}.getType())
					: "null";

			StringTemplate msgTemplate = StringTemplate
					.template("onProcessFoundAsNew ACQUIRE_FX_URL_DISPATCHED signal sent => %s");
			String msg = msgTemplate.args(js).message();
			logger.debug(msg);

		} catch (Exception e) {
		}
		// dbg ends
	}

	/**
	 * Static, so it reports on the single runnable whatever instance would be asked.
	 */
	public static boolean isRunning() {
		return isRunning;
	}

}
