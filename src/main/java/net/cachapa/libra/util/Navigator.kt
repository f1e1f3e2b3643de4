/*
 * Starts external activities for dialing, email and web pages. Dial and email launch only if some
 * app resolves the intent; otherwise a toast is shown. Web pages open in a Custom Tab with the
 * app's primary toolbar color, and every openWebPage overload ends in the Uri version.
 */
package net.cachapa.libra.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import net.cachapa.libra.R

object Navigator {
    fun dial(context: Context, phoneNumber: String) {
        startIfResolvable(context, Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null)))
    }

    fun email(context: Context, address: String) {
        startIfResolvable(context, Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null)))
    }

    fun openWebPage(context: Context, @StringRes urlRes: Int) {
        openWebPage(context, context.getString(urlRes))
    }

    fun openWebPage(context: Context, url: String) {
        openWebPage(context, Uri.parse(url))
    }

    fun openWebPage(context: Context, uri: Uri) {
        val toolbarColor = ContextCompat.getColor(context, R.color.primary)
        val customTabsIntent = CustomTabsIntent.Builder()
            .setToolbarColor(toolbarColor)
            .build()
        // NO_HISTORY keeps the page off the back stack once the user leaves it.
        customTabsIntent.intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
        customTabsIntent.intent.data = uri

        ContextCompat.startActivity(context, toExplicitIntent(context, customTabsIntent.intent), customTabsIntent.startAnimationBundle)
    }

    private fun startIfResolvable(context: Context, intent: Intent) {
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        } else {
            Toast.makeText(context, "No application available", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Looks for an activity inside this app that handles the intent and, if one is found, targets
     * it explicitly. Otherwise the intent is returned unchanged, so any matching app can handle
     * it.
     */
    private fun toExplicitIntent(context: Context, intent: Intent): Intent {
        val results = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        if (results.isEmpty()) {
            return intent
        }

        val explicitIntent = Intent(intent)
        try {
            val selfPackageName = context.packageName
            for (info in results) {
                if (selfPackageName == info.activityInfo.packageName) {
                    // If the class cannot be loaded, the exception is printed and the copied
                    // intent is returned without the class being set here.
                    explicitIntent.setClass(context, Class.forName(info.activityInfo.name))
                    break
                }
            }
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }

        return explicitIntent
    }
}
