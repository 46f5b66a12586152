package forms;

/**
 * Состояние авторизации и пользователя.
 *
 * @see ObservableModel
 */
public final class AuthState extends ObservableModel {
    private Integer userId;
    private boolean authenticated;

    public final Integer getUserId() {
        return this.userId;
    }

    public final boolean isAuthenticated() {
        return this.authenticated;
    }

    /**
     * Выставляет признак авторизации и оповещает слушателей об изменении "isAuthenticated".
     */
    public final void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
        // Mask 6 nulls both the old and the new value, so listeners learn only the name and must
        // read isAuthenticated themselves.
        ObservableModel.notifyChangeWithDefaults(this, "isAuthenticated", null, null, 6, null);
    }

    /**
     * Устанавливает идентификатор пользователя (null допускается).
     */
    public final void setUserId(Integer userId) {
        // No event fires for userId.
        this.userId = userId;
    }
}
