/*
 * Builds a PointComponent around one PointModules instance and serves PointUseCase objects from
 * it. Callers take a Builder from builder(), pass a non-null module to pointModule, then call
 * build().
 */
package com.zenvitec.lib.point;

import com.zenvitec.lib.point.domain.PointUseCase;

import dagger.internal.Preconditions;

public final class DaggerPointComponent implements PointComponent {
  private final PointModules pointModules;

  private final DaggerPointComponent pointComponent = this;

  private DaggerPointComponent(PointModules pointModulesParam) {
    this.pointModules = pointModulesParam;

  }

  public static PointComponent.Builder builder() {
    return new Builder();
  }

  @Override
  public PointUseCase pointUseCase() {
    // No caching here: every call asks the module again and rejects a null result.
    return PointModules_ProvidesPointUseCaseFactory.providesPointUseCase(pointModules);
  }

  private static final class Builder implements PointComponent.Builder {
    private PointModules pointModules;

    @Override
    public Builder pointModule(PointModules pointModule) {
      // A null module is rejected at once, so build() never sees one set explicitly to null.
      this.pointModules = Preconditions.checkNotNull(pointModule);
      return this;
    }

    @Override
    public PointComponent build() {
      // Throws if pointModule was never called before build().
      Preconditions.checkBuilderRequirement(pointModules, PointModules.class);
      return new DaggerPointComponent(pointModules);
    }
  }
}
