/*
 * Runtime-retained annotation holding four integer category codes, 1 to 4. The same values are
 * repeated as static fields of a nested Companion class, whose single instance is exposed as the
 * Companion field, so both copies must stay equal.
 */
package com.valnoto.memorandum.everyday.ebean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CategoryType {
    int ESSAY = 1;
    int WORK = 2;
    int TODO = 3;
    int CUSTOM = 4;

    Companion Companion = CategoryType.Companion.$$INSTANCE;

    final class Companion {
        public static final int ESSAY = 1;
        public static final int WORK = 2;
        public static final int TODO = 3;
        public static final int CUSTOM = 4;
        public static final Companion $$INSTANCE = new Companion();
    }
}
