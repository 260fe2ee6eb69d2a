package com.pelvobex.core.routing;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pelvobex.core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens screens by route name in the current Activity's container and keeps their history.
 * The editor's gallery route goes into the current screen's bottom gallery container instead.
 * A screen left for another is kept as it was (detached) until back shows it again; the home starts a fresh history.
 */
public class PelvobexRouter {

    static Logger logger = LoggerFactory.getLogger(PelvobexRouter.class);
    static final String GALLERY_ROUTE = "LocalCategoriesFxGalleryFragment";
    static final String HOME_ROUTE = "MY_LUMYS_ROUTE";

    private final Map<String, Class<? extends Fragment>> routes = new HashMap<>();
    private final List<Fragment> history = new ArrayList<>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private int containerId;

    public void register(String routeName, Class<? extends Fragment> fragmentClass) {
        routes.put(routeName, fragmentClass);
    }

    /** Binds the router to the Activity whose container shows the screens. */
    public void attach(Activity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
        history.clear();
    }

    public Activity getActivity() {
        return activity;
    }

    public void routeTo(final String routeName, final Bundle args) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                Class<? extends Fragment> fragmentClass = routes.get(routeName);
                if (fragmentClass == null) {
                    logger.error("No route {}", routeName);
                    return;
                }
                Bundle bundle = args != null ? args : new Bundle();
                if (GALLERY_ROUTE.equals(routeName)) {
                    final Fragment gallery = Fragment.instantiate(activity, fragmentClass.getName(), bundle);
                    // asked for while the editor builds its view: shown once that view is in place
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.findViewById(R.id.editorEditLumyBottomAreaInnerContainer) != null) {
                                show(gallery, R.id.editorEditLumyBottomAreaInnerContainer);
                            }
                        }
                    });
                    return;
                }
                if (HOME_ROUTE.equals(routeName)) {
                    clear();
                }
                routeToClass(fragmentClass.getName(), bundle);
            }
        });
    }

    /** Opens a screen by its class name, as a launch intent names it. */
    public void routeToClass(String className, Bundle args) {
        Fragment fragment = Fragment.instantiate(activity, className, args);
        history.add(fragment);
        show(fragment, containerId);
    }

    /** Shows the previous screen; with none, the Activity ends. */
    public void goBack() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (history.size() < 2) {
                    activity.finish();
                    return;
                }
                history.remove(history.size() - 1);
                show(history.get(history.size() - 1), containerId);
            }
        });
    }

    public void clearHistory() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                clear();
            }
        });
    }

    /** Takes the current screen out of the history, so that the next route stands in its place. */
    public void removePreviuos() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (!history.isEmpty()) {
                    history.remove(history.size() - 1);
                }
            }
        });
    }

    /** The screen shown now is kept (detached) while the history holds it, else removed. */
    private void show(Fragment fragment, int container) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        FragmentManager manager = activity.getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment current = manager.findFragmentById(container);
        if (current != null) {
            if (history.contains(current)) {
                transaction.detach(current);
            } else {
                transaction.remove(current);
            }
        }
        if (fragment.isDetached()) {
            transaction.attach(fragment);
        } else {
            transaction.add(container, fragment);
        }
        transaction.commitAllowingStateLoss();
        manager.executePendingTransactions();
    }

    /** Drops the history; the screens kept for it go, but the one shown, which the next screen replaces. */
    private void clear() {
        for (Fragment fragment : history) {
            if (fragment.isDetached()) {
                fragment.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
        history.clear();
    }

    private void runOnUi(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }
}
