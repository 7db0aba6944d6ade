// Replacement for Firestore's FieldValue: delete() and increment() sentinels applied by the in-memory store.
package com.google.firebase.firestore;

public final class FieldValue {
    static final FieldValue DELETE = new FieldValue(null);
    private final Number inc;

    private FieldValue(Number inc) { this.inc = inc; }

    public static FieldValue delete() { return DELETE; }

    public static FieldValue increment(long l) { return new FieldValue(l); }

    public static FieldValue increment(double d) { return new FieldValue(d); }

    /** The field's new value: a missing or non-numeric field counts as 0. */
    Object addTo(Object current) {
        if (!(current instanceof Number)) return inc;
        Number cur = (Number) current;
        if (inc instanceof Long && !(cur instanceof Double || cur instanceof Float)) {
            return cur.longValue() + inc.longValue();
        }
        return cur.doubleValue() + inc.doubleValue();
    }
}
