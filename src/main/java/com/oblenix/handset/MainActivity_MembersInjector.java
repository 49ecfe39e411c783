/*
 * Sets MainActivity's allDataRepository field from a Provider handed in at construction.
 * injectMembers asks the provider for one value per call and passes it to the static setter, which
 * other code can also call directly with a repository it already holds.
 */
package com.oblenix.handset;

import com.oblenix.handset.data.AllDataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<AllDataRepository> allDataRepositoryProvider;

  public MainActivity_MembersInjector(Provider<AllDataRepository> allDataRepositoryProvider) {
    this.allDataRepositoryProvider = allDataRepositoryProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<AllDataRepository> allDataRepositoryProvider) {
    return new MainActivity_MembersInjector(allDataRepositoryProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectAllDataRepository(instance, allDataRepositoryProvider.get());
  }

  public static void injectAllDataRepository(MainActivity instance,
      AllDataRepository allDataRepository) {
    // A direct field write, so allDataRepository must not be private in MainActivity; it has to be
    // visible within this package.
    instance.allDataRepository = allDataRepository;
  }
}
