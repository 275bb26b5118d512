// Stand-in for the ad SDK's preferences helper: ints and booleans in named SharedPreferences files.
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context

object GlossomAdsPreferencesUtil {
    fun setInt(context: Context?, file: String, key: String, value: Int) {
        context?.getSharedPreferences(file, Context.MODE_PRIVATE)?.edit()?.putInt(key, value)?.apply()
    }

    fun setBoolean(context: Context?, file: String, key: String, value: Boolean) {
        context?.getSharedPreferences(file, Context.MODE_PRIVATE)?.edit()?.putBoolean(key, value)?.apply()
    }

    fun getInt(context: Context?, file: String, key: String, defValue: Int): Int =
        context?.getSharedPreferences(file, Context.MODE_PRIVATE)?.getInt(key, defValue) ?: defValue

    fun getBoolean(context: Context?, file: String, key: String, defValue: Boolean): Boolean =
        context?.getSharedPreferences(file, Context.MODE_PRIVATE)?.getBoolean(key, defValue) ?: defValue
}
