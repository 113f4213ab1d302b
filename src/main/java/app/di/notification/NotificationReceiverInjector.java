/*
 * Sets dependencies on a NotificationReceiver by writing straight into its fields, one static
 * method per field: the intent events map, power manager, notification manager, deep-link builder
 * and translator. Each method takes the receiver and the value, so the caller chooses the order
 * and the source of every value. Each stores whatever it is given, null included, and replaces any
 * value set earlier.
 */
package app.di.notification;

import android.os.PowerManager;

import androidx.core.app.NotificationManagerCompat;

import app.di3.TranslationService;

import app.prefs2.IntentEvents;

import app.norvator.tv.norvator.network.NotificationReceiver;

import javax.inject.Provider;

public final class NotificationReceiverInjector {
   private Provider<IntentEvents> broadcastIntentMapProvider;
   private Provider<PowerManager> powerManagerProvider;
   private Provider<NotificationManagerCompat> notificationManagerProvider;
   private Provider<DeepLinkBuilder> notificationDeepLinkHelperProvider;
   private Provider<TranslationService> translatorProvider;

   public static void injectBroadcastIntentMap(NotificationReceiver instance, IntentEvents broadcastIntentMap) {
      instance.broadcastIntentMap = broadcastIntentMap;
   }

   public static void injectPowerManager(NotificationReceiver instance, PowerManager powerManager) {
      instance.powerManager = powerManager;
   }

   public static void injectNotificationManager(NotificationReceiver instance, NotificationManagerCompat notificationManager) {
      instance.notificationManager = notificationManager;
   }

   /**
    * The receiver's field is named notificationDeepLinkHelper but holds a DeepLinkBuilder, the
    * same type DeepLinkHelperFactory produces.
    */
   public static void injectDeepLinkHelper(NotificationReceiver instance, DeepLinkBuilder notificationDeepLinkHelper) {
      instance.notificationDeepLinkHelper = notificationDeepLinkHelper;
   }

   public static void injectTranslator(NotificationReceiver instance, TranslationService translator) {
      instance.translator = translator;
   }
}
