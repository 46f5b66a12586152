package forms;

/**
 * Контейнер без собственного состояния.
 */
public final class EmptyContainer extends ContainerItem {
}
