package com.zenvitec.lib.session;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Gives the session code its two schedulers: one for I/O work and the main thread.
 */
public final class SessionModule {
    public Scheduler provideIoScheduler() {
        return Schedulers.io();
    }

    public Scheduler provideMainScheduler() {
        return AndroidSchedulers.mainThread();
    }
}
