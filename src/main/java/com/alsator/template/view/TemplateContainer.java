/*
 * Keeps a list of NavigationScreens in step with the model's screen stack, which it observes from
 * load until unload. Push and pop notifications lead to updateTemplates. When the container is
 * visible and the stack is non-empty, this happens after a 10 ms main-thread delay, so a burst of
 * changes is handled in one pass. updateTemplates compares the stack with the bound templates,
 * builds screens for new entries through ElementViewFactory and queues dropped ones in
 * pendingRemoval. While visible, a push slides the new top in from the right and a pop slides the
 * revealed screen back from the left. syncTemplateStates then runs, either in the animation's end
 * action or directly, to destroy queued screens and set each template's load, visibility and
 * layout state.
 */
package com.alsator.template.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewPropertyAnimator;

import app.database.StoreRegistry;
import com.alsator.template.view.controls.ViewFrame;
import com.alsator.template.view.templates.NavigationScreen;
import factory.ElementViewFactory;
import forms.FormItem;
import forms.ObservableStack;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

/**
 * Mirrors the screen stack as NavigationScreens, one per FormItem and in the same order, and
 * animates pushes and pops. Between transitions only the top one is loaded and visible.
 */
public final class TemplateContainer
extends BaseModelView
        implements ObservableStack.StackListener {
    /**
     * Screens in stack order: entry i was built from stack element i, matched through
     * getContainer, and the last entry is the top screen.
     */
    private final ArrayList<NavigationScreen> boundTemplates = new ArrayList<>();
    /**
     * Screens whose stack entry is gone. They stay attached until syncTemplateStates destroys
     * them, which after an animated transition happens in the end action, so the outgoing screen
     * can still slide off.
     */
    private final ArrayList<NavigationScreen> pendingRemoval = new ArrayList<>();
    /**
     * Non-null only while a delayed refresh is posted, so it can be cancelled.
     */
    private Handler refreshHandler;

    public TemplateContainer(Context context, ViewFrame viewFrame, StoreRegistry storeRegistry) {
        super(context, viewFrame, storeRegistry);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(viewFrame, "frame");
        Intrinsics.checkNotNullParameter(storeRegistry, "model");
    }

    /**
     * End action of the pop slide, attached to the outgoing screen's animation.
     */
    private final void finishSlide(NavigationScreen newTemplate, NavigationScreen oldTemplate) {
        this.finishTransition(newTemplate, oldTemplate);
    }

    /**
     * Either argument may be null. The outgoing screen is unloaded and the incoming one shown,
     * then syncTemplateStates also destroys the outgoing screen if it sits in pendingRemoval.
     */
    private final void finishTransition(NavigationScreen templateToShow, NavigationScreen templateToHide) {
        if (templateToHide != null && templateToHide.isLoaded()) {
            templateToHide.unload();
        }
        if (templateToShow != null && !templateToShow.isVisible()) {
            templateToShow.show();
        }
        this.syncTemplateStates();
    }

    /**
     * Same steps as finishTransition, but the incoming screen must be non-null, as animateIn
     * always passes the new top.
     */
    private final void finishTransitionIn(NavigationScreen templateToShow, NavigationScreen templateToHide) {
        if (templateToHide != null && templateToHide.isLoaded()) {
            templateToHide.unload();
        }
        if (!templateToShow.isVisible()) {
            templateToShow.show();
        }
        this.syncTemplateStates();
    }

    private final void onAnimateInEnd(NavigationScreen templateToShow, NavigationScreen templateToHide) {
        this.finishTransitionIn(templateToShow, templateToHide);
    }

    /**
     * Animates only while the container is visible; a hidden container applies changes directly.
     */
    private final void refreshTemplates() {
        this.updateTemplates(this.isVisible());
    }

    /**
     * The handler is cleared first, so scheduleRefresh no longer sees a post to cancel.
     */
    private final void runScheduledRefresh() {
        this.refreshHandler = null;
        this.refreshTemplates();
    }

    /**
     * Any earlier post is cancelled, so a burst of stack changes yields one refresh 10 ms after
     * the last change; for example, a push and a pop 5 ms apart produce a single updateTemplates
     * call.
     */
    private final void scheduleRefresh() {
        Handler handler = this.refreshHandler;
        if (handler != null) {
            Intrinsics.checkNotNull(handler);
            handler.removeCallbacksAndMessages(null);
            this.refreshHandler = null;
        }
        // A hidden container or an empty stack is refreshed at once, without the delay.
        if (!this.isVisible() || this.get_model().getScreenStack().size() == 0) {
            this.refreshTemplates();
            return;
        }
        // Defer the refresh briefly so that several stack changes are handled at once
        Handler newHandler = new Handler(Looper.getMainLooper());
        this.refreshHandler = newHandler;
        Intrinsics.checkNotNull(newHandler);
        Runnable runnable = this::runScheduledRefresh;
        newHandler.postDelayed(runnable, 10L);
    }

    /**
     * Push transition: the new top enters from the right edge (translationX equal to the bounds
     * width, e.g. 1080 px) while the previous top drifts left to -25% of the width (-270 px), both
     * over 300 ms.
     */
    private final void animateIn(NavigationScreen templateToShow, NavigationScreen templateToHide) {
        // Templates created by updateTemplates start as GONE and would not be drawn.
        if (templateToShow.getVisibility() != View.VISIBLE) {
            templateToShow.setVisibility(View.VISIBLE);
        }
        // templateToHide is null when there were no bound screens before this push.
        if (templateToHide != null && templateToHide.isVisible()) {
            templateToHide.hide();
        }
        // Loaded before the slide starts, so its content is in place while it moves.
        if (!templateToShow.isLoaded()) {
            templateToShow.load();
        }
        templateToShow.setTranslationX(getBounds().width);
        // Only this animation carries an end action, so cleanup and the sync run once, when the
        // incoming screen arrives.
        templateToShow.animate().setDuration(300L).translationX(0.0f)
                .withEndAction(() -> this.onAnimateInEnd(templateToShow, templateToHide));
        if (templateToHide != null) {
            ViewPropertyAnimator viewPropertyAnimator = templateToHide.animate();
            if (viewPropertyAnimator != null) {
                ViewPropertyAnimator viewPropertyAnimator2 = viewPropertyAnimator.setDuration(300L);
                if (viewPropertyAnimator2 != null) {
                    viewPropertyAnimator2.translationX(getBounds().width * -0.25f);
                }
            }
        }
    }

    /**
     * Pop transition, the reverse of animateIn: the revealed screen starts at -25% of the width
     * and returns to 0 while the removed screen moves right by 25%, both over 300 ms.
     */
    private final void slideTemplates(NavigationScreen oldTemplate, NavigationScreen newTemplate) {
        if (oldTemplate != null && oldTemplate.isVisible()) {
            oldTemplate.hide();
        }
        if (newTemplate != null) {
            if (newTemplate.getVisibility() != View.VISIBLE) {
                newTemplate.setVisibility(View.VISIBLE);
            }
            if (!newTemplate.isLoaded()) {
                newTemplate.load();
            }
            newTemplate.setTranslationX(getBounds().width * -0.25f);
            newTemplate.animate().setDuration(300L).translationX(0.0f);
        }
        // The end action hangs on the outgoing screen's animation, so finishSlide is attached only
        // when oldTemplate is non-null.
        if (oldTemplate != null) {
            ViewPropertyAnimator viewPropertyAnimator = oldTemplate.animate();
            if (viewPropertyAnimator != null) {
                ViewPropertyAnimator viewPropertyAnimator2 = viewPropertyAnimator.setDuration(300L);
                if (viewPropertyAnimator2 != null) {
                    ViewPropertyAnimator viewPropertyAnimator3 = viewPropertyAnimator2.translationX(getBounds().width * 0.25f);
                    if (viewPropertyAnimator3 != null) {
                        ViewPropertyAnimator viewPropertyAnimator4 = viewPropertyAnimator3.setDuration(300L);
                        if (viewPropertyAnimator4 != null) {
                            viewPropertyAnimator4.withEndAction(() -> this.finishSlide(newTemplate, oldTemplate));
                        }
                    }
                }
            }
        }
    }

    /**
     * Queued screens are hidden, detached, unloaded, destroyed and then dropped from the queue;
     * index 0 is taken on each pass until the list is empty.
     */
    private final void syncTemplateStates() {
        while (this.pendingRemoval.size() > 0) {
            NavigationScreen template = this.pendingRemoval.get(0);
            Intrinsics.checkNotNullExpressionValue(template, "get(...)");
            NavigationScreen navigationScreen = template;
            if (navigationScreen.isVisible()) {
                navigationScreen.hide();
            }
            navigationScreen.removeFromParent();
            if (navigationScreen.isLoaded()) {
                navigationScreen.unload();
            }
            navigationScreen.destroy();
            this.pendingRemoval.remove(navigationScreen);
        }
        // Only the topmost template is kept loaded and visible
        int n = this.boundTemplates.size();
        for (int i = 0; i < n; ++i) {
            NavigationScreen template = this.boundTemplates.get(i);
            Intrinsics.checkNotNullExpressionValue(template, "get(...)");
            // Both flags follow the container's own state, so hiding the container also hides the
            // top screen.
            boolean loaded = this.isLoaded() && i == this.boundTemplates.size() - 1;
            boolean visible = this.isVisible() && i == this.boundTemplates.size() - 1;
            if (loaded && template.getVisibility() != View.VISIBLE) {
                // Resets translation and alpha so a screen made visible again appears in place.
                template.setTranslationX(0.0f);
                template.setAlpha(1.0f);
                template.setVisibility(View.VISIBLE);
            }
            if (loaded && !template.isLoaded()) {
                template.load();
            }
            if (visible && !template.isVisible()) {
                template.show();
            }
            if (!visible && template.isVisible()) {
                template.hide();
            }
            if (!loaded && template.isLoaded()) {
                template.unload();
            }
            // Templates below the top are GONE and take no layout space.
            if (loaded || template.getVisibility() != View.VISIBLE) continue;
            template.setVisibility(View.GONE);
        }
    }

    /**
     * With animate set, a push or pop leaves the final sync to an animation end action instead of
     * running it here.
     */
    private final void updateTemplates(boolean animate) {
        // First index at which the model stack and the bound templates differ, seen from each side
        int equalCount = this.get_model().getScreenStack().size();
        int last = this.boundTemplates.size();
        int n = this.get_model().getScreenStack().size();
        for (int i = 0; i < n; ++i) {
            if (this.boundTemplates.size() > i && Intrinsics.areEqual(this.boundTemplates.get(i).getContainer(), this.get_model().getScreenStack().get(i))) continue;
            equalCount = i;
            break;
        }
        int lastCount = this.boundTemplates.size();
        for (int i = 0; i < lastCount; ++i) {
            NavigationScreen template = this.boundTemplates.get(i);
            Intrinsics.checkNotNullExpressionValue(template, "get(...)");
            if (this.get_model().getScreenStack().size() > i && Intrinsics.areEqual(this.get_model().getScreenStack().get(i), template.getContainer())) continue;
            last = i;
            break;
        }
        // When nothing changed, both indexes run to the end of their lists. For example, stack
        // [A,B,C] with templates [A,B] gives equalCount 2 and last 2, so C is built and animated
        // in. Stack [A,B] with templates [A,B,C] also gives 2 and 2, so C is queued for removal
        // and slid out.
        if (equalCount >= this.get_model().getScreenStack().size() && last >= this.boundTemplates.size()) {
            this.syncTemplateStates();
            return;
        }
        // The top before this update, kept as the outgoing screen for the transition.
        int topIndex = this.boundTemplates.size() > 0 ? this.boundTemplates.size() - 1 : 0;
        NavigationScreen template = this.boundTemplates.size() > 0 ? this.boundTemplates.get(topIndex) : null;
        // Every entry from the first mismatch upward is queued for removal, so a replaced lower
        // entry also rebuilds all the screens above it.
        while (this.boundTemplates.size() > last) {
            NavigationScreen removed = this.boundTemplates.get(last);
            Intrinsics.checkNotNullExpressionValue(removed, "get(...)");
            this.boundTemplates.remove(removed);
            this.pendingRemoval.add(removed);
        }
        if (equalCount < this.get_model().getScreenStack().size()) {
            int count = this.get_model().getScreenStack().size();
            for (int i = equalCount; i < count; ++i) {
                ElementViewFactory factory = ElementViewFactory.INSTANCE;
                FormItem formCtrl = (FormItem)this.get_model().getScreenStack().get(i);
                Intrinsics.checkNotNull(formCtrl);
                ViewFrame viewFrame = this.getBounds();
                Context context = this.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                NavigationScreen instance = (NavigationScreen)factory.create(formCtrl, viewFrame, context);
                this.boundTemplates.add(instance);
                this.addView(instance);
                // New screens start GONE; animateIn or syncTemplateStates makes only the top one
                // visible.
                instance.setVisibility(View.GONE);
            }
            if (animate) {
                NavigationScreen top = this.boundTemplates.get(this.boundTemplates.size() - 1);
                Intrinsics.checkNotNullExpressionValue(top, "get(...)");
                this.animateIn(top, template);
                return;
            }
        } else if (this.pendingRemoval.size() > 0) {
            if (animate) {
                // slideTemplates gets null as the new top when the stack became empty.
                this.slideTemplates(template, this.boundTemplates.size() > 0 ? this.boundTemplates.get(this.boundTemplates.size() - 1) : null);
                return;
            }
        } else {
            return;
        }
        // Changes made without animation are applied here at once.
        this.syncTemplateStates();
    }

    @Override
    public void hide() {
        // Syncing after super.hide lets the top screen follow the container's visibility.
        super.hide();
        this.syncTemplateStates();
    }

    @Override
    public void load() {
        super.load();
        // The listener is registered before the first build so that later pushes and pops trigger
        // refreshes; the initial build is not animated.
        this.get_model().getScreenStack().addListener(this);
        this.updateTemplates(false);
    }

    @Override
    public void onPushed(ObservableStack stack, Object element) {
        Intrinsics.checkNotNullParameter(stack, "stack");
        Intrinsics.checkNotNullParameter(element, "element");
        this.scheduleRefresh();
    }

    @Override
    public void onPopped(ObservableStack stack, Object element) {
        Intrinsics.checkNotNullParameter(stack, "stack");
        Intrinsics.checkNotNullParameter(element, "element");
        this.scheduleRefresh();
    }

    @Override
    public void show() {
        // Syncing after super.show makes the top screen visible along with the container.
        super.show();
        this.syncTemplateStates();
    }

    @Override
    public void unload() {
        super.unload();
        // With this container unloaded, syncTemplateStates unloads every template. A refresh still
        // pending is dropped; load builds the templates again.
        this.get_model().getScreenStack().removeListener(this);
        if (this.refreshHandler != null) this.refreshHandler.removeCallbacksAndMessages(null);
        this.refreshHandler = null;
        this.syncTemplateStates();
    }
}
