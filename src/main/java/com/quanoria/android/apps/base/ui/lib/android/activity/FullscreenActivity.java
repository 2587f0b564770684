/*
 * Hosts one fragment full screen. The launching intent names the fragment class and its argument
 * bundle; FragmentArgs.createArgs packs them under "fragmentClass" and "arguments". On first
 * creation, onCreate reads both extras and adds the fragment to fragmentContainer in one
 * transaction. Any failure is shown through ErrorHandler rather than crashing. The close button is
 * wired, and the activity registers with LifecycleManager, which must exist by then. onStart and
 * onStop each build a window controller chosen by SDK level and call a() and d(1) on it
 * respectively.
 */
package com.quanoria.android.apps.base.ui.lib.android.activity;

import a2.p0_2;

import a4.e0_2;

import ah.b0_2;
import ah.m_2;
import ah.n_2;
import ah.o_2;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.quanoria.android.apps.lifecycle.manager.lib.android.LifecycleManager;
import com.quanoria.android.apps.vibration.meter.R;

import e1.n1_2;
import e1.x_2;

import error.ErrorHandler;

import listener.ActionClickListener;

import oh.d_2;
import oh.j_2;

import z0.e_2;

public final class FullscreenActivity extends s.h_2 {
    public static final int NO_FLAGS;

    static {
        NO_FLAGS = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        getWindow().getDecorView();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_fullscreen_activity);
        // After recreation the fragment manager restores the hosted fragment itself, so adding it
        // again would put a second copy in the container.
        if (savedInstanceState == null) {
            Object result;
            // Every exception in these setup steps is caught into result and checked afterwards. A
            // malformed intent therefore ends in an error message, not a crash.
            try {
                Bundle extras = getIntent().getExtras();
                if (extras == null) {
                    throw new IllegalArgumentException("Intent.extras is null");
                }
                Object fragmentClassValue = extras.get("fragmentClass");
                // A value that is not a Class becomes null and hits the same exception as a
                // missing key; the arguments extra below is handled the same way.
                final Class cls = (Class) (!(fragmentClassValue instanceof Class) ? null : fragmentClassValue);
                if (cls == null) {
                    throw new IllegalArgumentException("Bundle.getValue(fragmentClass) returned null");
                }
                Object argumentsValue = extras.get("arguments");
                final Bundle bundle = (Bundle) (!(argumentsValue instanceof Bundle) ? null : argumentsValue);
                if (bundle == null) {
                    throw new IllegalArgumentException("Bundle.getValue(arguments) returned null");
                }
                final p0_2 supportFragmentManager = this.m();
                j_2.e(supportFragmentManager, "getSupportFragmentManager(...)");
                final a2.a_2 transaction = new a2.a_2(supportFragmentManager);
                // The fragment is instantiated from cls with bundle as its arguments and placed
                // into fragmentContainer before h() is called on the transaction.
                transaction.f(R.id.fragmentContainer, transaction.d(cls, bundle), null);
                transaction.h();
                result = b0_2.a;
            }
            catch (final Throwable t) {
                result = o_2.a(t);
            }
            final Throwable error = n_2.a(result);
            if (error != null) {
                final String errorMessage = this.getString(R.string.unknownError);
                j_2.e(errorMessage, "getString(...)");
                ErrorHandler.showError(this, errorMessage, error);
            }
        }
        this.findViewById(R.id.closeButton).setOnClickListener(new ActionClickListener(0, this));
        final LifecycleManager manager = LifecycleManager.instance;
        // LifecycleManager.instance must be set before any FullscreenActivity is created;
        // otherwise onCreate throws after the content view is already set.
        if (manager == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        manager.activityRegistry.register(this);
    }

    @Override
    public final void onStart() {
        super.onStart();
        final Window window = this.getWindow();
        final x_2 viewController = new x_2(this.findViewById(R.id.rootContainer));
        // The checks run from the newest level down, so the first match wins. For example, API 28
        // fails the R test (30) and takes the O branch (26 and up).
        final int sdkInt = Build.VERSION.SDK_INT;
        (sdkInt >= Build.VERSION_CODES.R ? new n1_2.d_2(window, viewController)
                : sdkInt >= Build.VERSION_CODES.O ? new n1_2.c_2(window, viewController)
                : sdkInt >= Build.VERSION_CODES.M ? new n1_2.b_2(window, viewController)
                : new n1_2.a_2(window, viewController)).a();
    }

    @Override
    public final void onStop() {
        super.onStop();
        final Window window = this.getWindow();
        final x_2 viewController = new x_2(this.findViewById(R.id.rootContainer));
        // The controller is not stored, so onStop rebuilds it with the same SDK selection as
        // onStart.
        final int sdkInt = Build.VERSION.SDK_INT;
        (sdkInt >= Build.VERSION_CODES.R ? new n1_2.d_2(window, viewController)
                : sdkInt >= Build.VERSION_CODES.O ? new n1_2.c_2(window, viewController)
                : sdkInt >= Build.VERSION_CODES.M ? new n1_2.b_2(window, viewController)
                : new n1_2.a_2(window, viewController)).d(1);
    }

    /**
     * createArgs builds exactly the extras onCreate expects: the converted fragmentClass under
     * "fragmentClass" and bundle under "arguments". Both keys must stay in step with the reads in
     * onCreate.
     */
    public static final class FragmentArgs {
        public static Bundle createArgs(final d_2 fragmentClass, final Bundle bundle) {
            return e_2.b(new m_2[] { new m_2<>("fragmentClass", e0_2.c(fragmentClass)), new m_2<>("arguments", bundle) });
        }
    }
}
