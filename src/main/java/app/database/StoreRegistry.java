/*
 * Holds one instance each of an auth state, a file field, two observable lists and an observable
 * stack, all created with the model.
 */
package app.database;

import forms.FileField;
import forms.ObservableList;
import forms.ObservableModel;
import forms.ObservableStack;
import forms.AuthState;

/**
 * Each getter returns the same instance every time, so all callers share and observe one set of
 * objects.
 */
public final class StoreRegistry extends ObservableModel {
    private final AuthState authState = new AuthState();
    private final FileField projectStore = new FileField();
    private final ObservableList pendingRequests = new ObservableList();
    private final ObservableList answeredRequests = new ObservableList();
    private final ObservableStack screenStack = new ObservableStack();

    public final ObservableStack getScreenStack() {
        return this.screenStack;
    }

    public final FileField getProjectStore() {
        return this.projectStore;
    }

    public final ObservableList getPendingRequests() {
        return this.pendingRequests;
    }

    public final ObservableList getAnsweredRequests() {
        return this.answeredRequests;
    }

    public final AuthState getAuthState() {
        return this.authState;
    }
}
