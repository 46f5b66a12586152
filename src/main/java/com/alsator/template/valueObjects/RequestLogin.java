/*
 * Login request storing Identifier and Password as keyed values. Its response reads back UserId as
 * an Integer.
 */
package com.alsator.template.valueObjects;

import ftcore.FTResponse;

public final class RequestLogin extends RequestBase {

    public final void setIdentifier(String identifier) {
        setValue("Identifier", identifier);
    }

    public final void setPassword(String password) {
        setValue("Password", password);
    }

    public final static class ResponseLogin extends FTResponse {

        public final Integer getUserId() {
            return getInteger("UserId");
        }
    }
}
