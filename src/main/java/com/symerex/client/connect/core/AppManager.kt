/*
 * Builds the AppComponent in onCreate and exposes it, with a visibility flag, through the
 * companion; both read the lateinit instance, so calling them before the Application is created
 * throws. Visibility counts started activities: each start adds one, each stop removes one, and
 * the app counts as visible while the count is above zero, so starting A, starting B and stopping
 * A leaves 1.
 */
package com.symerex.client.connect.core

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * The Application named in the manifest: builds the app component and tracks whether one of the
 * app's activities is started.
 */
class AppManager : Application(), Application.ActivityLifecycleCallbacks {
    private lateinit var appComponent: AppComponent
    private var startedActivities = 0

    override fun onCreate() {
        super.onCreate()
        appComponent = AppComponent(this)
        instance = this
        registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivities--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private lateinit var instance: AppManager

        fun getAppComponent() = instance.appComponent

        fun isAppVisible() = instance.startedActivities > 0
    }
}
