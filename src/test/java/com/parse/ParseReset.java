package com.parse;

/** Reaches the package-private Parse.destroy(), so that each test's application initializes Parse anew. */
public final class ParseReset {

    /**
     * Public, so test classes outside com.parse can reach destroy().
     */
    public static void destroy() {
        Parse.destroy();
    }
}
