package forms;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import kotlin.jvm.internal.Intrinsics;

/**
 * Наблюдаемый стек, уведомляющий о push/pop через интерфейс `StackListener`.
 */
public final class ObservableStack extends Stack {
    /**
     * Push and pop notify from a copy of this list. A listener removed mid-round is skipped, and
     * one added mid-round waits for the next event.
     */
    private final List listeners = new ArrayList();

    /**
     * Подписывается на события стека. Повторная регистрация того же
     * слушателя выполняется без дублирования.
     */
    public final void addListener(StackListener stackListener) {
        Intrinsics.checkNotNullParameter(stackListener, "listener");
        if (this.listeners.contains(stackListener)) {
            return;
        }
        this.listeners.add(stackListener);
    }

    public int getSize() {
        return super.size();
    }

    public Object removeAt(int index) {
        return super.remove(index);
    }

    /**
     * Возврат элемента вершины без удаления. Для пустого стека возвращается null.
     */
    @Override
    public Object peek() {
        // Returns null instead of throwing EmptyStackException. Since push refuses null, a null
        // result means empty for anything pushed through push.
        return getSize() != 0 ? super.peek() : null;
    }

    @Override
    public final Object remove(int index) {
        // Removal by index bypasses pop and fires no onPopped.
        return removeAt(index);
    }

    @Override
    public final int size() {
        return getSize();
    }

    /**
     * Удаляет элемент сверху стека и уведомляет слушателей с этим объектом. При пустом состоянии
     * возвращает {@code null}.
     */
    @Override
    public Object pop() {
        // An empty stack gives null with no event, rather than an EmptyStackException.
        if (getSize() == 0) {
            return null;
        }
        Object popped = super.pop();
        // Never null, because push refuses null.
        Intrinsics.checkNotNull(popped);
        Iterator it = new ArrayList(this.listeners).iterator();
        Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
        while (it.hasNext()) {
            StackListener stackListener = (StackListener) it.next();
            if (this.listeners.contains(stackListener)) {
                stackListener.onPopped(this, popped);
            }
        }
        return popped;
    }

    /**
     * Добавляет элемент в стек. null и уже содержащиеся элементы не добавляются,
     * в этом случае возвращается null.
     */
    @Override
    public Object push(Object item) {
        // Duplicates are found by equals through a linear scan, so pushing n items costs O(n²) in
        // total. The add and addElement methods inherited from Vector skip these checks and
        // events.
        if (item == null || contains(item)) {
            return null;
        }
        super.push(item);
        Iterator it = new ArrayList(this.listeners).iterator();
        Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
        while (it.hasNext()) {
            StackListener stackListener = (StackListener) it.next();
            if (this.listeners.contains(stackListener)) {
                stackListener.onPushed(this, item);
            }
        }
        return item;
    }

    public final void removeListener(StackListener stackListener) {
        Intrinsics.checkNotNullParameter(stackListener, "listener");
        if (this.listeners.contains(stackListener)) {
            this.listeners.remove(stackListener);
        }
    }

    /**
     * Контракт обработки событий стека. Методы вызываются синхронно из вызывающего потока.
     */
    public interface StackListener {
        void onPopped(ObservableStack stack, Object item);

        void onPushed(ObservableStack stack, Object item);
    }
}
