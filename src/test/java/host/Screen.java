/*
 * Drives MainActivity under Robolectric for tests. The controller holds the current activity
 * instance, which restart replaces, and the app's StoreRegistry is read from the activity's
 * private _model field. Every action (type, tap, back, scan, choose, resume, restart) ends with
 * settle, which idles the main looper until the pending request list stays empty. Backend answers
 * are therefore on screen when an action returns. Lookups search the visible views of the top
 * NavigationScreen, scrolling lists as needed, and fail with an AssertionError that includes
 * describe's text rendering of the screen.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.database.StoreRegistry;
import com.alsator.template.MainActivity;
import com.alsator.template.view.controls.SpinnerPicker;
import com.alsator.template.view.templates.BaseTemplate;
import com.alsator.template.view.templates.NavigationScreen;
import forms.ObservableList;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app the way its user would: launches MainActivity under Robolectric, lets the main
 * looper and the backend answers run, and finds, types into and taps what is on screen.
 */
public final class Screen {

    /**
     * Replaced on restart, so activity() and model() always refer to the current instance.
     */
    private ActivityController<MainActivity> controller;

    private Screen() {
        // setup takes the activity through create, start, resume and visible, then settle waits
        // for the first requests.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
    }

    public static Screen start() {
        return new Screen();
    }

    public MainActivity activity() {
        return controller.get();
    }

