/*
 * Builds a BookmarkManager from seven dependencies. The constructor and create() only store one
 * provider per dependency. get() pulls one value from each provider and hands them to
 * provideMessageRepository, which calls the BookmarkManager constructor directly. Nothing is
 * cached here, so every get() yields a separate manager.
 */
package app.bookmark;

import app.norvator.tv.norvator.model.tvapi.DeletableType;

import app.cache.CacheInvalidator;

import app.di3.TranslationService;

import app.messagequeue.NotificationSocket;

import app.prefs2.UserPreferences;

import app.tvapi.TvApi;

import javax.inject.Provider;

import kotlinx.coroutines.flow.MutableSharedFlow;

import kotlinx.coroutines.CoroutineScope;

/**
 * Factory that creates BookmarkManager instances.
 */
public final class MessageRepositoryFactory implements Provider<BookmarkManager> {
    /**
     * Providers are kept instead of resolved values, so no dependency is looked up until get()
     * runs, and each get() looks them all up again.
     */
    private final Provider<UserPreferences> sharedPrefsProvider;
    private final Provider<TvApi> transactionProvider;
    private final Provider<TranslationService> translatorProvider;
    /**
     * The event flow goes to the manager as-is; whether managers share one flow depends only on
     * what this provider returns on each call.
     */
    private final Provider<MutableSharedFlow<DeletableType>> deletableEventProvider;
    private final Provider<CoroutineScope> scopeProvider;
    private final Provider<NotificationSocket> messageQueueProvider;
    private final Provider<CacheInvalidator> cacheCleanerProvider;

    /**
     * Creates the factory from the providers of the BookmarkManager dependencies.
     */
    public MessageRepositoryFactory(
            Provider<UserPreferences> sharedPrefsProvider,
            Provider<TvApi> transactionProvider,
            Provider<TranslationService> translatorProvider,
            Provider<MutableSharedFlow<DeletableType>> deletableEventProvider,
            Provider<CoroutineScope> scopeProvider,
            Provider<NotificationSocket> messageQueueProvider,
            Provider<CacheInvalidator> cacheCleanerProvider) {
        // The constructor only assigns fields and checks nothing, so a null provider shows up
        // later as a NullPointerException in get().
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.transactionProvider = transactionProvider;
        this.translatorProvider = translatorProvider;
        this.deletableEventProvider = deletableEventProvider;
        this.scopeProvider = scopeProvider;
        this.messageQueueProvider = messageQueueProvider;
        this.cacheCleanerProvider = cacheCleanerProvider;
    }

    /**
     * Static counterpart of the constructor, taking the same arguments in the same order.
     */
    public static MessageRepositoryFactory create(
            Provider<UserPreferences> sharedPrefsProvider,
            Provider<TvApi> transactionProvider,
            Provider<TranslationService> translatorProvider,
            Provider<MutableSharedFlow<DeletableType>> deletableEventProvider,
            Provider<CoroutineScope> scopeProvider,
            Provider<NotificationSocket> messageQueueProvider,
            Provider<CacheInvalidator> cacheCleanerProvider) {
        return new MessageRepositoryFactory(
                sharedPrefsProvider,
                transactionProvider,
                translatorProvider,
                deletableEventProvider,
                scopeProvider,
                messageQueueProvider,
                cacheCleanerProvider);
    }

    /**
     * This function creates a new BookmarkManager from the given dependencies.
     *
     * @return A new BookmarkManager instance.
     */
    public static BookmarkManager provideMessageRepository(
            UserPreferences sharedPrefs,
            TvApi transaction,
            TranslationService translator,
            MutableSharedFlow<DeletableType> deletableEvent,
            CoroutineScope scope,
            NotificationSocket messageQueue,
            CacheInvalidator cacheCleaner) {
        // A constructor call never yields null, so the new manager is returned without a non-null
        // check.
        return new BookmarkManager(
                sharedPrefs,
                transaction,
                translator,
                deletableEvent,
                scope,
                messageQueue,
                cacheCleaner);
    }

    @Override
    public BookmarkManager get() {
        // Java evaluates arguments left to right, so the seven providers are called once each in
        // declaration order, from preferences through to the cache invalidator.
        return provideMessageRepository(
                sharedPrefsProvider.get(),
                transactionProvider.get(),
                translatorProvider.get(),
                deletableEventProvider.get(),
                scopeProvider.get(),
                messageQueueProvider.get(),
                cacheCleanerProvider.get());
    }
}
