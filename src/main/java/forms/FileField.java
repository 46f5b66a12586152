package forms;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

/**
 * Поле файла: хранит список файлов, пути к шаблону (`filePathTemplate`),
 * данным (`filePathData`) и каталогу содержимого, а также метку времени `timestamp`.
 */
public final class FileField extends FormItem {
    /**
     * These are public, so code can assign them directly and skip the setters' null checks. The
     * getters throw while a field is still null.
     */
    public File filePathTemplate;
    public File directoryContent;
    public File filePathData;
    /**
     * Final and created empty. getFiles returns this list itself, so callers edit it in place.
     */
    private final List files = new ArrayList();
    private String resetIdentifier;
    private Double timestamp;
    /**
     * Boxed, so null means the project id is unknown, not zero.
     */
    private Integer projectId;

    /**
     * Каталог содержимого.
     *
     * @return путь к каталогу
     */
    public final File getDirectoryContent() {
        File file = this.directoryContent;
        if (file != null) {
            return file;
        }
        // This call throws, so the return below is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("directoryContent");
        return null;
    }

    /**
     * Путь к файлу с данными.
     *
     * @return путь к файлу
     */
    public final File getFilePathData() {
        File file = this.filePathData;
        if (file != null) {
            return file;
        }
        Intrinsics.throwUninitializedPropertyAccessException("filePathData");
        return null;
    }

    /**
     * Путь к файлу-шаблону.
     *
     * @return путь к файлу
     */
    public final File getFilePathTemplate() {
        File file = this.filePathTemplate;
        if (file != null) {
            return file;
        }
        Intrinsics.throwUninitializedPropertyAccessException("filePathTemplate");
        return null;
    }

    /**
     * Идентификатор проекта (может быть null).
     *
     * @return целое число либо null
     */
    public final Integer getProjectId() {
        return this.projectId;
    }

    /**
     * Список файлов.
     */
    public final List getFiles() {
        return this.files;
    }

    /**
     * Идентификатор сброса проекта.
     *
     * @return строка или null
     */
    public final String getResetIdentifier() {
        return this.resetIdentifier;
    }

    /**
     * Метка времени.
     *
     * @return метка времени или null
     */
    public final Double getTimestamp() {
        return this.timestamp;
    }

    /**
     * Устанавливает путь к каталогу содержимого.
     *
     * @param file путь к каталогу
     */
    public final void setDirectoryContent(File file) {
        // Null is rejected here, unlike a direct write to the public field.
        Intrinsics.checkNotNullParameter(file, "<set-?>");
        this.directoryContent = file;
    }

    /**
     * Устанавливает путь к файлу с данными.
     *
     * @param file путь к файлу
     */
    public final void setFilePathData(File file) {
        Intrinsics.checkNotNullParameter(file, "<set-?>");
        this.filePathData = file;
    }

    /**
     * Устанавливает путь к файлу-шаблону.
     *
     * @param file путь к файлу
     */
    public final void setFilePathTemplate(File file) {
        Intrinsics.checkNotNullParameter(file, "<set-?>");
        this.filePathTemplate = file;
    }

    /**
     * Устанавливает идентификатор проекта.
     *
     * @param projectId идентификатор; null — если неизвестен
     */
    public final void setProjectId(Integer projectId) {
        this.projectId = projectId;
    }

    /**
     * Устанавливает идентификатор сброса проекта.
     *
     * @param resetIdentifier идентификатор сброса
     */
    public final void setResetIdentifier(String resetIdentifier) {
        this.resetIdentifier = resetIdentifier;
    }

    /**
     * Устанавливает метку времени и вызывает нотификацию "timestamp".
     *
     * @param timestamp метка времени или null
     */
    public final void setTimestamp(Double timestamp) {
        this.timestamp = timestamp;
        // Only the timestamp setter fires an event. The reset identifier and project id change
        // silently.
        firePropertyChanged("timestamp");
    }
}
