/*
 * Holds a mutable start and end pair that is compared by value. The companion gives access to one
 * shared zero instance.
 */
package com.alsator.template.view.controls;

public final class Spacing {

    public static final class Companion {

        private Companion() {
            super();
        }

        /**
         * This always returns the same shared object, so calling a setter on it changes the zero
         * value for every caller.
         */
        public Spacing getZero() {
            return Spacing.ZERO;
        }

    }

    public final static Companion Companion = (new Companion());

    private static final Spacing ZERO = new Spacing(0, 0);

    private int start;

    private int end;

    public int getStart() {
        return this.start;
    }

    public int getEnd() {
        return this.end;
    }

    public void setStart(final int setter) {
        this.start = setter;
    }

    public void setEnd(final int setter) {
        this.end = setter;
    }

    public Spacing(final int start, final int end) {
        super();
        this.start = start;
        this.end = end;
    }

    public boolean equals(final Object other) {
        if (!(other instanceof Spacing)) {
            return false;
        } else {
            return ((Spacing) other).start == this.start && ((Spacing) other).end == this.end;
        }
    }

    /**
     * The hash is the sum of start and end, so (1, 4) and (4, 1) collide. Changing the fields
     * while the instance is stored as a hash key loses it.
     */
    public int hashCode() {
        return this.start + this.end;
    }

}
