/*
 * Holds seven int constants in a nested Ids class, named s1 to s7 and rising by one from
 * 2131624130 to 2131624136, with no behaviour.
 */
package com.google.android.gms.ads.resources;

public final class AdResources {
    public static final class Ids {
        public static final int s1 = 2131624130;
        public static final int s2 = 2131624131;
        public static final int s3 = 2131624132;
        public static final int s4 = 2131624133;
        public static final int s5 = 2131624134;
        public static final int s6 = 2131624135;
        public static final int s7 = 2131624136;
    }
}
