package forms;

import support.ProfileField;

/**
 * Поле с мета‑описанием (`ProfileField`) и признаком обязательности;
 * даёт доступ к свойствам MetadataId и IsMandatory.
 */
public abstract class MetadataField extends FormItem {
    private ProfileField metadata;
    /**
     * Kept apart from the "IsMandatory" property. setRequired does not update it, and
     * getMandatoryFlag does not read this field.
     */
    private boolean required;

    /**
     * Связанное мета‑описание поля, либо null.
     *
     * @return метаданные поля
     */
    public final ProfileField getMetadata() {
        return this.metadata;
    }

    /**
     * Идентификатор метаданных из свойства "MetadataId".
     *
     * @return строковый `MetadataId`
     */
    public final String getMetadataId() {
        // Read from the node's property store on each call, not from metadata.
        return getProperty("MetadataId");
    }

    /**
     * Признак обязательности.
     *
     * @return true — поле обязательно
     */
    public final boolean getRequired() {
        return this.required;
    }

    /**
     * Флаг обязательности (значение свойства "IsMandatory").
     *
     * @return строковое значение флага либо null
     */
    public final String getMandatoryFlag() {
        return getProperty("IsMandatory");
    }

    /**
     * Устанавливает признак обязательности.
     *
     * @param required true — поле обязательно
     */
    public final void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * Устанавливает мета‑описание поля.
     *
     * @param profileField структура с описанием поля
     */
    public final void setMetadata(ProfileField profileField) {
        this.metadata = profileField;
    }
}
