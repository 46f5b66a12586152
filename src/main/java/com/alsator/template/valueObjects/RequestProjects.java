/*
 * Project-list request with no fields of its own. ResponseProjects returns the raw "Projects"
 * list, or null when it is absent or not a List. ResponseProject reads one project's Id, Name and
 * ResetIdentifier.
 */
package com.alsator.template.valueObjects;

import ftcore.FTResponse;

import java.util.List;

public final class RequestProjects extends RequestBase {

    public static final class ResponseProject extends FTResponse {

        public final Integer getId() {
            return getInteger("Id");
        }

        public final String getName() {
            return getString("Name");
        }

        public final String getResetIdentifier() {
            return getString("ResetIdentifier");
        }
    }

    public static final class ResponseProjects extends FTResponse {

        public final List getProjects() {
            Object value = getValue("Projects");
            if (value instanceof List) {
                return (List)value;
            }
            return null;
        }
    }
}
