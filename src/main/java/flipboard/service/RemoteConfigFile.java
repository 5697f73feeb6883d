/*
 * Keeps a local copy of one remote configuration file and passes its bytes to registered
 * listeners. It downloads again when the copy is missing, not ready, or older than the refresh
 * interval. Downloads are conditional: the ETag and Last-Modified values from the last full
 * response are stored in shared preferences under keys built from the remote path and sent back. A
 * file with no downloaded copy falls back to a bundled asset if its name is in bundledFiles.
 * setReady guards readiness with wait/notify, and readiness is also posted to observeReady
 * subscribers; failures schedule a timed retry.
 */
package flipboard.service;

import android.content.SharedPreferences;
import android.util.Pair;

import androidx.collection.ArrayMap;

import common.HashUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Predicate;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import okio.Okio;
import okio.Sink;

import retrofit2.Response;

import app.feed.Logger;

import app.rx.ActionCallback;
import app.rx.EventBus;

public class RemoteConfigFile {
    static final Logger log = AppManager.getInstance().getLog();
    /**
     * Maps a remote path to the asset path of the copy shipped with the app. The last entry's
     * asset name differs from its remote name.
     */
    private static final Map<String, String> bundledFiles = new ArrayMap<>();
    private File localFile;
    /**
     * Holds the pending retry, if any; while it is set, further scheduleRefresh calls are ignored.
     */
    TimerTask refreshTask;
    boolean ready;
    private EventBus<RemoteConfigFile> readySubject = new EventBus<>();
    final List<RemoteConfigListener> listeners = new ArrayList<>();
    final String remotePath;

    static {
        bundledFiles.put("config.json", "config/config.json");
        bundledFiles.put("dynamicStrings.json", "config/dynamicStrings.json");
        bundledFiles.put("services.json", "config/services.json");
        bundledFiles.put("briefing-category-map-v2.json", "briefing-category-map.json");
    }

    RemoteConfigFile(String remotePath) {
        this.remotePath = remotePath;
        initLocalFile();
    }

    /**
     * Discards the local copy after a read failure, so the next attempt downloads afresh, and
     * retries two seconds later.
     */
    private void handleIoError(IOException io) {
        Logger.MAIN.warning("Removing local copy of remote %s: exception=%s", this.remotePath, io);
        setReady(false);
        this.localFile.delete();
        scheduleRefresh(2000L);
    }

    private void fetchIfNeeded(boolean synchronous) {
        AppManager appManager = AppManager.getInstance();
        boolean hasNetworkConnection = AppManager.getInstance().getNetworkManager().isConnected();
        boolean offlineMode = AppManager.getInstance().getNetworkManager().isOfflineMode();
        long pollingInterval = appManager.getConfigRefreshInterval();
        // On a metered network the interval is at least one day. A configured hour becomes
        // 86400000 ms, while a two-day interval stays as is.
        if (AppManager.getInstance().getNetworkManager().isMetered()) {
            pollingInterval = Math.max(pollingInterval, 86400000L);
        }
        // A missing local file reports lastModified 0, so it always counts as expired.
        boolean isExpired = System.currentTimeMillis() - this.localFile.lastModified() >= pollingInterval;
        if (hasNetworkConnection && !offlineMode && (!this.ready || isExpired)) {
            Pair<String, String> cacheValidators = getCacheValidators();
            String localETag = cacheValidators.first;
            String localLastModified = cacheValidators.second;
            // The filter passes only responses that saveResponse stored as a new file. A 304 only
            // refreshes the timestamp and yields nothing, so listeners are not called again.
            // Errors thrown while saving reach onError.
            AppManager.getInstance().getApiClient().fetchRemoteFile(this.remotePath, localETag, localLastModified).filter(new Predicate<Response<ResponseBody>>() {
                @Override
                public boolean test(Response<ResponseBody> t) {
                    return RemoteConfigFile.saveResponse(t.code(), t.body(), t.headers(), RemoteConfigFile.this);
                }
            }).subscribe(new ActionCallback<Response<ResponseBody>>() {
                @Override
                public void onNext(Response<ResponseBody> response) {
                    Logger logger = RemoteConfigFile.log;
                    String path = RemoteConfigFile.this.remotePath;
                    logger.debug("%s: ready", path);
                    RemoteConfigFile.this.loadAndDeliver(true);
                    RemoteConfigFile.this.notifyReady();
                }

                @Override
                public void onError(Throwable error) {
                    Logger logger = RemoteConfigFile.log;
                    String path = RemoteConfigFile.this.remotePath;
                    String message = error.getMessage();
                    logger.info("failed to load %s: %s", path, message);
                    // Retries after a minute if a usable copy already exists, or after five
                    // seconds if nothing is ready yet.
                    RemoteConfigFile.this.scheduleRefresh(RemoteConfigFile.this.ready ? 60000L : 5000L);
                }
            });
            return;
        }
        // When no download is needed, a synchronous caller still gets the existing copy delivered
        // and readiness announced. refresh passes false, so it does nothing here.
        if (synchronous) {
            log.info("not fetching %s: ready=%s", this.remotePath, this.ready, Boolean.TRUE);
            loadAndDeliver(false);
            notifyReady();
        }
    }

