/*
 * Base for all requests. Every property is stored as a keyed value through the inherited setValue
 * and typed getters, and each key matches the property name, for example setProjectId writes
 * "ProjectId". It carries the app, device, language, project and user fields shared by every
 * request. Two enums attach fixed integer codes to names, read through getValue.
 */
package com.alsator.template.valueObjects;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import ftcore.FTRequest;

public class RequestBase extends FTRequest {

    public final Integer getProjectId() {
        return getInteger("ProjectId");
    }

    public final String getProjectResetIdentifier() {
        return getString("ProjectResetIdentifier");
    }

    public final Integer getUserId() {
        return getInteger("UserId");
    }

    /**
     * AppId, ApplicationBuild, DeviceIdentifier, DeviceType and LanguageCode have setters but no
     * getters in this class.
     */
    public final void setAppId(Integer appId) {
        setValue("AppId", appId);
    }

    public final void setApplicationBuild(String applicationBuild) {
        setValue("ApplicationBuild", applicationBuild);
    }

    public final void setDeviceIdentifier(String deviceIdentifier) {
        setValue("DeviceIdentifier", deviceIdentifier);
    }

    public final void setDeviceType(Integer deviceType) {
        setValue("DeviceType", deviceType);
    }

    public final void setLanguageCode(String languageCode) {
        setValue("LanguageCode", languageCode);
    }

    public final void setProjectId(Integer projectId) {
        setValue("ProjectId", projectId);
    }

    public final void setProjectResetIdentifier(String projectResetIdentifier) {
        setValue("ProjectResetIdentifier", projectResetIdentifier);
    }

    public final void setUserId(Integer userId) {
        setValue("UserId", userId);
    }

    public static enum AppKind {

        /**
         * The only constant; its code is 4.
         */
        AndroidLead(4);

        private static final EnumEntries lookup = EnumEntriesKt.enumEntries(values());
        private final int value;

        public final int getValue() {
            return this.value;
        }

        private AppKind(int value) {
            this.value = value;
        }
    }

    public static enum SyncState {

        /**
         * The codes are not contiguous: -1 means unreachable or error, the rest are 1, 2, 3 and 5,
         * and no constant uses 0 or 4.
         */
        NotReachableOrError(-1),
        LoginChanged(1),
        Reset(2),
        NoPackageExists(3),
        Outdated(5);

        private static final EnumEntries lookup = EnumEntriesKt.enumEntries(values());
        private final int value;

        public final int getValue() {
            return this.value;
        }

        private SyncState(int value) {
            this.value = value;
        }
    }
}
