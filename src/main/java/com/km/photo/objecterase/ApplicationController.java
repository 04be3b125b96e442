package com.km.photo.objecterase;

import android.app.Application;

import com.c.a.a.a.b.b;
import com.c.a.b.a.d;
import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.c.a.b.e_2;
import com.c.a.c.e;

/**
 * Sets up the shared image loader once per process, before any activity can request an image
 * through it.
 */
public class ApplicationController extends Application {

    public static final String TAG = ApplicationController.class
            .getSimpleName();

    private static ApplicationController instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Creates the loader's disk cache folder under the app storage, so it has to run before
        // the loader configuration below.
        e.a(getApplicationContext(), "UniversalImageLoader/Cache");
        c_2 options = new c_2.a()
                .a(R.drawable.loader)
                .a()
                .b()
                .a(d.EXACTLY)
                .c();
        // The 10 * 1024 * 1024 argument is 10 MiB, passed in as a size limit for one of the loader
        // components.
        d_2.a().a(
                new e_2.a(getApplicationContext()).a(5)
                        .b(4)
                        .a()
                        .a(new com.c.a.a.b.a.d())
                        .a(new com.c.a.a.b.a.b(10 * 1024 * 1024))

                        .a(new b())

                        .a(options)
                        .b());

    }
}
