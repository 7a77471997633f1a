package nc

import android.preference.PreferenceManager
import com.symerex.client.connect.core.AppManager

object PreferenceUtils {
    /** The app's shared preference whose key is the string resource, or null. */
    fun get(resId: Int): Any? {
        val context = AppManager.getAppComponent().context
        return PreferenceManager.getDefaultSharedPreferences(context).all[context.getString(resId)]
    }
}
