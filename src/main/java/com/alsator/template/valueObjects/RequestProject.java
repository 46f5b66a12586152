/*
 * Request with no fields beyond those of the base.
 */
package com.alsator.template.valueObjects;

public final class RequestProject extends RequestBase { }
