/*
 * Runs the whole app in one activity. onCreate builds the store registry and the database helper,
 * hands both to the controller, and records the activity as the static instance. It shows an empty
 * placeholder view and builds the real screen only after the first layout pass has measured the
 * window. Each lifecycle callback forwards to the controller first, then loads, unloads, shows or
 * hides the screen view to match. Activity and permission results go to a single registered
 * ResultListener. The back button goes to the top form's label binder before the activity handles
 * it.
 */
package com.alsator.template;

import app.controller.AppController;
import app.database.DatabaseHelper;
import app.database.StoreRegistry;
import binding.DataBinder;
import com.alsator.template.view.BaseModelView;
import com.alsator.template.view.TemplateHost;
import com.alsator.template.view.controls.ControlView;
import com.alsator.template.view.controls.ViewFrame;
import forms.FormItem;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import theme.Theme;

import androidx.core.app.ActivityCompat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;

public final class MainActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Assigned in onCreate to the most recently created activity and read through getInstance or
     * Companion.getInstance.
     */
    private static MainActivity instance;
    public static final Companion Companion = new Companion(null);

    /**
     * These three are created in onCreate. Each read checks for null and throws
     * UninitializedPropertyAccessException, so touching them before onCreate fails loudly instead
     * of passing null on.
     */
    private StoreRegistry _model;
    private DatabaseHelper _database;
    private AppController _controller;

    /**
     * Null until the first global layout pass and again after onDestroy. Every lifecycle step on
     * the view checks for null, so callbacks in those windows skip the view and only drive the
     * controller.
     */
    private BaseModelView screenView;

    /**
     * A single slot: setting a listener replaces the previous one.
     */
    private ResultListener resultListener;

    /**
     * The screen needs the window's measured width and height, which are only known after layout.
     * The placeholder gives the window something to lay out so that size can be read.
     */
    private final void setupContentView() {
        View view = new View(this);
        setContentView(view);
        ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer.isAlive()) {
            // The screen is built once the first layout pass has measured the window
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so the screen is built only once. Without
                    // this, every later layout pass would create a new TemplateHost.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Insets are passed to Theme only from API P on. On R and later, system-bar
                    // insets ignoring visibility keep the top and bottom fixed even while the bars
                    // are hidden. On P and Q, stable insets are used instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        WindowInsets insets = view.getRootWindowInsets();
                        if (insets != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                Insets replacement = insets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                                Intrinsics.checkNotNullExpressionValue(replacement, "getInsetsIgnoringVisibility(...)");
                                Theme.Companion.applyInsets(replacement.top, replacement.bottom);
                            } else {
                                Theme.Companion.applyInsets(insets.getStableInsetTop(), insets.getStableInsetBottom());
                            }
                        }
                    }
                    StoreRegistry model = _model;
                    if (model == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("_model");
                    }
                    // The frame is built from 0, 0 and the placeholder's measured width and
                    // height. The registry read just above is the same one the controller received
                    // in onCreate.
                    screenView = new TemplateHost(MainActivity.this, new ViewFrame(0, 0, view.getWidth(), view.getHeight()), model);
                    // The host is loaded before it is shown. Only then does it replace the
                    // placeholder as the content view, which drops the placeholder whose listener
                    // is already gone.
                    ControlView controlView = (ControlView)screenView;
                    Intrinsics.checkNotNull(controlView);
                    controlView.load();
                    controlView = (ControlView)screenView;
                    Intrinsics.checkNotNull(controlView);
                    controlView.show();
                    setContentView((View)screenView);
                }
            });
        }
    }

    /**
     * Passing null clears the slot.
     */
    public final void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public static final MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The listener is cleared after every result, even one it did not handle. A caller
        // expecting a second result must set it again. Permission results, by contrast, leave it
        // in place.
        ResultListener listener = resultListener;
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
        resultListener = null;
    }

    @Override
    public void onBackPressed() {
        StoreRegistry model = _model;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_model");
        }
        // Back is consumed only when the top screen has a label binder and change(),
        // called with its default argument, returns true. That binder is then invalidated and the
        // activity stays open.
        FormItem formItem = (FormItem)model.getScreenStack().peek();
        DataBinder binder;
        if (formItem != null && (binder = formItem.getLabel()) != null && DataBinder.notifyChangedWithDefaults(binder, null, 1, null)) {
            binder = formItem.getLabel();
            Intrinsics.checkNotNull(binder);
            binder.invalidate(null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this activity's window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Drawing into the short-edge cutout, together with translucent status and navigation
            // bars, lets content run under the system bars. The insets read in setupContentView
            // tell Theme how large those bars are.
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // The model and the database must exist before the controller, because the controller
        // receives both.
        _model = new StoreRegistry();
        _database = new DatabaseHelper(this);
        StoreRegistry registry = _model;
        if (registry == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_model");
        }
        DatabaseHelper database = _database;
        if (database == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_database");
        }
        this._controller = new AppController(registry, database, this);

        // The instance is published before the screen exists. The screen view is built later, in
        // the layout callback.
        instance = this;
        setupContentView();
    }

    @Override
    public void onDestroy() {
        // Teardown order: the controller is destroyed, the database is flushed, and then the
        // screen view is destroyed and dropped.
        AppController controller = _controller;
        if (controller == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_controller");
        }
        controller.destroy();
        DatabaseHelper database = _database;
        if (database == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_database");
        }
        database.onFlush();
        ControlView controlView = (ControlView)screenView;
        if (controlView != null) {
            controlView.destroy();
        }

        // Clearing the field makes any later lifecycle callback skip the view steps.
        screenView = (BaseModelView)null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The controller pauses first. The view is then hidden only if it is visible, so a pause
        // without a matching resume never hides twice.
        super.onPause();
        AppController controller = _controller;
        if (controller == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_controller");
        }
        controller.pause();

        ControlView controlView = (ControlView)screenView;
        if (controlView != null && controlView.isVisible()) {
            controlView = (ControlView)screenView;
            Intrinsics.checkNotNull(controlView);
            controlView.hide();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty permissions array is not forwarded.
        if (permissions.length != 0) {
            ResultListener listener = resultListener;
            if (listener != null) {
                listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController controller = _controller;
        if (controller == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_controller");
        }
        controller.resume();

        // Mirrors onPause: the view is shown only if it is hidden.
        ControlView controlView = (ControlView)screenView;
        if (controlView != null && !controlView.isVisible()) {
            controlView = (ControlView)screenView;
            Intrinsics.checkNotNull(controlView);
            controlView.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppController controller = _controller;
        if (controller == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_controller");
        }
        controller.start();

        // On the first start, screenView is still null because layout has not happened yet, so the
        // first load happens in the layout callback. Later starts reload a view that onStop
        // unloaded.
        ControlView controlView = (ControlView)screenView;
        if (controlView != null && !controlView.isLoaded()) {
            controlView = (ControlView)screenView;
            Intrinsics.checkNotNull(controlView);
            controlView.load();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppController controller = _controller;
        if (controller == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_controller");
        }
        controller.stop();

        ControlView controlView = (ControlView)screenView;
        // The view is unloaded only if it is loaded, pairing with the isLoaded check in onStart.
        if (controlView != null && controlView.isLoaded()) {
            controlView = (ControlView)screenView;
            Intrinsics.checkNotNull(controlView);
            controlView.unload();
        }
    }

    /**
     * Static-style access to the current activity. The constructor that takes the marker ignores
     * it and delegates to the private one; it is how the Companion field is built.
     */
    public static final class Companion {

        public final MainActivity getInstance() {
            return MainActivity.getInstance();
        }

        private Companion() { }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Both methods have default bodies, so an implementer overrides only the result it cares
     * about.
     */
    public interface ResultListener {

        default void onActivityResult(int requestCode, int resultCode, Intent data) {
            Defaults.onActivityResult(this, requestCode, resultCode, data);
        }

        default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            Defaults.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }

        public abstract static class Defaults {

            public static void onActivityResult(ResultListener listener, int requestCode, int resultCode, Intent data) { }

            /**
             * The default permission handler does nothing except reject null arrays.
             */
            public static void onRequestPermissionsResult(ResultListener listener, int requestCode, String[] permissions, int[] grantResults) {
                Intrinsics.checkNotNullParameter(permissions, "permissions");
                Intrinsics.checkNotNullParameter(grantResults, "grantResults");
            }
        }
    }
}