    public StoreRegistry model() {
        try {
            // Read by reflection on every call, so after a restart it is the new activity's model;
            // a missing field ends in an IllegalStateException.
            Field field = MainActivity.class.getDeclaredField("_model");
            field.setAccessible(true);
            return (StoreRegistry) field.get(activity());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls queued with each request the app queues for the backend, answered with each answered one. */
    public void watch(Consumer<Object> queued, Consumer<Object> answered) {
        // This method never removes the listener, so it keeps reporting additions and removals on
        // that list for as long as the list lives.
        model().getPendingRequests().addListener(new ObservableList.ListListener() {
            @Override
            public void onItemAdded(ObservableList list, Object request) {
                queued.accept(request);
            }

            @Override
            public void onItemRemoved(ObservableList list, Object request) {
                answered.accept(request);
            }
        });
    }

    /** Every request the app queues for the backend from now on, in order. */
    public List<Object> requests() {
        List<Object> requests = new ArrayList<>();
        // The list keeps filling as later actions queue requests, so callers read it afterwards
        // and may clear it between steps.
        watch(requests::add, answered -> { });
        return requests;
    }

    /** Closes the activity and launches it again; the app's files and database stay. */
    public Screen restart() {
        // The old activity is paused, stopped and destroyed before a new one is built.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return this;
    }

    /** The app goes to the background and comes back. */
    public Screen resume() {
        // Runs the leave-and-return lifecycle in order: pause, stop, restart, start, resume.
        controller.pause().stop().restart().start().resume();
        settle();
        return this;
    }

    /** Runs the main looper until no request is left waiting for the backend. */
    public Screen settle() {
        // Gives up after 20 seconds even if requests remain, returning without an error.
        long deadline = System.currentTimeMillis() + 20000;
        // Counts consecutive 100 ms looper slices with an empty pending list. Six in a row, 600 ms
        // of looper time, count as settled, so requests the app queues after handling an answer
        // are still waited for; any pending request resets the count to 0.
        int quiet = 0;
        while (quiet < 6 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (model().getPendingRequests().isEmpty()) {
                quiet++;
            } else {
                quiet = 0;
                // Lets real time pass, since answers come from the backend process and not from
                // the looper.
                sleep(20);
            }
        }
        return this;
    }

    public NavigationScreen top() {
        // find returns views depth-first in child order, so the last NavigationScreen is the one
        // added latest; the result is null when none is visible.
        List<NavigationScreen> screens = find(activity().getWindow().getDecorView(), NavigationScreen.class);
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }

    public Dialog dialog() {
        // Only the most recent dialog counts, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A view that is not VISIBLE is skipped together with its whole subtree, so hidden screens
        // and fields are never found.
        if (root.getVisibility() != View.VISIBLE) return found;
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(find(group.getChildAt(i), type));
        }
        return found;
    }

    /** What the lookup finds on screen, scrolling the list down to it as a user would. */
    private <T> T reveal(Supplier<T> lookup, String what) {
        T found = lookup.get();
        // After one plain try, each ListView under the top screen is stepped through from row 0,
        // idling 50 ms after each selection so the newly shown rows exist, until the lookup
        // succeeds or the rows run out.
        for (ListView list : find(top(), ListView.class)) {
            for (int row = 0; found == null && row < list.getCount(); row++) {
                list.setSelection(row);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                found = lookup.get();
            }
        }
        // The message includes describe(), so a failing test shows what was on screen.
        if (found == null) throw new AssertionError("no " + what + " on " + describe());
        return found;
    }

    /** The text field shown with this hint, or in the row titled so. */
    public EditText field(String name) {
        return reveal(() -> {
            // A hint match wins; otherwise the first EditText inside a BaseTemplate row whose
            // container title equals the name is used.
            for (EditText field : find(top(), EditText.class)) {
                if (name.equals(String.valueOf(field.getHint()))) return field;
            }
            for (BaseTemplate row : find(top(), BaseTemplate.class)) {
                List<EditText> fields = find(row, EditText.class);
                if (row.getContainer() != null && name.equals(row.getContainer().getTitle()) && !fields.isEmpty()) return fields.get(0);
            }
            return null;
        }, "field " + name);
    }

    public Screen type(String name, String text) {
        EditText field = field(name);
        // Focus comes first, as when a user taps the field, then setText replaces the whole
        // content and settle lets any request it triggers finish.
        field.requestFocus();
        field.setText(text);
        return settle();
    }

    /** The view a user taps for this label: a dialog button, a text, or "@name" for an image. */
    public View target(String label) {
        return reveal(() -> shown(label), "target " + label);
    }

    private View shown(String label) {
        Dialog dialog = dialog();
        if (dialog instanceof AlertDialog) {
            // Dialog buttons are tried before the screen underneath, so a label present in both
            // resolves to the dialog.
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE && label.equals(button.getText().toString())) return button;
            }
        }
        View root = top();
        if (label.startsWith("@")) {
            // "@name" is resolved as a drawable resource. An image matches when its drawable was
            // created from that resource id, and its clickable ancestor is returned.
            int id = activity().getResources().getIdentifier(label.substring(1), "drawable", activity().getPackageName());
            for (ImageView image : find(root, ImageView.class)) {
                Drawable drawable = image.getDrawable();
                if (drawable != null && shadowOf(drawable).getCreatedFromResId() == id) return clickable(image);
            }
        } else {
            for (TextView text : find(root, TextView.class)) {
                // A text counts only if it or an ancestor is clickable, so plain labels with the
                // same text are skipped.
                if (label.equals(text.getText().toString()) && clickable(text).isClickable()) return clickable(text);
            }
        }
        return null;
    }

    /**
     * Walks up the parents to the first clickable view, such as the row that holds a label; if
     * none is clickable, the view itself is returned.
     */
    private static View clickable(View view) {
        View at = view;
        while (at != null && !at.isClickable()) at = at.getParent() instanceof View ? (View) at.getParent() : null;
        return at != null ? at : view;
    }

    public Screen tap(String label) {
        target(label).performClick();
        return settle();
    }

    public Screen back() {
        activity().onBackPressed();
        return settle();
    }

    /** Answers the scanner that the app started: a code, or null for a cancelled scan. */
    public Screen scan(String code) {
        // The scanner's intent is taken off the started-for-result queue, so a scan must come
        // after the app has started the scanner.
        Intent started = shadowOf(activity()).getNextStartedActivityForResult().intent;
        // A cancelled scan returns no data, as the scanner does when its user goes back.
        Intent result = code != null ? new Intent().putExtra("SCAN_RESULT", code) : null;
        // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED.
        shadowOf(activity()).receiveResult(started, code != null ? -1 : 0, result);
        return settle();
    }

    /** Picks an option in the dropdown list that is open, as a user would. */
    public Screen choose(String option) {
        // The first SpinnerPicker's first child is taken as its Spinner. get(0) throws when no
        // picker is on screen, and a picker with no children gives no spinner, which leads to the
        // AssertionError below.
        Spinner spinner = find(top(), SpinnerPicker.class).get(0).getChildCount() > 0
                ? (Spinner) find(top(), SpinnerPicker.class).get(0).getChildAt(0) : null;
        for (int i = 0; spinner != null && i < spinner.getCount(); i++) {
            if (option.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                // the list closes and the window has the focus again
                spinner.onWindowFocusChanged(true);
                return settle();
            }
        }
        throw new AssertionError("no open list with " + option + " on " + describe());
    }

    /** The colour of the sync dot in the navigation bar: "green", "red", or null without one. */
    public String syncDot() {
        try {
            // The indicator is reached through a private getter by reflection; a missing getter
            // ends in an IllegalStateException.
            Method getter = NavigationScreen.class.getDeclaredMethod("get_viewBarNavigationSyncIndicator");
            getter.setAccessible(true);
            View dot = (View) getter.invoke(top());
            if (dot == null) return null;
            // The colour is read from the dot's GradientDrawable background. Anything other than
            // pure green or red comes back as hex, so 0xFFFF8800 gives "ffff8800".
            int color = ((GradientDrawable) dot.getBackground()).getColor().getDefaultColor();
            return color == Color.GREEN ? "green" : color == Color.RED ? "red" : Integer.toHexString(color);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the screen shows, as text: the screen, its fields, buttons, rows and any dialog. */
    public String describe() {
        StringBuilder out = new StringBuilder();
        NavigationScreen top = top();
        // The sync dot is mentioned only when a top screen exists and has a dot.
        out.append("screen ").append(top == null ? "none" : top.getClass().getSimpleName())
                .append(top == null || syncDot() == null ? "" : ", sync dot " + syncDot()).append('\n');
        if (top != null) describe(top, out, "  ");
        Dialog dialog = dialog();
        if (dialog instanceof AlertDialog) {
            out.append("dialog \"").append(shadowOf((AlertDialog) dialog).getTitle()).append("\": ")
                    .append(shadowOf((AlertDialog) dialog).getMessage()).append(" |");
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) out.append(" [").append(button.getText()).append(']');
            }
            out.append('\n');
        }
        return out.toString();
    }

    private void describe(View view, StringBuilder out, String indent) {
        // Hidden or fully transparent views are left out with their subtree.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) return;
        String state = view.isEnabled() ? "" : " (disabled)";
        // A field is printed with its hint, text and enabled state, and its children are not
        // described.
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            out.append(indent).append("field ").append(field.getHint() == null ? "" : "\"" + field.getHint() + "\" ")
                    .append("= \"").append(field.getText()).append('"').append(state).append('\n');
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // "button" is used only when an ancestor, not the text itself, is the clickable view,
            // and the enabled state shown is that clickable view's.
            out.append(indent).append(clickable(view) != view ? "button " : "text ").append('"')
                    .append(((TextView) view).getText()).append('"').append(clickable(view).isEnabled() ? "" : " (disabled)").append('\n');
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            // An id of 0 means the drawable was not created from a resource and is printed as "?".
            out.append(indent).append("image @").append(id == 0 ? "?" : activity().getResources().getResourceEntryName(id))
                    .append(clickable(view).isEnabled() ? "" : " (disabled)").append('\n');
        } else if (view instanceof ProgressBar) {
            out.append(indent).append("loading indicator\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children keep the same indent, so the output is a flat list in drawing order.
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), out, indent);
        }
    }

    /** Draws the window, and any dialog over it, into a PNG file and returns the file. */
    public File shot(String name) throws Exception {
        View decor = activity().getWindow().getDecorView();
        // The bitmap has the decor view's laid-out size; createBitmap throws if the window has no
        // size yet.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View dialogDecor = dialog.getWindow().getDecorView();
            canvas.save();
            // The dialog is drawn centred over the window: a 1080 by 1920 window and a 900 by 600
            // dialog give offsets of 90 and 660.
            canvas.translate((decor.getWidth() - dialogDecor.getWidth()) / 2f, (decor.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
            canvas.restore();
        }
        // The folder comes from the "shots" property, with target/shots by default, and is created
        // if missing; a file with the same name is overwritten.
        File file = new File(System.getProperty("shots", "target/shots"), name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller, while the settle loop itself keeps
            // running to its deadline.
            Thread.currentThread().interrupt();
        }
    }
}
