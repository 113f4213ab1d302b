package app.di.notification;

import android.os.PowerManager;

import androidx.core.app.NotificationManagerCompat;

import app.di3.TranslationService;

import app.prefs2.IntentEvents;

import app.norvator.tv.norvator.network.NotificationReceiver;

import gd.a_2;

/**
 * The static inject methods write fields of a NotificationReceiver directly; each must run before
 * the receiver reads that field.
 */
public final class NotificationReceiverInjector {
   private a_2<IntentEvents> broadcastIntentMapProvider;
   private a_2<PowerManager> powerManagerProvider;
   private a_2<NotificationManagerCompat> notificationManagerProvider;
   private a_2<DeepLinkBuilder> notificationDeepLinkHelperProvider;
   private a_2<TranslationService> translatorProvider;

   /**
    * No null check, so a null argument is stored as given.
    */
   public static void injectBroadcastIntentMap(NotificationReceiver instance, IntentEvents broadcastIntentMap) {
      instance.broadcastIntentMap = broadcastIntentMap;
   }

   public static void injectPowerManager(NotificationReceiver instance, PowerManager powerManager) {
      instance.powerManager = powerManager;
   }

   public static void injectNotificationManager(NotificationReceiver instance, NotificationManagerCompat notificationManager) {
      instance.notificationManager = notificationManager;
   }

   public static void injectDeepLinkHelper(NotificationReceiver instance, DeepLinkBuilder notificationDeepLinkHelper) {
      instance.notificationDeepLinkHelper = notificationDeepLinkHelper;
   }

   public static void injectTranslator(NotificationReceiver instance, TranslationService translator) {
      instance.translator = translator;
   }
}