    public static boolean saveResponse(int statusCode, ResponseBody res, Headers headers, RemoteConfigFile file) {
        File localFile_ = file.getLocalFile();
        // Writing to a sibling ".new" file first leaves the current local copy intact if the
        // download fails partway.
        File tmp = new File(localFile_.toString() + ".new");
        boolean success = false;
        // Leaving this block closes the response body before returning.
        closeBody:
        {
            try {
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    // Not modified: touching the file's timestamp restarts the expiry period.
                    // success stays false, so no new content is delivered.
                    if (statusCode == 304) {
                        localFile_.setLastModified(System.currentTimeMillis());
                    } else {
                        // Status 418 signals maintenance and carries its reason in a response
                        // header, which becomes the thrown Error's message.
                        if (statusCode == 418) {
                            String message = headers.get("X-Flipboard-Reason");
                            throw new Error(message != null ? message : "service down for maintenance");
                        }
                        if (statusCode != 200 || res == null) {
                            String message = res != null ? "unexpected http response: " + res.toString() : "unexpected http response";
                            throw new Error(message);
                        }
                        Sink output = Okio.sink(tmp);
                        try {
                            res.source().readAll(output);
                        } finally {
                            output.close();
                        }
                        if (localFile_.exists()) {
                            localFile_.delete();
                        }
                        if (!tmp.renameTo(localFile_)) {
                            throw new Error("couldn't rename " + tmp + " to " + localFile_);
                        }
                        SharedPreferences.Editor editor = AppManager.getInstance().getPreferences().edit();
                        // Validators missing from the response are removed, so stale values are
                        // never sent with a later request.
                        String lastModified = headers.get("Last-Modified");
                        if (lastModified != null) {
                            editor.putString(file.getLastModifiedKey(), lastModified);
                        } else {
                            editor.remove(file.getLastModifiedKey());
                        }
                        String eTag = headers.get("Etag");
                        if (eTag != null) {
                            editor.putString(file.getETagKey(), eTag);
                        } else {
                            editor.remove(file.getETagKey());
                        }
                        editor.apply();
                        success = true;
                    }
                    // On the normal path, break out so the body is closed below. An exception
                    // instead closes it in the outer catch before rethrowing.
                    if (res != null) {
                        break closeBody;
                    }
                    return success;
                } catch (IOException io) {
                    io.printStackTrace();
                    throw rethrowUnchecked(io);
                }
            } catch (Throwable th) {
                if (res != null) {
                    res.close();
                }
                throw th;
            }
        }
        res.close();
        return success;
    }

    /**
     * Reads the current copy for one listener. A missing file reports a failure and does not mark
     * the file ready.
     */
    private void deliverLocal(RemoteConfigListener listener, boolean isBundled) {
        try {
            if (false) {
                throw (IOException) null;
            }
            byte[] bytes = readLocalBytes();
            if (bytes != null) {
                setReady(true);
                listener.onLoaded(this.remotePath, bytes, isBundled);
            } else {
                listener.onFailure("missing local file for: " + this.remotePath);
            }
        } catch (IOException e) {
            handleIoError(e);
        }
    }

    private synchronized void setReady(boolean ready) {
        if (this.ready != ready) {
            this.ready = ready;
            notifyAll();
        }
    }

    /**
     * Adding a listener already in the list does not duplicate it. If the file is already ready,
     * the listener gets the current bytes at once, flagged as not bundled.
     */
    void addListener(RemoteConfigListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
        if (this.ready) {
            deliverLocal(listener, false);
        }
    }

    public void refresh() {
        fetchIfNeeded(false);
    }

    public void reload() {
        // Clearing ready forces a download even if the copy is fresh. The synchronous flag makes
        // the local copy be delivered when no fetch is possible.
        setReady(false);
        fetchIfNeeded(true);
    }

    public void restart() {
        // Recomputes the local file name first, since it is derived from the built URL.
        initLocalFile();
        fetchIfNeeded(true);
    }

    public String getLastModifiedKey() {
        return "LastModified-" + this.remotePath;
    }

    public File getLocalFile() {
        return this.localFile;
    }

    public Observable<RemoteConfigFile> observeReady() {
        return this.readySubject.getStream();
    }

    public Pair<String, String> getCacheValidators() {
        String localETag = null;
        String localLastModified = null;
        String etagKey = getETagKey();
        String lastModifiedKey = getLastModifiedKey();
        // Both validators stay null when there is no local copy, because a 304 would then leave
        // nothing to load.
        if (getLocalFile().exists()) {
            localETag = AppManager.getInstance().getPreferences().getString(etagKey, null);
            localLastModified = AppManager.getInstance().getPreferences().getString(lastModifiedKey, null);
        }
        return new Pair<>(localETag, localLastModified);
    }

    public String getETagKey() {
        return "ETag-" + this.remotePath;
    }

    boolean isBundled() {
        return bundledFiles.containsKey(this.remotePath);
    }

    public boolean isReady() {
        return this.ready;
    }

    public byte[] readLocalBytes() {
        InputStream in = null;
        try {
            if (this.localFile.exists()) {
                log.info("Reading from downloaded version for " + this.remotePath);
                in = new FileInputStream(this.localFile);
            } else if (bundledFiles.containsKey(this.remotePath)) {
                log.info("Reading bundled version for " + this.remotePath);
                in = AppManager.getInstance().getAssets().open(bundledFiles.get(this.remotePath));
            }
            if (in != null) {
                // Sizes the buffer from available(); readFully then either fills it completely or
                // throws.
                byte[] data = new byte[in.available()];
                try {
                    new DataInputStream(in).readFully(data);
                    return data;
                } finally {
                    in.close();
                }
            } else {
                log.warning("failed to load %s", this.remotePath);
                return null;
            }
        } catch (IOException io) {
            log.warning("failed to load %s", this.remotePath);
            return null;
        }
    }

    void loadAndDeliver(boolean isBundled) {
        String error = null;
        byte[] bytes = readLocalBytes();
        // A failed read is still delivered: each listener gets onFailure with this message instead
        // of the bytes.
        if (bytes == null) {
            error = "failed to load file: " + this.remotePath;
        }
        try {
            if (false) {
                throw (IOException) null;
            }
            setReady(true);
            int remaining = this.listeners.size();
            // Walks the list from last to first by index, so a listener that removes itself during
            // its callback does not cause others to be skipped.
            while (true) {
                int index = remaining - 1;
                if (remaining <= 0) {
                    return;
                }
                RemoteConfigListener listener = this.listeners.get(index);
                if (error != null) {
                    listener.onFailure(error);
                } else {
                    listener.onLoaded(this.remotePath, bytes, isBundled);
                }
                remaining = index;
            }
        } catch (IOException e) {
            handleIoError(e);
        }
    }

    void notifyReady() {
        setReady(true);
        // Posts after the flag is set, so observeReady subscribers see isReady() as true.
        this.readySubject.post(this);
    }

    public void removeListener(RemoteConfigListener listener) {
        this.listeners.remove(listener);
    }

    synchronized void scheduleRefresh(long delayMillis) {
        // Nothing is scheduled in offline mode. Otherwise only the first request made while no
        // task is pending takes effect, so its delay wins.
        if (AppManager.getInstance().getNetworkManager().isOfflineMode()) {
            return;
        }
        if (this.refreshTask == null) {
            this.refreshTask = new TimerTask() {
                @Override
                public void run() {
                    RemoteConfigFile.this.refresh();
                    // Clears the field under the same lock that scheduleRefresh holds, so a new
                    // task can be scheduled afterwards.
                    synchronized (RemoteConfigFile.this) {
                        RemoteConfigFile.this.refreshTask = null;
                    }
                }
            };
            AppManager.getInstance().getTimer().schedule(this.refreshTask, delayMillis);
        }
    }

    void initLocalFile() {
        AppManager appManager = AppManager.getInstance();
        String urlPath = appManager.getUrlBuilder().buildUrl(this.remotePath);
        // The name is a hash of the full URL plus a "_1" suffix, so a different URL for the same
        // path gives a different local file.
        this.localFile = new File(appManager.getFilesDirectory(), HashUtil.hash(urlPath) + "_1");
        // Starts ready when a downloaded copy or a bundled fallback exists, so the file can be
        // read before any download.
        setReady(this.localFile.exists() || isBundled());
    }

    // Waits until ready or until the given wall-clock time in milliseconds has passed.
    public synchronized void waitUntilReady(long deadline) {
        try {
            // Loops because wait can return before the deadline while ready is still false. For a
            // deadline 5000 ms ahead it blocks for about five seconds at most, and it returns at
            // once if already ready or past the deadline.
            for (long now = System.currentTimeMillis(); now < deadline && !this.ready; now = System.currentTimeMillis()) {
                wait(deadline - now);
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Casting to the inferred type parameter avoids the checked-exception check. The declared
        // RuntimeException return lets callers write throw rethrowUnchecked(x), so the compiler
        // treats the call as ending that path.
        throw (T) thrown;
    }

    /**
     * Callbacks receive either the file's bytes with its remote path, or a failure message.
     */
    public interface RemoteConfigListener {
        void onFailure(String message);

        void onLoaded(String path, byte[] data, boolean isBundled);
    }
}
