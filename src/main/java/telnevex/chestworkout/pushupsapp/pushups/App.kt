package telnevex.chestworkout.pushupsapp.pushups

import android.app.Application

import com.facebook.drawee.backends.pipeline.Fresco
import com.google.android.gms.ads.MobileAds
import com.onesignal.OneSignal

import io.realm.Realm

import telnevex.chestworkout.pushupsapp.pushups.dao.RealmDaoFactory

/**
 * Initialises the libraries every screen relies on before any activity or receiver runs.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()

        // View models open the default Realm, so it must be configured first.
        Realm.init(this)
        // Realm.init must come before any configuration is built or set.
        Realm.setDefaultConfiguration(RealmDaoFactory.getRealmConfiguration(this))

        // SimpleDraweeView layouts can be inflated only after this call, so it runs before any
        // screen starts.
        Fresco.initialize(this)

        // The app id comes from the manifest meta-data onesignal_app_id.
        OneSignal.startInit(this)
            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
            .unsubscribeWhenNotificationsAreDisabled(true)
            .init()

        MobileAds.initialize(this)
    }
}
