/*
 * Preference screen for connecting and disconnecting a scale through the Withings interactor. When
 * the user is logged in, a click on the scale preference unsubscribes from the interactor's
 * notification topic, deletes the Firebase instance ID on a background thread and logs out.
 * Otherwise the click shows a vendor list, and choosing a vendor opens the authorization page. The
 * title is refreshed in onResume, so it shows a login finished in the browser once the user
 * returns.
 */
package net.cachapa.libra.fragment.preference

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.preference.Preference
import com.google.firebase.messaging.FirebaseMessaging
import net.cachapa.libra.R
import net.cachapa.libra.base.SummaryPreferenceFragment
import net.cachapa.libra.business.repository.Settings
import net.cachapa.libra.util.Navigator
import net.cachapa.libra.util.Registry

class SyncFragment : SummaryPreferenceFragment(), Preference.OnPreferenceClickListener,
    DialogInterface.OnClickListener {

    private lateinit var scalePreference: Preference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.sync_preferences)

        // Makes sure the settings are initialized
        Settings.getInstance(activity)

        scalePreference = findPreference("scalePreference")
        scalePreference.onPreferenceClickListener = this
    }

    override fun onResume() {
        super.onResume()
        updateScaleTitle()
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        if (preference === scalePreference) {
            val withingsInteractor = Registry.getWithingsInteractor()
            if (withingsInteractor.loggedIn) {
                // Disconnect from service
                FirebaseMessaging.getInstance().unsubscribeFromTopic(withingsInteractor.notificationId)
                Thread(InstanceIdDeleter).start()
                withingsInteractor.logout()
                updateScaleTitle()
            } else {
                // Show vendor chooser
                AlertDialog.Builder(activity)
                    .setTitle(R.string.connect_scale)
                    .setItems(R.array.scaleVendors, this)
                    .setNegativeButton(R.string.close, null)
                    .show()
            }
        }
        // Returning true marks the click as handled for every preference, not just the scale one.
        return true
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        // The chosen vendor index is not used, so every item opens the same authorization URL.
        Navigator.openWebPage(activity, Registry.getWithingsInteractor().authorizeUrl)
    }

    private fun updateScaleTitle() {
        scalePreference.setTitle(
            if (Registry.getWithingsInteractor().loggedIn)
                R.string.disconnect_scale
            else
                R.string.connect_scale
        )
    }
}
