package app.member;

import javax.inject.Provider;

public final class ModuleServiceFactory implements javax.inject.Provider<MemberSelector> {
 private final UseCaseAdapter module;

 private final Provider<MemberSelectorImpl> useCaseProvider;

 public ModuleServiceFactory(UseCaseAdapter module,
     Provider<MemberSelectorImpl> useCaseProvider) {
  this.module = module;
  this.useCaseProvider = useCaseProvider;
 }

 public static ModuleServiceFactory create(UseCaseAdapter module,
     Provider<MemberSelectorImpl> useCaseProvider) {
  return new ModuleServiceFactory(module, useCaseProvider);
 }

 public static MemberSelector provideModuleService(UseCaseAdapter instance,
     MemberSelectorImpl useCase) {
  // The module is fixed at construction, while the use case comes from its provider on each call;
  // the adapted result passes through Preconditions.checkNotNullFromProvides before return.
  return dagger.internal.Preconditions.checkNotNullFromProvides(instance.toUseCase(useCase));
 }

 @Override
 public MemberSelector get() {
  return provideModuleService(module, useCaseProvider.get());
 }
}
