package forms;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

/**
 * Базовый класс для моделей состояния, поддерживающих наблюдателей изменения свойств.
 * При каждом оповещении перебирается копия списка слушателей.
 */
public abstract class ObservableModel {
    /**
     * Listeners are notified in the order they registered. Equality, not identity, decides what
     * counts as a duplicate.
     */
    private final List listeners = new ArrayList();

    /**
     * Вызывает {@link #notifyChange} с пустыми значениями для параметров, отмеченных битами маски
     * (2 — старое значение, 4 — новое значение).
     */
    public static void notifyChangeWithDefaults(ObservableModel observableModel, String propertyName, Object oldValue, Object newValue, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: notify");
        }
        // Each set bit in mask replaces an argument with null. 6 (2|4) passes both the old and the
        // new value as null.
        observableModel.notifyChange(propertyName, (mask & 2) != 0 ? null : oldValue, (mask & 4) != 0 ? null : newValue);
    }

    /**
     * Добавляет слушатель, защищаясь от дублей.
     */
    public final void addListener(PropertyListener propertyListener) {
        Intrinsics.checkNotNullParameter(propertyListener, "listener");
        if (this.listeners.contains(propertyListener)) {
            return;
        }
        this.listeners.add(propertyListener);
    }

    /**
     * Вызывает все слушатели, ещё остающиеся в списке. Перебирается копия списка,
     * чтобы коллекция не изменялась во время итерации.
     */
    protected final void notifyChange(String propertyName, Object oldValue, Object newValue) {
        Intrinsics.checkNotNullParameter(propertyName, "propertyName");
        // Iterating a copy lets a listener add or remove listeners from its callback. The contains
        // test skips any listener removed earlier in the same round, and newly added ones wait for
        // the next change.
        for (PropertyListener propertyListener : new ArrayList<PropertyListener>(this.listeners)) {
            if (this.listeners.contains(propertyListener)) {
                propertyListener.onPropertyChanged(this, propertyName, oldValue, newValue);
            }
        }
    }

    /**
     * Снимает подписку слушателя. Если переданный слушатель не зарегистрирован,
     * состояние не изменяется.
     */
    public final void removeListener(PropertyListener propertyListener) {
        Intrinsics.checkNotNullParameter(propertyListener, "listener");
        // Unknown listeners are ignored. A single remove is enough, because duplicates are never
        // added.
        if (this.listeners.contains(propertyListener)) {
            this.listeners.remove(propertyListener);
        }
    }

    /**
     * События изменения свойств модели.
     */
    public interface PropertyListener {
        void onPropertyChanged(ObservableModel observable, String propertyName, Object oldValue, Object newValue);
    }
}
