/*
 * Builds the mobile main menu from the "mobile" array in the client config's "main_nav" JSON. Only
 * the supported ids are kept, and "dvr" is also dropped when DVR is not supported. The init block
 * computes the first list and subscribes to quota and config changes. refreshMenuItems rebuilds
 * the list and notifies the listener only when it differs. clean should be called when the model
 * is no longer used.
 */
package com.symerex.client.connect.core.menu

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.util.clientconfig.ClientConfig

import org.json.JSONArray
import org.json.JSONObject

/**
 * Responsible for loading and managing the Menu items required for the mobile overall menu.
 */
class MobileMenuModel(
    clientConfig: ClientConfig = AppManager.getAppComponent().clientConfig(),
    recordingManager: RecordingManager = AppManager.getAppComponent().recordingManager(),
) : MenuModel(clientConfig, recordingManager) {
    var listener: Listener? = null
    private val mobileSupportedMenuItems =
        listOf("home", "guide", "shows", "movies", "dvr")

    // The menu items from the main_nav section of the client config
    var mainNavItems: List<MenuItem> = listOf()
        private set

    init {
        this.mainNavItems = updateConditionalMenuItems(createMobileMenuList())
        subscribeToRecordingQuotaChanges()
        subscribeToClientConfigChange()
    }

    private fun createMobileMenuList(): MutableList<MenuItem> {
        // A missing "mobile" array falls back to an empty JSON array, which gives an empty menu.
        val mobile = JSONObject(clientConfig.getString("main_nav")).optJSONArray("mobile")
        // using the gson object to convert
        val displayListType = object : TypeToken<ArrayList<MenuItem>>() {}.type
        val menuArray = Gson().fromJson<MutableList<MenuItem>>(
            mobile?.toString() ?: JSONArray().toString(),
            displayListType,
        )
        // Example: ids ["home","search","dvr"] become ["home","dvr"], since "search" is not
        // supported.
        menuArray.removeAll { !mobileSupportedMenuItems.contains(it.id) }
        return menuArray
    }

    private fun isSame(original: List<MenuItem>, other: List<MenuItem>): Boolean {
        // The comparison is order-sensitive and uses MenuItem equality, so the same items in a
        // different order count as a change.
        var isSame = original.size == other.size

        if (isSame) {
            other.forEachIndexed { index, menuItem ->
                isSame = original[index] == menuItem
                if (!isSame) {
                    return false
                }
            }
        }

        return isSame
    }

    private fun updateConditionalMenuItems(menuItems: MutableList<MenuItem>): MutableList<MenuItem> {
        if (!isDvrSupported()) {
            menuItems.removeAll { it.id == "dvr" }
        }
        return menuItems
    }

    /**
     * Clearing the listener stops change notifications, and both subscriptions are released.
     */
    fun clean() {
        listener = null
        quotaChangeSubscription?.unsubscribe()
        configChangeDisposable?.dispose()
    }

    override fun refreshMenuItems() {
        val updatedMenuItems = updateConditionalMenuItems(createMobileMenuList())
        // The listener is only called when the rebuilt list differs, so identical config updates
        // cause no callback.
        if (!isSame(updatedMenuItems, mainNavItems)) {
            mainNavItems = updatedMenuItems
            listener?.onMenuItemsChanged(updatedMenuItems)
        }
    }

    interface Listener {
        fun onMenuItemsChanged(menuItems: List<MenuItem>)
    }
}
