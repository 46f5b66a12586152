/*
 * Holds a mutable width and height pair that is compared by value: two instances are equal when
 * both fields match, and the hash is built from the same two fields so that equal pairs hash
 * alike.
 */
package com.alsator.template.view.controls;

public final class Dimensions {

    public static final class Companion {

        private Companion() {
            super();
        }

    }

    public static final Dimensions.Companion Companion = (new Companion());

    private static final Dimensions ZERO = new Dimensions(0, 0);

    private int width;

    private int height;

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setWidth(final int setter) {
        this.width = setter;
    }

    public void setHeight(final int setter) {
        this.height = setter;
    }

    public Dimensions(final int width, final int height) {
        super();
        this.width = width;
        this.height = height;

    }

    public boolean equals(final Object other) {
        if (!(other instanceof Dimensions)) {
            return false;
        } else {
            return ((Dimensions) other).width == this.width && ((Dimensions) other).height == this.height;
        }
    }

    /**
     * The hash is the sum of the two fields, so (2, 3) and (3, 2) share the hash 5. Because the
     * setters change those fields, an instance used as a hash key must not be changed while it is
     * stored.
     */
    public int hashCode() {
        return this.width + this.height;
    }

}
