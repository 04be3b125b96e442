// Stand-in for an obfuscated ad library class (com.b.a.a) whose library can't be named or had here;
// it keeps its name. b() answers that no ad is ready, so callers take their no-ad path; a() does nothing.
package com.b.a;

import android.app.Application;

public class a {

    public static boolean b(Application application) {
        return false;
    }

    public static void a() {
    }
}
