/*
 * Exposes the Scheduler from a SessionModule's provideMainScheduler as a Factory, built the same
 * way as the io scheduler factory. Every get() reaches back into the module.
 */
package com.zenvitec.lib.session;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

public final class SessionModule_ProvideMainSchedulerFactory implements Factory<Scheduler> {
  private final SessionModule module;

  public SessionModule_ProvideMainSchedulerFactory(SessionModule module) {
    this.module = module;
  }

  @Override
  public Scheduler get() {
    return provideMainScheduler(module);
  }

  public static SessionModule_ProvideMainSchedulerFactory create(SessionModule module) {
    return new SessionModule_ProvideMainSchedulerFactory(module);
  }

  public static Scheduler provideMainScheduler(SessionModule instance) {
    // A null scheduler from the module is turned into an exception here.
    return Preconditions.checkNotNullFromProvides(instance.provideMainScheduler());
  }
}
