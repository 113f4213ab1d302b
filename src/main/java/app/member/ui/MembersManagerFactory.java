/*
 * Supplies MembersViewModel objects from stored providers for member selection, translation,
 * permissions, user preferences, the members API, consent and a notification socket. get()
 * resolves each provider once per call and forwards the values to newInstance, which invokes the
 * view-model constructor directly. create only wraps the constructor, and neither keeps anything
 * besides the providers.
 */
package app.member.ui;

import app.di3.MembersApi;

import permission.PermissionChecker;

import app.di3.TranslationService;

import app.member.MemberSelector;

import app.messagequeue.NotificationSocket;

import app.prefs2.UserPreferences;

import api.ConsentManager;

import javax.inject.Provider;

/**
 * Builds a new MembersViewModel from seven providers on each get().
 */
public final class MembersManagerFactory implements Provider<MembersViewModel> {
  /**
   * Holds a MemberSelector despite its name; the field names here follow the constructor
   * parameters rather than the held types.
   */
  private final Provider<MemberSelector> removedMemberUseCaseProvider;

  private final Provider<TranslationService> translatorProvider;

  private final Provider<PermissionChecker> permissionManagerProvider;

  private final Provider<UserPreferences> sharedPrefsProvider;

  private final Provider<MembersApi> membersProvider;

  /**
   * Holds a ConsentManager, the same type that DeepLinkHandlerFactory and ProfileManagerFactory
   * store under this field name.
   */
  private final Provider<ConsentManager> provisionRepositoryProvider;

  private final Provider<NotificationSocket> messageQueueProvider;

  /**
   * Stores the providers without calling them, so no dependency is created until the first get().
   */
  public MembersManagerFactory(Provider<MemberSelector> removedMemberUseCaseProvider,
      Provider<TranslationService> translatorProvider,
      Provider<PermissionChecker> permissionManagerProvider,
      Provider<UserPreferences> sharedPrefsProvider, Provider<MembersApi> membersProvider,
      Provider<ConsentManager> provisionRepositoryProvider,
      Provider<NotificationSocket> messageQueueProvider) {
    this.removedMemberUseCaseProvider = removedMemberUseCaseProvider;
    this.translatorProvider = translatorProvider;
    this.permissionManagerProvider = permissionManagerProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.membersProvider = membersProvider;
    this.provisionRepositoryProvider = provisionRepositoryProvider;
    this.messageQueueProvider = messageQueueProvider;
  }

  public static MembersManagerFactory create(
      Provider<MemberSelector> removedMemberUseCaseProvider,
      Provider<TranslationService> translatorProvider,
      Provider<PermissionChecker> permissionManagerProvider,
      Provider<UserPreferences> sharedPrefsProvider, Provider<MembersApi> membersProvider,
      Provider<ConsentManager> provisionRepositoryProvider,
      Provider<NotificationSocket> messageQueueProvider) {
    return new MembersManagerFactory(removedMemberUseCaseProvider, translatorProvider, permissionManagerProvider, sharedPrefsProvider, membersProvider, provisionRepositoryProvider, messageQueueProvider);
  }

  /**
   * Parameter order mirrors the MembersViewModel constructor. Each declared type appears once,
   * which lets the compiler catch most reorderings.
   */
  public static MembersViewModel newInstance(MemberSelector removedMemberUseCase,
      TranslationService translator, PermissionChecker permissionManager,
      UserPreferences sharedPrefs, MembersApi members, ConsentManager provisionRepository,
      NotificationSocket messageQueue) {
    return new MembersViewModel(removedMemberUseCase, translator, permissionManager, sharedPrefs, members, provisionRepository, messageQueue);
  }

  @Override
  public MembersViewModel get() {
    // Providers are queried in field order, left to right; an exception from one of them abandons
    // the call before MembersViewModel is constructed, and later providers are not touched.
    return newInstance(removedMemberUseCaseProvider.get(), translatorProvider.get(), permissionManagerProvider.get(), sharedPrefsProvider.get(), membersProvider.get(), provisionRepositoryProvider.get(), messageQueueProvider.get());
  }
}
