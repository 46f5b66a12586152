package forms;

import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Контейнер для дочерних элементов: хранит признак раскрытия, заголовок
 * и список содержимого.
 */
public abstract class ContainerItem extends FormItem {
    /**
     * Starts as an empty list, so getContainers never returns null.
     */
    private List containers = CollectionsKt.emptyList();
    private String header;
    private boolean expanded;

    /**
     * Список дочерних элементов.
     */
    public final List getContainers() {
        return this.containers;
    }

    /**
     * Признак раскрытого состояния.
     *
     * @return true, если контейнер раскрыт
     */
    public final boolean getExpanded() {
        return this.expanded;
    }

    /**
     * Заголовок контейнера.
     *
     * @return текстовый заголовок
     */
    public final String getHeader() {
        return this.header;
    }

    /**
     * Устанавливает список дочерних элементов.
     * Вызывает нотификацию об изменении свойства "containers".
     *
     * @param list новый список элементов
     */
    public final void setContainers(List list) {
        Intrinsics.checkNotNullParameter(list, "value");
        // The given list is kept as is, not copied. Later changes to it are not announced.
        this.containers = list;
        firePropertyChanged("containers");
    }

    /**
     * Устанавливает признак раскрытого состояния контейнера.
     *
     * @param expanded true для раскрытого состояния
     */
    public final void setExpanded(boolean expanded) {
        // Unlike setContainers, this setter and setHeader fire no event.
        this.expanded = expanded;
    }

    /**
     * Устанавливает заголовок контейнера.
     *
     * @param header текстовый заголовок
     */
    public final void setHeader(String header) {
        this.header = header;
    }
}
