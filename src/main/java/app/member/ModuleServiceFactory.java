package app.member;

import gd.a_2;

public final class ModuleServiceFactory implements gd.a_2<MemberSelector> {
 private final UseCaseAdapter module;

 private final a_2<MemberSelectorImpl> useCaseProvider;

 public ModuleServiceFactory(UseCaseAdapter module,
     a_2<MemberSelectorImpl> useCaseProvider) {
  this.module = module;
  this.useCaseProvider = useCaseProvider;
 }

 public static ModuleServiceFactory create(UseCaseAdapter module,
     a_2<MemberSelectorImpl> useCaseProvider) {
  return new ModuleServiceFactory(module, useCaseProvider);
 }

 public static MemberSelector provideModuleService(UseCaseAdapter instance,
     MemberSelectorImpl useCase) {
  // The module is fixed at construction, while the use case comes from its provider on each call;
  // the adapted result passes through xb.e_2.e before return.
  return xb.e_2.e(instance.toUseCase(useCase));
 }

 @Override
 public MemberSelector get() {
  return provideModuleService(module, useCaseProvider.get());
 }
}
