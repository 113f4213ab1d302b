package app.di3;

import gd.a_2;
import xb.e_2;

/**
 * Wraps the MembersRepository type that DataAccessFactory builds into a MembersApi through the
 * module. It adds no inputs of its own.
 */
public final class DataStoreFactory implements a_2<MembersApi> {
  private final AppModule module;

  private final a_2<MembersRepository> dataAccessProvider;

  public DataStoreFactory(AppModule module, a_2<MembersRepository> dataAccessProvider) {
    this.module = module;
    this.dataAccessProvider = dataAccessProvider;
  }

  public static DataStoreFactory create(AppModule module,
      a_2<MembersRepository> dataAccessProvider) {
    return new DataStoreFactory(module, dataAccessProvider);
  }

  public static MembersApi provideDataStore(AppModule instance, MembersRepository dataAccess) {
    return e_2.e(instance.provideDataAccess(dataAccess));
  }

  @Override
  public MembersApi get() {
    return provideDataStore(module, dataAccessProvider.get());
  }
}
