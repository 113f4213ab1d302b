/*
 * Turns a MembersRepository into the MembersApi returned by the module's provideDataAccess method,
 * resolving the repository from its Provider on each get() call.
 */
package app.di3;

import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class DataStoreFactory implements Provider<MembersApi> {
  private final AppModule module;

  private final Provider<MembersRepository> dataAccessProvider;

  public DataStoreFactory(AppModule module, Provider<MembersRepository> dataAccessProvider) {
    this.module = module;
    this.dataAccessProvider = dataAccessProvider;
  }

  public static DataStoreFactory create(AppModule module,
      Provider<MembersRepository> dataAccessProvider) {
    return new DataStoreFactory(module, dataAccessProvider);
  }

  public static MembersApi provideDataStore(AppModule instance, MembersRepository dataAccess) {
    // Throws NullPointerException if the module returns null, so the MembersApi handed out is
    // never null.
    return Preconditions.checkNotNullFromProvides(instance.provideDataAccess(dataAccess));
  }

  @Override
  public MembersApi get() {
    return provideDataStore(module, dataAccessProvider.get());
  }
}
