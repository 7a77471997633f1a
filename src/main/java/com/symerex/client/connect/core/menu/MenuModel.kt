/*
 * Gives subclasses hooks that call refreshMenuItems on every recording quota emission and every
 * client config update, plus a DVR check. Subclasses start the subscriptions themselves; the
 * handles kept in the protected fields are what can stop those refreshes.
 */
package com.symerex.client.connect.core.menu

import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import io.reactivex.rxjava3.disposables.Disposable
import rx.Subscription

/**
 * Base of the menu models: rebuilds the menu when the recording quota or the client config changes.
 */
abstract class MenuModel(
    protected val clientConfig: ClientConfig,
    private val recordingManager: RecordingManager,
) {
    protected var quotaChangeSubscription: Subscription? = null
    protected var configChangeDisposable: Disposable? = null

    protected fun subscribeToRecordingQuotaChanges() {
        quotaChangeSubscription = recordingManager.quotaChanges.subscribe { refreshMenuItems() }
    }

    protected fun subscribeToClientConfigChange() {
        configChangeDisposable = clientConfig.changes.subscribe { refreshMenuItems() }
    }

    /**
     * True only for a positive quota, so zero keeps DVR entries out.
     */
    protected fun isDvrSupported() = recordingManager.recordingQuota > 0

    protected abstract fun refreshMenuItems()
}
