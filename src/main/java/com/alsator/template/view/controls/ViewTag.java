/*
 * An empty abstract type that can only serve as a base for subclasses.
 */
package com.alsator.template.view.controls;

public abstract class ViewTag {

}
