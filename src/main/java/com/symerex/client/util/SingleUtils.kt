package com.symerex.client.util

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import rx.Single

/**
 * Runs the suspend block when the Single is subscribed and emits its result or its error.
 */
fun <T> toSingle(block: suspend () -> T): Single<T> = Single.create { subscriber ->
    block.startCoroutine(Continuation(EmptyCoroutineContext) { result ->
        result.fold(subscriber::onSuccess, subscriber::onError)
    })
}
