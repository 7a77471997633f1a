package com.symerex.client.connect.core.recording

import rx.Observable
import rx.subjects.PublishSubject

/**
 * The account's recording quota.
 */
class RecordingManager {
    private val quotaSubject = PublishSubject.create<Int>()

    /** Emits the quota each time it is updated. */
    val quotaChanges: Observable<Int> = quotaSubject

    var recordingQuota = 0
        set(value) {
            field = value
            quotaSubject.onNext(value)
        }
}
