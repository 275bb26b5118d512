// Stand-in for the ad SDK's device information, read from the Android framework.
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import java.util.Locale

object GlossomAdsDevice {
    fun getUserAgent(context: Context?, refresh: Boolean): String = System.getProperty("http.agent") ?: ""
    fun getOsVersion(): String = Build.VERSION.RELEASE ?: ""
    fun getOsName(): String = "Android"
    fun getModelName(): String = Build.MODEL ?: ""
    fun getMakerName(): String = Build.MANUFACTURER ?: ""
    fun getLocalLanguage(context: Context): String = Locale.getDefault().language
    fun getDeviceType(context: Context): Int = if (context.resources.configuration.smallestScreenWidthDp >= 600) 2 else 1
    fun getCountryName(context: Context): String = Locale.getDefault().country

    @Suppress("DEPRECATION")
    fun getConnectionType(context: Context): Int =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo?.type ?: -1

    fun getCarrierName(context: Context): String =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName ?: ""

    fun getAppVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    fun getAppName(context: Context): String = context.packageName

    fun getPreferencesAdvertisingId(context: Context): String =
        context.getSharedPreferences("GlossomAdsLibrary", Context.MODE_PRIVATE).getString("advertising_id", "") ?: ""
}
