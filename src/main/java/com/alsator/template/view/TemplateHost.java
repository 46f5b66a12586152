/*
 * Wraps a single TemplateContainer, created in initViews with the host's bounds and model, and
 * forwards hide, load, show and unload to it after running its own versions. It also watches the
 * visible height of the activity window. When that height shrinks by more than 150 px, the hidden
 * amount is sent through onHeightChanged to every descendant ControlView, and on the next height
 * change the same amount is sent through onWidthChanged. Layout params are applied only when both
 * dimensions are positive.
 */
package com.alsator.template.view;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import app.database.StoreRegistry;
import com.alsator.template.MainActivity;
import com.alsator.template.view.controls.ControlView;
import com.alsator.template.view.controls.ViewFrame;

import java.util.ArrayList;
import java.util.List;

public final class TemplateHost
extends BaseModelView {
    private ViewFrame savedFrame;
    /**
     * Set in initViews; the lifecycle overrides throw if they run before that.
     */
    private TemplateContainer viewContainers;

    public TemplateHost(Context context, ViewFrame viewFrame, StoreRegistry storeRegistry) {
        super(context, viewFrame, storeRegistry);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(viewFrame, "frame");
        Intrinsics.checkNotNullParameter(storeRegistry, "model");
    }

    /**
     * Depth-first walk that adds each matching view before its children. The host itself is
     * skipped even if it matches, so the loops in its own onHeightChanged and onWidthChanged do
     * not call them again.
     */
    private final <T> void collectChildrenOfType(Class<T> clazz, View view, List<T> list) {
        if (view != this && clazz.isInstance(view)) {
            T v = clazz.cast(view);
            Intrinsics.checkNotNull(v);
            list.add(v);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)view;
            int n = group.getChildCount();
            for (int i = 0; i < n; ++i) {
                View child = group.getChildAt(i);
                Intrinsics.checkNotNullExpressionValue(child, "getChildAt(...)");
                this.collectChildrenOfType(clazz, child, list);
            }
        }
    }

    private final <T> List<T> findChildrenOfType(Class<T> clazz) {
        ArrayList<T> results = new ArrayList<>();
        this.collectChildrenOfType(clazz, this, results);
        return results;
    }

    private final void registerKeyboardListener() {
        // The MainActivity instance must exist when initViews runs; a null instance fails the
        // check below.
        Activity activity = MainActivity.Companion.getInstance();
        Intrinsics.checkNotNull(activity);
        View decorView = activity.getWindow().getDecorView();
        Intrinsics.checkNotNullExpressionValue(decorView, "getDecorView(...)");
        // Detects the soft keyboard from changes in the visible height of the window
        ViewTreeObserver.OnGlobalLayoutListener keyboardObserver = new ViewTreeObserver.OnGlobalLayoutListener(){
            // Starts at 0, so the first layout only records the height.
            private int lastVisibleHeight;
            // Amount last sent through onHeightChanged, still to be sent back through
            // onWidthChanged.
            private int pendingShift;
            private final Rect visibleFrame = new Rect();

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(this.visibleFrame);
                int currentHeight = this.visibleFrame.height();
                if (this.lastVisibleHeight != currentHeight) {
                    // After a reported shrink, any later height change first sends the stored
                    // amount through onWidthChanged and raises the baseline by it.
                    if (this.pendingShift != 0) {
                        TemplateHost.this.onWidthChanged(this.pendingShift);
                        this.lastVisibleHeight += this.pendingShift;
                        this.pendingShift = 0;
                    }
                    int threshold = 150;
                    // Example: with a 2000 px decor view and a visible frame from 0 to 1100, after
                    // 1900 px before, 1900 > 1250, so 900 is reported and stored. On the next
                    // height change, 900 goes to onWidthChanged and the baseline becomes 1100 +
                    // 900 = 2000.
                    if (this.lastVisibleHeight > currentHeight + threshold) {
                        int heightDifference = decorView.getHeight() - this.visibleFrame.bottom;
                        this.pendingShift = heightDifference;
                        TemplateHost.this.onHeightChanged(heightDifference);
                    }
                }
                this.lastVisibleHeight = currentHeight;
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardObserver);
    }

    @Override
    public void hide() {
        super.hide();
        TemplateContainer templateContainer = this.viewContainers;
        if (templateContainer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_viewContainers");
            templateContainer = null;
        }
        templateContainer.hide();
    }

    @Override
    public void load() {
        super.load();
        TemplateContainer templateContainer = this.viewContainers;
        if (templateContainer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_viewContainers");
            templateContainer = null;
        }
        templateContainer.load();
    }

    @Override
    public void onHeightChanged(int height) {
        super.onHeightChanged(height);
        // The list is built again on each call, so controls added since the last call are
        // included.
        for (ControlView control : this.findChildrenOfType(ControlView.class)) {
            control.onHeightChanged(height);
        }
    }

    @Override
    public void onWidthChanged(int width) {
        super.onWidthChanged(width);
        for (ControlView control : this.findChildrenOfType(ControlView.class)) {
            control.onWidthChanged(width);
        }
    }

    @Override
    public void show() {
        super.show();
        TemplateContainer templateContainer = this.viewContainers;
        if (templateContainer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_viewContainers");
            templateContainer = null;
        }
        templateContainer.show();
    }

    @Override
    public void unload() {
        super.unload();
        TemplateContainer templateContainer = this.viewContainers;
        if (templateContainer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_viewContainers");
            templateContainer = null;
        }
        templateContainer.unload();
    }

    @Override
    protected void configure(Object configSource) {
        super.configure(configSource);
        // Records the frame as it stands after the base configuration.
        this.savedFrame = this.getFrame();
    }

    @Override
    protected void initViews() {
        super.initViews();
        Context context = this.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        TemplateContainer instance = new TemplateContainer(context, this.getBounds(), this.get_model());
        this.viewContainers = instance;
        this.addView(instance);
        this.registerKeyboardListener();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        Intrinsics.checkNotNullParameter(params, "params");
        // MATCH_PARENT (-1), WRAP_CONTENT (-2) and zero sizes are ignored, which leaves the
        // previous params in place.
        if (params.width > 0 && params.height > 0) {
            super.setLayoutParams(params);
        }
    }
}
