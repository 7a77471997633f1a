/*
 * Builds the TV main navigation menu from client config, keyed by managed or unmanaged platform
 * mode and the profile's UX mode. A supported list, a display order list and layered per-item
 * config are merged, then items with bad deeplinks are dropped. Items whose feature flags or
 * platform capabilities are off are removed after that. Construction builds the first list and
 * subscribes to recording quota and config changes. refreshMenuItems rebuilds the list and tells
 * the listener only when it differs, and clean drops the listener and ends both subscriptions.
 */
package com.symerex.client.connect.core.menu

import android.net.Uri
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.deeplink.DeeplinkValidator
import com.symerex.client.connect.core.flow.FlowAction
import com.symerex.client.connect.core.log.LogManager
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.util.StringUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every collaborator defaults to the app component, so callers or tests can pass their own
 * instances instead.
 */
internal class TVMenuModel(

    clientConfig: ClientConfig = AppManager.getAppComponent().clientConfig(),
    recordingManager: RecordingManager = AppManager.getAppComponent().recordingManager(),
    private val profileManager: ProfileManager = AppManager.getAppComponent().profileManager(),
    private val deeplinkValidator: DeeplinkValidator = AppManager.getAppComponent().deeplinkValidator()
) : MenuModel(clientConfig, recordingManager) {

    /**
     * Listener Interface that the user can add to the Model to be notified when a Menu Item changes
     */
    interface Listener {
        /**
         * Receives the new list only after refreshMenuItems finds that the rebuilt list differs
         * from the current one.
         */
        fun onMenuItemsChanged(menuItems: List<MainNavDisplayItem>)
    }

    /**
     * The TV Menu Items available to the Model User
     */
    var mainNavItems: List<MainNavDisplayItem> = emptyList()
        /**
         * Only init and refreshMenuItems assign it, and both always pass the list through
         * updateConditionalMenuItems first.
         */
        private set

    /**
     * Set to null by clean, after which no change callbacks are delivered.
     */
    var listener: Listener? = null

    init {
        // Built before the subscriptions are made. The listener is still null at this point, so no
        // change callback fires for the initial list.
        mainNavItems = updateConditionalMenuItems(createTVMenuList())
        subscribeToRecordingQuotaChanges()
        subscribeToClientConfigChange()
    }

    private fun createConfigMapFromJson(jsonConfig: JSONObject): Map<String, MainNavConfigItem> {
        // Parses each key's object into a MainNavConfigItem; an empty JSONObject yields an empty
        // map.
        val mapType = object : TypeToken<HashMap<String, MainNavConfigItem?>?>() {}.type
        return Gson().fromJson(jsonConfig.toString(), mapType)
    }

    /**
     * Starts from the display order list, appends missing always-include items, drops disabled
     * items and items with missing config or bad deeplinks, then copies config values onto the
     * survivors.
     */
    private fun createTVDisplayMenuList(managedMode: String, uxMode: String): MutableList<MainNavDisplayItem> {
    // Note the following:
    // - readTVDefaultMenuList will return the supported MainNav options
    // - readTVDisplayOrderList will return the display order and element
    // - readMenuConfig will return the display name keys and deeplinks
    //   - this will be overridden with any delta changes from the config service
    val supportedList: List<MainNavListItem> = readTVDefaultMenuList(managedMode, uxMode)
    // This mutable list is edited in place and becomes the returned menu.
    val displayOrderList: MutableList<MainNavDisplayItem> = readTVDisplayOrderList(managedMode, uxMode)
    val navConfigMap: Map<String, MainNavConfigItem> = readMenuConfig(managedMode, uxMode)
    // Handle changes to default menu items
    for (defaultMainNavItem in supportedList) {
        val navDisplayItem = displayOrderList.firstOrNull { it.id == defaultMainNavItem.id }
        // Only the text "true", in any letter case, counts. For example, a supported "search" item
        // absent from the order list is appended at the end.
        if (navDisplayItem == null && defaultMainNavItem.alwaysInclude.toBoolean()) {
            displayOrderList.add(
                MainNavDisplayItem(
                    id = defaultMainNavItem.id,
                    displayElement = defaultMainNavItem.displayElement
                )
            )
        }
    }
    // Handle any manual removal of menu items
    displayOrderList.removeAll { it.displayElement == null }

    // Remove any menu items that have no config entry or whose deeplink is invalid.
    displayOrderList.removeAll(predicate = { mainNavItem ->
        val mainNavConfigItem = navConfigMap[mainNavItem.id]
        if (mainNavConfigItem != null) {
            // An item whose deeplink is null or unparsable lands in the catch below and is
            // removed.
            val deeplink = navConfigMap[mainNavItem.id]?.deeplink
            val isValid = try {
                val action = FlowAction(Uri.parse(deeplink))
                // Deeplinks whose first target is PCD are checked by deeplinkValidator. Any other
                // deeplink needs a known action, matched ignoring case, and every target must
                // resolve.
                if (StringUtils.isNotEmpty(action.firstTarget()) && FlowAction.TARGET.PCD == FlowAction.TARGET.from(action.firstTarget())) {
                    deeplinkValidator.isValid(deeplink)
                } else {
                    // An unknown action throws here, and the catch below turns that into an
                    // invalid result.
                    val flowAction = FlowAction.ACTION.values().firstOrNull { it.action.equals(action.action, ignoreCase = true) }
                        ?: throw IllegalArgumentException("No Action found for value " + action.action)
                    // every target of the deeplink has to be known
                    flowAction.action != null && action.targets.all { FlowAction.TARGET.from(it).target != null }
                }
            } catch (e: Exception) {
                // Any exception is logged and treated as invalid, so one bad entry removes its
                // item instead of aborting the menu build.
                LogManager.instance().w("DeeplinkValidator", "$deeplink is invalid due to ${e.message}")
                false
            }
            // Inverted because removeAll deletes the items for which the predicate returns true.
            !isValid
        } else {
            // Items without a mainNavConfigItem have no deeplink to validate and are removed
            true
        }
    })

    // Update main nav display item with menu config values
    for (mainNavItem in displayOrderList) {
        // Survivors always have a config entry after the filter above, so this copy reaches every
        // remaining item.
        val mainNavConfigItem = navConfigMap[mainNavItem.id]
        if (mainNavConfigItem != null) {
            mainNavItem.displayTextKey = mainNavConfigItem.displayTextKey
            mainNavItem.accessibilityTextKey = mainNavConfigItem.accessibilityTextKey
            mainNavItem.deeplink = mainNavConfigItem.deeplink
            mainNavItem.automationId = mainNavConfigItem.automationId
        }
    }
    return displayOrderList
}

    /**
     * The strings "managed" and "unmanaged" must match the keys used under each menu config
     * object.
     */
    private fun createTVMenuList(): MutableList<MainNavDisplayItem> = createTVDisplayMenuList(
        if (aa.PlatformState.instance.isManaged) {
            "managed"
        } else {
            "unmanaged"
        },
        profileManager.uxMode
    )

    /**
     * Compares by size, then position by position using the items' equals. So [a, b] and [b, a]
     * count as different, and a reorder alone still notifies the listener.
     */
    private fun isSame(menuList: List<MainNavDisplayItem>, mainNavItems: List<MainNavDisplayItem>): Boolean {
        var isSame = true
        if (menuList.size != mainNavItems.size) {
            isSame = false
        } else {
            var cnt = 0
            for (mainNavDisplayItem in mainNavItems) {
                if (menuList[cnt] != mainNavDisplayItem) {
                    isSame = false
                    break
                }
                cnt++
            }
        }
        return isSame
    }

    /**
     * Layers config with Map plus, where later maps replace earlier entries with the same key. The
     * order is global default, global override, then mode default and mode override. A replaced
     * entry is swapped as a whole object; its fields are not merged.
     */
    private fun readMenuConfig(managedMode: String, uxMode: String): Map<String, MainNavConfigItem> {
        var mainNavConfig: Map<String, MainNavConfigItem> = emptyMap()
        // A missing top-level config becomes an empty object, so every layer below yields an empty
        // map.
        val defaultMenuConfig = if (clientConfig.has("main_nav_default_config_tv")) {
            clientConfig.getJSONObject("main_nav_default_config_tv")
        } else {
            JSONObject()
        }
        val overrideMenuConfig = if (clientConfig.has("main_nav_override_config_tv")) {
            clientConfig.getJSONObject("main_nav_override_config_tv")
        } else {
            JSONObject()
        }
        // get top level default and override strings
        val globalDefaultMenuConfig = defaultMenuConfig.optJSONObject("default") ?: JSONObject()
        val globalOverrideMenuConfig = overrideMenuConfig.optJSONObject("default") ?: JSONObject()
        mainNavConfig = createConfigMapFromJson(
            globalDefaultMenuConfig
        ) + createConfigMapFromJson(globalOverrideMenuConfig)
        // get secondary level managedMode config strings
        val managedModeDefaultConfig = defaultMenuConfig.optJSONObject(managedMode) ?: JSONObject()
        val managedModeOverrideConfig = overrideMenuConfig.optJSONObject(managedMode) ?: JSONObject()
        // get tertiary level uxMode config strings per managedMode
        var uxModeDefaultConfig = managedModeDefaultConfig.optJSONObject(uxMode)
        // if no specific uxMode config, get default for managedMode
        if (uxModeDefaultConfig == null) {
            // Falls back to the managed mode's "default" block, not to the global one, when no
            // block exists for this uxMode.
            uxModeDefaultConfig = managedModeDefaultConfig.optJSONObject("default") ?: JSONObject()
        }
        var uxModeOverrideConfig = managedModeOverrideConfig.optJSONObject(uxMode)
        // if no specific uxMode config, get default for managedMode
        if (uxModeOverrideConfig == null) {
            uxModeOverrideConfig = managedModeOverrideConfig.optJSONObject("default") ?: JSONObject()
        }
        // Added last, so mode-specific entries override global entries for the same id.
        mainNavConfig = mainNavConfig + (
            createConfigMapFromJson(
                uxModeDefaultConfig
            ) + createConfigMapFromJson(uxModeOverrideConfig)
        )
        return mainNavConfig
    }

    private fun readTVDefaultMenuList(managedMode: String, uxMode: String): List<MainNavListItem> {
        val defaultMenuList = readTVMenuList("main_nav_supported_list_tv", managedMode, uxMode)
        val defaultListTypeToken =
            object : TypeToken<List<MainNavListItem>>() {}.type
        // Gson turns the selected JSON array into supported items; an absent list arrives as an
        // empty array.
        return Gson().fromJson(defaultMenuList.toString(), defaultListTypeToken)
    }

    private fun readTVDisplayOrderList(managedMode: String, uxMode: String): MutableList<MainNavDisplayItem> {
        val displayMenuList = readTVMenuList("main_nav_display_order_tv", managedMode, uxMode)
        val defaultListTypeToken =
            object : TypeToken<MutableList<MainNavDisplayItem?>?>() {}.type
        return Gson().fromJson(displayMenuList.toString(), defaultListTypeToken)
    }

    /**
     * Selects configName, then managedMode, then uxMode, falling back to "default". If managedMode
     * is absent, the top-level "default" array is used. If managedMode exists but lacks uxMode,
     * that mode's "default" array is used instead.
     */
    private fun readTVMenuList(configName: String, managedMode: String, uxMode: String): JSONArray {
        var menuList: JSONArray?
        if (clientConfig.has(configName)) {
            val listConfig = clientConfig.getJSONObject(configName)
            // check managed vs unmanaged
            if (listConfig.has(managedMode)) {
                // get managed list
                val managedListConfig = listConfig.optJSONObject(managedMode)
                // is there an override for UX? if not, use default
                if (managedListConfig != null && managedListConfig.has(uxMode)) {
                    // override, use UX list
                    menuList = managedListConfig.optJSONArray(uxMode)
                } else {
                    // no override, use default
                    menuList = managedListConfig?.optJSONArray("default")
                }
            } else {
                // get default list
                menuList = listConfig.optJSONArray("default")
            }
        } else {
            // no config found
            menuList = JSONArray()
        }
        // Any missing or non-array value from the opt calls ends up as an empty list.
        return menuList ?: JSONArray()
    }

    /**
     * Removes items by id from the passed list in place and returns that same list.
     */
    private fun updateConditionalMenuItems(mainNavItems: MutableList<MainNavDisplayItem>): MutableList<MainNavDisplayItem> {
        // remove items as needed
        if (!isDvrSupported()) {
            mainNavItems.removeAll { it.id == "recordings" }
        }
        if (!aa.PlatformState.instance.isManaged) {
            mainNavItems.removeAll { it.id == "restart_tv" }
        }
        // optBoolean gives false when the key is missing, which hides multiview.
        if (!AppManager.getAppComponent().clientConfig().optBoolean("enable_multiview")) {
            mainNavItems.removeAll { it.id == "multiview" }
        }
        if (!aa.PlatformState.instance.hasGuide) {
            mainNavItems.removeAll { it.id == "guide" }
        }
        // A missing key makes opt return null, which falls back to false and hides the item.
        if (!((AppManager.getAppComponent().clientConfig().opt("enable_sports_hub") as Boolean?) ?: false)) {
            mainNavItems.removeAll { it.id == "sports_hub" }
        }
        if (!((AppManager.getAppComponent().clientConfig().opt("enable_shows_screen") as Boolean?) ?: false)) {
            mainNavItems.removeAll { it.id == "shows" }
        }
        if (!((AppManager.getAppComponent().clientConfig().opt("enable_movies_screen") as Boolean?) ?: false)) {
            mainNavItems.removeAll { it.id == "movies" }
        }
        return mainNavItems
    }

    fun clean() {
        listener = null
        // Safe-call chains leave clean harmless when a subscription was never made.
        quotaChangeSubscription?.unsubscribe()
        configChangeDisposable?.dispose()
    }

    /**
     * Rebuilds the whole menu from current config, platform state and uxMode, so changes to any of
     * these show up on the next refresh.
     */
    public override fun refreshMenuItems() {
        val menuList = updateConditionalMenuItems(createTVMenuList())
        // Skipping identical lists avoids redundant listener callbacks for config changes that
        // leave the menu as it was.
        if (!isSame(menuList, mainNavItems)) {
            mainNavItems = menuList
            listener?.onMenuItemsChanged(mainNavItems)
        }
    }
}
