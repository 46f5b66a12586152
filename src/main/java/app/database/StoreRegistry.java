package app.database;

import forms.FileField;
import forms.ObservableList;
import forms.ObservableModel;
import forms.ObservableStack;
import forms.AuthState;

/**
 * Holds one instance of each store for the model's lifetime; the getters always return the same
 * objects.
 */
public final class StoreRegistry extends ObservableModel {
    private final AuthState sessionStore = new AuthState();
    private final FileField projectStore = new FileField();
    private final ObservableList firstSessionStore = new ObservableList();
    private final ObservableList secondSessionStore = new ObservableList();
    private final ObservableStack userStore = new ObservableStack();

    public final ObservableStack getUserStore() {
        return this.userStore;
    }

    public final FileField getProjectStore() {
        return this.projectStore;
    }

    public final ObservableList getFirstSessionStore() {
        return this.firstSessionStore;
    }

    public final ObservableList getSecondSessionStore() {
        return this.secondSessionStore;
    }

    /**
     * Returns the AuthState held in sessionStore.
     */
    public final AuthState getLeadStore() {
        return this.sessionStore;
    }
}
