// Stand-in for androidx.media3.common.C (media3 is not served): the one constant the stand-in player uses.
package androidx.media3.common;

public final class C {
    /** A time or duration that is not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {}
}
