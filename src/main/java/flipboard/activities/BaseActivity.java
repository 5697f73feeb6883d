package flipboard.activities;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import java.util.concurrent.atomic.AtomicInteger;

import flipboard.gui.Toaster;
import io.reactivex.rxjava3.core.Observable;

/**
 * Base of every screen: tells whether the screen can still take UI work, gives access to its
 * views, shows short messages to the user and asks for runtime permissions.
 *
 * <p>Written in Java so that Kotlin callers may read the state checks either as calls
 * ({@code isActive()}) or as properties ({@code isActive}).
 */
public class BaseActivity extends AppCompatActivity {

    private static final AtomicInteger nextPermissionRequest = new AtomicInteger();

    private Toaster toaster;

    /** Not finishing and not destroyed. */
    public boolean isActivityAlive() {
        return !isFinishing() && !isDestroyed();
    }

    /** Alive and its state not yet saved, so dialogs and fragments may still be shown. */
    public boolean isActive() {
        return isActivityAlive() && !getSupportFragmentManager().isStateSaved();
    }

    /** Between onStart and onStop. */
    public boolean isRunning() {
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    /** Resumed, in front of the user. */
    public boolean isInForeground() {
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    /** Whether the screen uses the night theme. */
    public boolean isDarkMode() {
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /** The container that holds the screen's layout. */
    public ViewGroup getRootView() {
        return findViewById(android.R.id.content);
    }

    public ViewGroup getContainerView() {
        return getRootView();
    }

    /** The view set with setContentView. */
    public View getContentView() {
        ViewGroup root = getRootView();
        return root.getChildCount() > 0 ? root.getChildAt(0) : root;
    }

    /** Shows short messages to the user. */
    public Toaster getToaster() {
        if (toaster == null) {
            toaster = new Toaster(this);
        }
        return toaster;
    }

    public Toaster getMessageBar() {
        return getToaster();
    }

    public Toaster getToastHelper() {
        return getToaster();
    }

    public Toaster getToastPresenter() {
        return getToaster();
    }

    public Toaster getFeedbackHelper() {
        return getToaster();
    }

    /**
     * Emits once whether {@code permission} is granted, asking the user first when it is not.
     */
    public Observable<Boolean> requestPermission(String permission) {
        return Observable.create(emitter -> {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                emitter.onNext(true);
                emitter.onComplete();
                return;
            }
            String key = "permission_request_" + nextPermissionRequest.incrementAndGet();
            ActivityResultLauncher<String>[] launcher = new ActivityResultLauncher[1];
            launcher[0] = getActivityResultRegistry().register(key, new ActivityResultContracts.RequestPermission(), granted -> {
                launcher[0].unregister();
                emitter.onNext(granted);
                emitter.onComplete();
            });
            emitter.setCancellable(() -> launcher[0].unregister());
            launcher[0].launch(permission);
        });
    }
}
