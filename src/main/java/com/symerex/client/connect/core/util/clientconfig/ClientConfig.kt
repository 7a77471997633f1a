package com.symerex.client.connect.core.util.clientconfig

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import org.json.JSONArray
import org.json.JSONObject

/**
 * The client config, one JSON object, kept up to date with the deltas of the config service.
 */
class ClientConfig(private val config: JSONObject) {
    private val changeSubject = PublishSubject.create<ClientConfig>()

    /** Emits after every update. */
    val changes: Observable<ClientConfig> = changeSubject

    fun getString(name: String): String = config.getString(name)

    fun getJSONArray(name: String): JSONArray = config.getJSONArray(name)

    /** Whether the key is present. */
    fun has(name: String): Boolean = config.has(name)

    fun getJSONObject(name: String): JSONObject = config.getJSONObject(name)

    /** The boolean value, false when missing. */
    fun optBoolean(name: String): Boolean = config.optBoolean(name)

    /** The raw value, or null when missing. */
    fun opt(name: String): Any? = config.opt(name)

    /** Merges a delta from the config service over the current keys. */
    fun update(delta: JSONObject) {
        delta.keys().forEach { config.put(it, delta.get(it)) }
        changeSubject.onNext(this)
    }
}
