package org.litepal;

import android.content.Context;

/**
 * Stand-in for LitePal (org.litepal, an ORM over SQLite): the program only initialises it and
 * stores no model through it, so only the context is kept.
 */
public class LitePal {

    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
