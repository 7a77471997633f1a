/*
 * Checks the mobile and TV menu models against the client config, the recording quota, the UX mode
 * and the platform state, recording each listener call as the list of new item ids. Each test
 * changes config through update, which merges a delta and notifies subscribers, and changes the
 * quota through the shared RecordingManager, which also notifies. PlatformState lives outside the
 * component, so the After hook restores its two flags for later tests.
 */
package com.symerex.client.connect.core.menu

import com.symerex.client.connect.core.AppManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MenuModelTest {
    private val component = AppManager.getAppComponent()
    private val changes = mutableListOf<List<String>>()

    private fun update(delta: String) = component.clientConfig().update(JSONObject(delta))

    /**
     * Each listener call appends one list of ids, so the size of changes is the number of
     * notifications.
     */
    private fun mobileMenu() = MobileMenuModel().apply {
        listener = object : MobileMenuModel.Listener {
            override fun onMenuItemsChanged(menuItems: List<MenuItem>) {
                changes += menuItems.map { it.id }
            }
        }
    }

    private fun tvMenu() = TVMenuModel().apply {
        listener = object : TVMenuModel.Listener {
            override fun onMenuItemsChanged(menuItems: List<MainNavDisplayItem>) {
                changes += menuItems.map { it.id }
            }
        }
    }

    @After
    fun resetDevice() {
        aa.PlatformState.instance.isManaged = false
        aa.PlatformState.instance.hasGuide = true
    }

    @Test
    fun mobileMenuFollowsConfigAndQuota() {
        val menu = mobileMenu()
        // With the bundled config and a quota of 0 the mobile menu has these four items and no
        // dvr.
        assertEquals(listOf("home", "guide", "shows", "movies"), menu.mainNavItems.map { it.id })
        component.recordingManager().recordingQuota = 10
        update("""{"main_nav": {"mobile": [{"id": "dvr"}, {"id": "settings"}, {"id": "home"}]}}""")
        // Raising the quota appends dvr in one call; the config update then gives dvr and home in
        // the configured order, leaving settings out.
        assertEquals(listOf(listOf("home", "guide", "shows", "movies", "dvr"), listOf("dvr", "home")), changes)
    }

    @Test
    fun mobileListenerOnlyOnRealChangeAndNeverAfterClean() {
        // The quota is set before the menu exists, so its first list already holds five items.
        component.recordingManager().recordingQuota = 10
        val menu = mobileMenu()
        component.recordingManager().recordingQuota = 20
        // Moving the quota from 10 to 20 and setting an unrelated flag leave the items equal, so
        // neither notifies.
        update("""{"enable_multiview": true}""")
        menu.clean()
        component.recordingManager().recordingQuota = 0
        update("""{"main_nav": {"mobile": []}}""")
        // After clean, even real changes neither notify nor alter mainNavItems, which keeps its
        // five items.
        assertEquals(emptyList<List<String>>(), changes)
        assertEquals(5, menu.mainNavItems.size)
    }

    @Test
    fun tvMenuFollowsConfigAndQuota() {
        val menu = tvMenu()
        assertEquals(listOf("home", "guide", "movies"), menu.mainNavItems.map { it.id })
        // Movies receives a pcd deeplink from the bundled TV config.
        assertEquals("app://navigate/pcd/movies", menu.mainNavItems[2].deeplink)
        component.recordingManager().recordingQuota = 10
        // A positive quota appends recordings at the end, in one listener call.
        assertEquals(listOf(listOf("home", "guide", "movies", "recordings")), changes)
        menu.clean()
        component.recordingManager().recordingQuota = 0
        // After clean, dropping the quota back to 0 brings no second call.
        assertEquals(1, changes.size)
    }

    @Test
    fun tvManagedUxModeListAndConfigWin() {
        // A managed device in UX mode kids uses the managed kids display order, so the result is
        // movies then home and both default lists are ignored.
        aa.PlatformState.instance.isManaged = true
        component.profileManager().uxMode = "kids"
        update(
            """{"main_nav_display_order_tv": {"default": [{"id": "guide", "display_element": "tab"}],
                "managed": {"default": [{"id": "guide", "display_element": "tab"}],
                  "kids": [{"id": "movies", "display_element": "tab"}, {"id": "home", "display_element": "tab"}]}},
              "main_nav_default_config_tv": {
                "default": {"home": {"display_text_key": "a", "accessibility_text_key": "a", "deeplink": "app://navigate/home"},
                  "movies": {"display_text_key": "a", "deeplink": "app://navigate/movies"}},
                "managed": {"kids": {"movies": {"display_text_key": "c", "deeplink": "app://navigate/movies"}}}},
              "main_nav_override_config_tv": {"default": {"home": {"display_text_key": "b", "deeplink": "app://navigate/home"}},
                "managed": {"default": {"movies": {"display_text_key": "d", "deeplink": "app://navigate/movies"}}}}}"""
        )
        val items = tvMenu().mainNavItems
        assertEquals(listOf("movies", "home"), items.map { it.id })
        // Override config wins over default config: movies takes d from the managed override over
        // c from the managed kids default, and home takes b from the default override.
        assertEquals(listOf("d", "b"), items.map { it.displayTextKey })
        // The override entry for home has no accessibility key, and the default's a is not carried
        // over, so it reads empty.
        assertEquals("", items[1].accessibilityTextKey)
    }

    @Test
    fun tvDropsHiddenUnconfiguredAndInvalidItems() {
        // The supported list keeps guide out of the order, appends home because it is always
        // included, and skips shows because its display element is null.
        update(
            """{"main_nav_supported_list_tv": {"default": [{"id": "guide", "display_element": "tab", "always_include": "false"},
                {"id": "home", "display_element": "tab", "always_include": "true"},
                {"id": "shows", "display_element": null, "always_include": "true"}]},
              "main_nav_display_order_tv": {"default": [{"id": "a", "display_element": "tab"}, {"id": "b", "display_element": "tab"},
                {"id": "c", "display_element": "tab"}, {"id": "d", "display_element": "tab"}, {"id": "e", "display_element": "tab"},
                {"id": "f", "display_element": "tab"}, {"id": "movies"}]},
              "main_nav_default_config_tv": {"default": {"a": {"deeplink": "app://navigate/pcd/offers"},
                "b": {"deeplink": "app://navigate/pcd"}, "c": {"deeplink": "app://play/guide"},
                "d": {"deeplink": "app://navigate/guide/nowhere"}, "e": {"deeplink": "app://NAVIGATE/guide/shows"},
                "home": {"deeplink": "app://navigate/home"}, "movies": {"deeplink": "app://navigate/movies"}}}}"""
        )
        // a has a pcd deeplink with a page id; b lacks the page id, c uses the play action, f has
        // no config, and movies has no display element, so all of these are dropped. d, with
        // nowhere after guide, is dropped while e, with NAVIGATE in capitals and shows after
        // guide, stays.
        assertEquals(listOf("a", "e", "home"), tvMenu().mainNavItems.map { it.id })
    }

    @Test
    fun tvConditionalRemovals() {
        val all = listOf("recordings", "restart_tv", "multiview", "guide", "sports_hub", "shows", "movies")
        // Every id gets a valid pcd deeplink, so only the conditional rules can remove items.
        val config = all.joinToString { """"$it": {"deeplink": "app://navigate/pcd/$it"}""" }
        update(
            """{"main_nav_display_order_tv": {"default": [${all.joinToString { """{"id": "$it", "display_element": "tab"}""" }}]},
              "main_nav_default_config_tv": {"default": {$config}}, "enable_movies_screen": false}"""
        )
        val menu = tvMenu()
        // With a quota of 0, no management and the feature flags off or missing, only guide
        // remains.
        assertEquals(listOf("guide"), menu.mainNavItems.map { it.id })
        aa.PlatformState.instance.hasGuide = false
        component.recordingManager().recordingQuota = 10
        // The quota change causes the refresh that also picks up the missing guide, so guide goes
        // and recordings comes in.
        assertEquals(listOf("recordings"), menu.mainNavItems.map { it.id })
        aa.PlatformState.instance.isManaged = true
        update("""{"enable_multiview": true, "enable_sports_hub": true, "enable_shows_screen": true, "enable_movies_screen": true}""")
        // Once the device is managed and the flags are on, every item but guide shows, restart_tv
        // included.
        assertEquals(all - "guide", menu.mainNavItems.map { it.id })
    }
}
