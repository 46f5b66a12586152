/*
 * Request for leads. Its code, form identifier, send-mail flag and nested lead are keyed values,
 * while identifier is a plain field kept outside them. ResponseLead carries one lead's code,
 * identifiers, user, timestamps and a map of values. ResponseLeads wraps the list stored under
 * "Leads". The object-typed getters return null when the stored value is missing or of another
 * type, instead of throwing.
 */
package com.alsator.template.valueObjects;

import ftcore.FTResponse;

import java.util.List;
import java.util.Map;

public final class RequestLeads extends RequestBase {

    /**
     * Unlike IdentifierForm, this value is not stored under a key; only setIdentifier and
     * getIdentifier touch it.
     */
    private String identifier;

    public final void setCode(String code) {
        setValue("Code", code);
    }

    public final void setIdentifierForm(String formIdentifier) {
        setValue("IdentifierForm", formIdentifier);
    }

    public final void setLead(ResponseLead lead) {
        setValue("Lead", lead);
    }

    public final void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public final void setSendMail(Boolean sendMail) {
        setValue("SendMail", sendMail);
    }

    public final ResponseLead getLead() {
        Object value = getValue("Lead");
        // A missing value, or one stored as another type, yields null rather than a
        // ClassCastException.
        if (value instanceof ResponseLead) {
            return (ResponseLead)value;
        }
        return null;
    }

    public final String getCode() {
        return getString("Code");
    }

    public final String getIdentifier() {
        return identifier;
    }

    public final String getIdentifierForm() {
        return getString("IdentifierForm");
    }

    public final Boolean getSendMail() {
        return getBoolean("SendMail");
    }

    public static final class ResponseLead extends FTResponse {

        public final void setCode(String code) {
            setValue("Code", code);
        }

        /**
         * CreatedOn and ModifiedOn are stored as Double, and this class gives them setters but no
         * getters.
         */
        public final void setCreatedOn(Double createdOn) {
            setValue("CreatedOn", createdOn);
        }

        public final void setIdentifier(String identifier) {
            setValue("Identifier", identifier);
        }

        public final void setIdentifierForm(String formIdentifier) {
            setValue("IdentifierForm", formIdentifier);
        }

        public final void setModifiedOn(Double modifiedOn) {
            setValue("ModifiedOn", modifiedOn);
        }

        public final void setUserId(Integer userId) {
            setValue("UserId", userId);
        }

        public final void setValues(Map values) {
            setValue("Values", values);
        }

        public final String getCode() {
            return getString("Code");
        }

        public final String getIdentifier() {
            return getString("Identifier");
        }

        public final String getIdentifierForm() {
            return getString("IdentifierForm");
        }

        public final Integer getUserId() {
            return getInteger("UserId");
        }

        /**
         * Returns a raw Map; its key and value types are not checked here.
         */
        public final Map getValues() {
            Object value = getValue("Values");
            if (value instanceof Map) {
                return (Map)value;
            }
            return null;
        }
    }

    public static final class ResponseLeads extends FTResponse {

        /**
         * Returns a raw List; its elements are not converted or checked here.
         */
        public final List getLeads() {
            Object value = getValue("Leads");
            if (value instanceof List) {
                return (List)value;
            }
            return null;
        }
    }
}
