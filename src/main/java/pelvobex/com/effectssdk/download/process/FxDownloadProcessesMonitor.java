/*
 * Keeps a persisted map from effect id to FxDownloadProcess in a JSON-backed device database and
 * exposes it through an inner DAO, a default pick strategy and state-transition methods. The DAO
 * reads the database's cached map, changes it and writes the whole map back. The database object
 * doubles as the lock returned by getDbReadWriteLock. pushRequest, the sys-download update methods
 * and the acquire-URL commit and rollback take that lock themselves; the two remove methods do
 * not, and the runnable wraps them in it. getInstance lazily creates one shared monitor, whose
 * constructor loads the database and records whether that worked.
 */
package pelvobex.com.effectssdk.download.process;

import android.content.Context;

import com.ealib.db.DeviceDatabase;
import com.ealib.db.DeviceDatabases;
import com.ealib.utils.strings.StringTemplate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pelvobex.com.effectssdk.core.EffectsManager;
import pelvobex.com.effectssdk.download.process.FxDownloadProcess.State;
import pelvobex.com.effectssdk.models.PelvobexEffect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FxDownloadProcessesMonitor {

	static Logger logger = LoggerFactory
			.getLogger(FxDownloadProcessesMonitor.class);

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static FxDownloadProcessesMonitor instance;

	/**
	 * True only if initDatabase finished without throwing in the constructor; the runnable's loop
	 * runs only when this is true.
	 */
	private boolean initialize = false;

	/**
	 * Synchronized on the class so that concurrent first calls cannot build two monitors; the
	 * context passed on the first call is the one kept, and later contexts are ignored.
	 */
	public static synchronized FxDownloadProcessesMonitor getInstance(
			Context context) {
		if (instance == null)
			instance = new FxDownloadProcessesMonitor(context);
		return instance;
	}

	private FxDownloadProcessesDao fxDownloadProcessesDao;

	private StartableProcessesPickStrategy startableProcessesPickStrategy;

	/**
	 * Works directly on the enclosing monitor's fxProcessesDatabase cache; apart from pushRequest,
	 * its methods do not lock, so callers that read and then update must hold getDbReadWriteLock.
	 */
	class FxDownloadProcessesDaoImpl implements FxDownloadProcessesDao {

		/**
		 * A null strategy yields an empty list; otherwise the strategy's result is returned as is,
		 * which the default strategy makes null for a null or empty cache.
		 */
		@Override
		public List<FxDownloadProcess> pickStartableProcesses(
				StartableProcessesPickStrategy strategy) {

			List<FxDownloadProcess> startable = null;

			if (strategy != null) {
				Map<Long, FxDownloadProcess> cache = fxProcessesDatabase
						.getCache();
				startable = strategy.filterStartableProcesses(cache);
			} else {
				startable = new ArrayList<FxDownloadProcess>();
			}

			return startable;
		}

		/**
		 * A process is unrecoverable once either counter has reached its maximum, even if the
		 * other is still below its limit; processes in any state qualify.
		 */
		@Override
		public List<FxDownloadProcess> getUnrecoverableProcesses() {
			List<FxDownloadProcess> list = new ArrayList<FxDownloadProcess>();

			Map<Long, FxDownloadProcess> cache = fxProcessesDatabase.getCache();

			boolean notNull = cache != null && !cache.isEmpty();
			if (notNull) {
				Set<Long> keys = cache.keySet();
				for (Long keyIfx : keys) {
					if (keyIfx != null) {
						FxDownloadProcess fxDownloadProcess = cache.get(keyIfx);

						if (fxDownloadProcess != null) {
							int prodCount = fxDownloadProcess
									.getAcquireFxUrlProcessAttemptsCount();
							int downCount = fxDownloadProcess
									.getSysDownloadProcessAttemptsCount();

							boolean thr_1 = prodCount >= FxDownloadProcess.MAX_ACQUIRE_FX_URL_PROCESS_ATTEMPTS;
							boolean thr_2 = downCount >= FxDownloadProcess.MAX_SYS_DOWNLOAD_PROCESS_ATTEMPTS;

							// Both flags are already computed, so the non-short-circuit | gives
							// the same result as ||.
							if (thr_1 | thr_2) {
								list.add(fxDownloadProcess);
							}
						}
					}
				}
			}

			return list;
		}

		/**
		 * Only processes whose state is SYS_DOWNLOAD_SUCCESS are returned; entries with a null
		 * state are skipped, and an empty or missing cache gives an empty list.
		 */
		@Override
		public List<FxDownloadProcess> getSuccessCompletedProcesses() {
			List<FxDownloadProcess> list = new ArrayList<FxDownloadProcess>();

			Map<Long, FxDownloadProcess> cache = fxProcessesDatabase.getCache();

			boolean notNull = cache != null && !cache.isEmpty();
			if (notNull) {
				Set<Long> keys = cache.keySet();
				for (Long keyIfx : keys) {
					if (keyIfx != null) {
						FxDownloadProcess fxDownloadProcess = cache.get(keyIfx);
						if (fxDownloadProcess != null
								&& fxDownloadProcess.getState() != null) {

							boolean thr = State.SYS_DOWNLOAD_SUCCESS
									.equals(fxDownloadProcess.getState());
							if (thr)
								list.add(fxDownloadProcess);
						}
					}
				}
			}

			return list;
		}

		/**
		 * Stores the process under its effect's id, replacing any entry with the same id, then
		 * writes the whole map; a write failure is only logged at debug level and not rethrown. A
		 * null process, a process without an effect, or a null cache leaves everything untouched.
		 */
		@Override
		public void updateProcess(FxDownloadProcess fxDownloadProcess) {

			Map<Long, FxDownloadProcess> cache = fxProcessesDatabase.getCache();

			boolean notNull = cache != null && fxDownloadProcess != null
					&& fxDownloadProcess.getFx() != null;
			if (notNull) {
				Long keyIfx = fxDownloadProcess.getFx().getEffectId();
				cache.put(keyIfx, fxDownloadProcess);
				try {
					fxProcessesDatabase.write(cache);
				} catch (Exception e) {
					logger.debug("ERROR on updateProcess", e);
				}
			}
		}

		/**
		 * Returns null when the database is missing, its cache is null or empty, or no process
		 * exists for the key.
		 */
		@Override
		public FxDownloadProcess get(long key) {
			FxDownloadProcess res = null;

			if (fxProcessesDatabase != null) {
				Map<Long, FxDownloadProcess> cache = fxProcessesDatabase
						.getCache();
				if (cache != null && !cache.isEmpty()) {
					res = cache.get(key);
				}
			}

			return res;
		}

		/**
		 * Replaces any existing process for the same effect id with a fresh one in state NEW, and
		 * does the put and write under the database lock so the runnable cannot interleave.
		 */
		@Override
		public void pushRequest(PelvobexEffect effect) throws Exception {
			if (fxProcessesDatabase != null) {
				FxDownloadProcess fxDownloadProcess = new FxDownloadProcess();
				fxDownloadProcess.setFx(effect);
				fxDownloadProcess.setState(State.NEW);

				Object dbReadWriteLock = getDbReadWriteLock();
				synchronized (dbReadWriteLock) {
					Map<Long, FxDownloadProcess> cache = fxProcessesDatabase
							.getCache();
					cache.put(effect.getEffectId(), fxDownloadProcess);
					fxProcessesDatabase.write(cache);
				}
			}
		}

		@Override
		public void clearAll() throws IOException {
			if (fxProcessesDatabase != null) {
				fxProcessesDatabase.clear();
			}
		}
	}

	/**
	 * Map keyed by effect id; this object is also the lock handed out by getDbReadWriteLock.
	 */
	private DeviceDatabase<Map<Long, FxDownloadProcess>> fxProcessesDatabase;
	private final Context context;

	private static final String FX_DOWNLOAD_PROCESSES_DBNAME = "fx_down_processes_db.jdb";

	/**
	 * A failure in initDatabase is logged and leaves initialize false, but the DAO and strategy
	 * are still created.
	 */
	public FxDownloadProcessesMonitor(Context context) {
		this.context = context;
		this.fxDownloadProcessesDao = new FxDownloadProcessesDaoImpl();
		this.startableProcessesPickStrategy = new StartableProcessesPickStrategyImpl();

		try {
			initDatabase();
			initialize = true;
		} catch (Exception e) {
			logger.error("Error on initialize", e);
		}
	}

	public void clearAllFxProcessRequests() throws IOException {
		this.fxDownloadProcessesDao.clearAll();
	}

	/**
	 * A process is startable when both attempt counters are below their maximums and its state is
	 * NEW or SYS_DOWNLOAD_FAILED; for example a SYS_DOWNLOAD_ENQUEUED process under both limits is
	 * skipped.
	 */
	class StartableProcessesPickStrategyImpl implements
			StartableProcessesPickStrategy {

		@Override
		public List<FxDownloadProcess> filterStartableProcesses(
				Map<Long, FxDownloadProcess> map) {

			List<FxDownloadProcess> startable = new ArrayList<FxDownloadProcess>();

			boolean valid = map != null && !map.isEmpty();
			if (valid) {
				Set<Long> keys = map.keySet();
				for (Long keyIfx : keys) {
					if (keyIfx != null) {
						FxDownloadProcess fxDownloadProcess = map.get(keyIfx);
						if (fxDownloadProcess != null
								&& fxDownloadProcess.getState() != null) {

							int prodCount = fxDownloadProcess
									.getAcquireFxUrlProcessAttemptsCount();
							int downCount = fxDownloadProcess
									.getSysDownloadProcessAttemptsCount();
							State state = fxDownloadProcess.getState();

							// validate thresholds
							boolean thr_1 = prodCount < FxDownloadProcess.MAX_ACQUIRE_FX_URL_PROCESS_ATTEMPTS;
							boolean thr_2 = downCount < FxDownloadProcess.MAX_SYS_DOWNLOAD_PROCESS_ATTEMPTS;
							boolean thr = thr_1 && thr_2;

							// validate status: only NEW and SYS_DOWNLOAD_FAILED
							// processes can be picked
							boolean sts = State.NEW.equals(state)
									|| State.SYS_DOWNLOAD_FAILED.equals(state);

							boolean isValid = thr && sts;
							if (isValid)
								startable.add(fxDownloadProcess);
						}
					}
				}

			} else {
				// Null rather than an empty list; the runnable treats both the same.
				startable = null;
			}

			return startable;
		}

	}

	public StartableProcessesPickStrategy getDefaultStartableProcessesPickStrategy() {
		return startableProcessesPickStrategy;
	}

	public FxDownloadProcessesDao getFxDownloadProcessesDao() {
		return fxDownloadProcessesDao;
	}

	public boolean isInitialize() {
		return initialize;
	}

	/**
	 * Creates the database only on the first call, then loads it each time. If the cache is still
	 * null after loading, an empty map is written so the store holds a map from then on, which
	 * pushRequest relies on when it puts into the cache.
	 */
	public synchronized void initDatabase() throws Exception {

		boolean firstTime = false;
		if (fxProcessesDatabase == null) {
			fxProcessesDatabase = DeviceDatabases.createJsonInstance(context, FX_DOWNLOAD_PROCESSES_DBNAME,
					new TypeToken<Map<Long, FxDownloadProcess>>() {
					});
		}

		fxProcessesDatabase.load();

		if (fxProcessesDatabase.getCache() == null) {
			firstTime = true;
		}

		if (firstTime) {
			Map<Long, FxDownloadProcess> map = new HashMap<Long, FxDownloadProcess>();
			fxProcessesDatabase.write(map);
		}

	}

	/**
	 * Always the database instance itself, so every holder of this lock also excludes pushRequest
	 * and the monitor's transaction methods.
	 */
	public Object getDbReadWriteLock() {
		return fxProcessesDatabase;
	}

	/**
	 * Collects SYS_DOWNLOAD_SUCCESS processes, logs them as JSON, removes each by effect id and
	 * writes once; nothing is written when there is nothing to remove. It takes no lock itself.
	 */
	public void removeSuccessCompletedProcesses() throws Exception {
		List<FxDownloadProcess> toRemove = fxDownloadProcessesDao
				.getSuccessCompletedProcesses();

		boolean valid = toRemove != null && !toRemove.isEmpty();
		if (valid) {
			Map<Long, FxDownloadProcess> cache = fxProcessesDatabase.getCache();

			// dbg
			String js = toRemove != null
					? (new Gson()).toJson(toRemove,
							new TypeToken<List<FxDownloadProcess>>() {
							}.getType())
					: "null";

			StringTemplate msgTemplate = StringTemplate
					.template("removeSuccessCompletedProcesses => %s");
			String msg = msgTemplate.args(js).message();
			logger.debug(msg);
			// dbg ends

			for (FxDownloadProcess p : toRemove) {
				Long ifx = p.getFx().getEffectId();
				cache.remove(ifx);
			}

			fxProcessesDatabase.write(cache);
		}
	}

	/**
	 * Same pattern as removeSuccessCompletedProcesses, but for processes that hit either attempt
	 * limit.
	 */
	public void removeUnrecoverableProcesses() throws Exception {
		List<FxDownloadProcess> unrecoverableProcesses = fxDownloadProcessesDao
				.getUnrecoverableProcesses();

		boolean valid = unrecoverableProcesses != null
				&& !unrecoverableProcesses.isEmpty();
		if (valid) {
			Map<Long, FxDownloadProcess> cache = fxProcessesDatabase.getCache();

			// dbg
			String js = unrecoverableProcesses != null
					? (new Gson()).toJson(unrecoverableProcesses,
							new TypeToken<List<FxDownloadProcess>>() {
							}.getType())
					: "null";

			StringTemplate msgTemplate = StringTemplate
					.template("removeUnrecoverableProcesses => %s");
			String msg = msgTemplate.args(js).message();
			logger.debug(msg);
			// dbg ends

			for (FxDownloadProcess p : unrecoverableProcesses) {
				Long ifx = p.getFx().getEffectId();
				cache.remove(ifx);
			}

			fxProcessesDatabase.write(cache);
		}
	}

	/**
	 * Marks the effect's process SYS_DOWNLOAD_SUCCESS and counts the attempt, so the runnable's
	 * next pass removes it; an effect with no stored process is ignored.
	 */
	public void updateFxDownloadProcessSuccessSysDownload(Context context,
			PelvobexEffect fx) {
		if (fx != null) {
			FxDownloadProcessesMonitor fxDownloadProcessesMonitor = FxDownloadProcessesMonitor
					.getInstance(context);

			Object dbReadWriteLock = fxDownloadProcessesMonitor
					.getDbReadWriteLock();
			FxDownloadProcessesDao fxDownloadProcessesDao = fxDownloadProcessesMonitor
					.getFxDownloadProcessesDao();

			synchronized (dbReadWriteLock) {
				FxDownloadProcess fxDownloadProcess = fxDownloadProcessesDao
						.get(fx.getEffectId());
				if (fxDownloadProcess != null) {
					fxDownloadProcess.setState(State.SYS_DOWNLOAD_SUCCESS);
					fxDownloadProcess.incrementSysDownloadProcessAttemptsCount();
					fxDownloadProcessesMonitor.getFxDownloadProcessesDao()
							.updateProcess(fxDownloadProcess);
				}
			}
		}
	}

	/**
	 * Marks the process SYS_DOWNLOAD_FAILED and counts a sys-download attempt; the default
	 * strategy then picks it again until that counter reaches its maximum, after which it is
	 * removed as unrecoverable.
	 */
	public void updateFxDownloadProcessFailedSysDownload(Context context,
			PelvobexEffect fx) {

		if (fx != null) {
			FxDownloadProcessesMonitor fxDownloadProcessesMonitor = FxDownloadProcessesMonitor
					.getInstance(context);

			Object dbReadWriteLock = fxDownloadProcessesMonitor
					.getDbReadWriteLock();
			FxDownloadProcessesDao fxDownloadProcessesDao = fxDownloadProcessesMonitor
					.getFxDownloadProcessesDao();

			synchronized (dbReadWriteLock) {

				FxDownloadProcess fxDownloadProcess = fxDownloadProcessesDao
						.get(fx.getEffectId());

				// The debug logging is wrapped so a JSON or template failure cannot block the
				// state update.
				try {
					// dbg
					String js = fxDownloadProcess != null
							? (new Gson()).toJson(fxDownloadProcess,
									new TypeToken<FxDownloadProcess>() {
									}.getType())
							: "null";

					StringTemplate msgTemplate = StringTemplate
							.template("updateFxDownloadProcessFailedSysDownload for process => %s");
					String msg = msgTemplate.args(js).message();
					logger.debug(msg);
					// dbg ends
				} catch (Exception e) {
				}

				if (fxDownloadProcess != null) {
					fxDownloadProcess.setState(State.SYS_DOWNLOAD_FAILED);
					fxDownloadProcess.incrementSysDownloadProcessAttemptsCount();
					fxDownloadProcessesMonitor.getFxDownloadProcessesDao()
							.updateProcess(fxDownloadProcess);
				}
			}
		}
	}

	/**
	 * Enqueues the system download before touching the process, so if enqueueSysFxDownload throws,
	 * the process keeps its state, date and counter.
	 */
	public void commitAcquireFxUrlTransaction(
			EffectsManager effectsManager, FxDownloadProcess fxDownloadProcess) {

		boolean isvalid = fxDownloadProcess != null && fxDownloadProcess.getFx() != null;
		if (isvalid) {
			PelvobexEffect fx = fxDownloadProcess.getFx();
			Object dbReadWriteLock = getDbReadWriteLock();

			synchronized (dbReadWriteLock) {
				effectsManager.enqueueSysFxDownload(fx);

				fxDownloadProcess.setState(State.SYS_DOWNLOAD_ENQUEUED);
				fxDownloadProcess.setFxGetSignedUriLastRequestDate(new Date());
				fxDownloadProcess.incrementAcquireFxUrlProcessAttemptsCount();
				getFxDownloadProcessesDao().updateProcess(fxDownloadProcess);
			}
		}
	}

	/**
	 * Returns the process to NEW but still counts the acquire attempt, so repeated failures
	 * eventually reach the acquire limit and the process is purged as unrecoverable.
	 */
	public void rollbackAcquireFxUrlTransaction(FxDownloadProcess process) {

		boolean isvalid = process != null && process.getFx() != null;
		if (isvalid) {
			Object dbReadWriteLock = getDbReadWriteLock();

			synchronized (dbReadWriteLock) {

				process.setState(State.NEW);
				process.setFxGetSignedUriLastRequestDate(null);
				process.incrementAcquireFxUrlProcessAttemptsCount();
				getFxDownloadProcessesDao().updateProcess(process);

			}
		}
	}

	public interface FxDownloadProcessesDao {
		void clearAll() throws IOException;

		FxDownloadProcess get(long key);

		List<FxDownloadProcess> getSuccessCompletedProcesses();

		List<FxDownloadProcess> getUnrecoverableProcesses();

		List<FxDownloadProcess> pickStartableProcesses(
				StartableProcessesPickStrategy strategy);

		void pushRequest(PelvobexEffect effect) throws Exception;

		void updateProcess(FxDownloadProcess fxDownloadProcess);
	}
}
