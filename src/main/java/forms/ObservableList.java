package forms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

/**
 * Наблюдаемый список, оповещающий через [ListListener] о добавлении или удалении элементов.
 *
 * @see ObservableStack
 */
public final class ObservableList extends ArrayList {
    /**
     * Listeners are called in registration order straight from this list, not from a copy, so a
     * callback must not add or remove listeners.
     */
    private final List listeners = new ArrayList();

    /**
     * Подписывается на события изменения содержимого. Повторное добавление одного
     * и того же слушателя игнорируется.
     */
    public final void addListener(ListListener listListener) {
        // Duplicates are judged by equals.
        Intrinsics.checkNotNullParameter(listListener, "listener");
        if (this.listeners.contains(listListener)) {
            return;
        }
        this.listeners.add(listListener);
    }

    // Вставка по индексу не поддерживается: индекс -1 всегда приводит к исключению.
    @Override
    public void add(int index, Object element) {
        super.add(-1, element);
    }

    // Массовое добавление игнорируется.
    @Override
    public boolean addAll(Collection collection) {
        Intrinsics.checkNotNullParameter(collection, "elements");
        return false;
    }

    public int getSize() {
        // Plain element count. size() delegates here.
        return super.size();
    }

    public Object removeAt(int index) {
        return super.remove(index);
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("notSupported");
    }

    public final void removeListener(ListListener listListener) {
        Intrinsics.checkNotNullParameter(listListener, "listener");
        if (this.listeners.contains(listListener)) {
            this.listeners.remove(listListener);
        }
    }

    @Override
    public final Object remove(int index) {
        // Removal by index goes straight to ArrayList and fires no onItemRemoved.
        return removeAt(index);
    }

    @Override
    public final int size() {
        return getSize();
    }

    @Override
    public boolean add(Object element) {
        // ArrayList.add always returns true, so every add notifies.
        boolean added = super.add(element);
        if (added) {
            for (ListListener listListener : (List<ListListener>) this.listeners) {
                listListener.onItemAdded(this, element);
            }
        }
        return added;
    }

    @Override
    public boolean remove(Object element) {
        // Removes the first equal element. Listeners are told only when one was found.
        boolean removed = super.remove(element);
        if (removed) {
            for (ListListener listListener : (List<ListListener>) this.listeners) {
                listListener.onItemRemoved(this, element);
            }
        }
        return removed;
    }

    /**
     * Коллбеки слушателя списка. Вызов происходит синхронно в том же потоке,
     * который инициировал добавление или удаление элемента.
     */
    public interface ListListener {
        void onItemAdded(ObservableList list, Object item);

        void onItemRemoved(ObservableList list, Object item);
    }
}
