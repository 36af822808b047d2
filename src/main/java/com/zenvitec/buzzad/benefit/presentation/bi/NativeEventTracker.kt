/*
 * Sends analytics events for the native-to-feed overlay through BenefitBI, tagged with the unit id
 * injected at construction. A caller picks an EventType and an EventName, and their toString
 * overrides supply the lowercase strings that are sent. The same pair is looked up in
 * eventClassDictionary, and the class id and version found there are added to any caller
 * attributes. The merged map goes to BenefitBI.trackEvent, or null if it ended up empty.
 */
package com.zenvitec.buzzad.benefit.presentation.bi

import com.zenvitec.buzzad.benefit.BenefitBI
import com.zenvitec.buzzad.benefit.presentation.di.NativeUnitId

class NativeEventTracker(@NativeUnitId private val unitId: String) {

    enum class EventType {
        NATIVE_TO_FEED_OVERLAY_SHOW,
        NATIVE_TO_FEED_OVERLAY_CLICK;

        /**
         * Because this exhaustive when is an expression, adding a constant without a string here
         * stops compilation.
         */
        override fun toString(): String {
            return when (this) {
                NATIVE_TO_FEED_OVERLAY_SHOW -> "native_to_feed_overlay_show"
                NATIVE_TO_FEED_OVERLAY_CLICK -> "native_to_feed_overlay_click"
            }
        }
    }

    enum class EventName {
        FEED_ENTRY;

        override fun toString(): String {
            return when (this) {
                FEED_ENTRY -> "feed_entry"
            }
        }
    }

    enum class EventAttributeKey {
        EVENT_CLASS_ID,
        EVENT_CLASS_VERSION,
        WITH_BASE_REWARD;

        override fun toString(): String {
            return when (this) {
                EVENT_CLASS_ID -> "event_class_id"
                EVENT_CLASS_VERSION -> "event_class_version"
                WITH_BASE_REWARD -> "with_base_reward"
            }
        }
    }

    // Event class definition hierarchy

    data class EventClass(
        val eventType: EventType,
        val eventName: EventName
    )

    /**
     * These are the values sent as event_class_id and event_class_version for one type and name
     * pair.
     */
    data class EventClassInfo(
        val uuid: String,
        val version: Int
    )

    // Event class definition dictionary

    val eventClassDictionary: Map<EventClass, EventClassInfo> = mapOf(
        EventClass(EventType.NATIVE_TO_FEED_OVERLAY_SHOW, EventName.FEED_ENTRY) to
                EventClassInfo("04447d7f-d0c3-469e-a1e6-2278203c7cb6", 1),
        EventClass(EventType.NATIVE_TO_FEED_OVERLAY_CLICK, EventName.FEED_ENTRY) to
                EventClassInfo("322e805c-8a2e-46c4-b0ae-2c6f9d18928e", 1)
    )

    // Functionality

    /**
     * Emit an event with given type & name.
     * Predefined attributes event_class_id & event_class_version are populated from eventClassDictionary if it exists,
     * and passed through to BI Client along with custom attributes.
     *
     * @param eventType Enum type of event.  See [EventType]
     * @param eventName Enum name of event.  See [EventName]
     */
    fun trackEvent(eventType: EventType, eventName: EventName) {
        /**
         * Passes null attributes, so only the dictionary entries are sent.
         */
        trackEvent(eventType, eventName, null)
    }

    fun trackEvent(eventType: EventType, eventName: EventName, attributes: Map<String, Any>?) {
        BenefitBI.trackEvent(
            unitId,
            eventType.toString(),
            eventName.toString(),
            buildAttributes(eventType, eventName, attributes)
        )
    }

    private fun buildAttributes(
        type: EventType,
        name: EventName,
        map: Map<String, Any>?
    ): Map<String, Any>? {
        return mutableMapOf<String, Any>().let {
            map?.let { map -> it.putAll(map) }
            // A freshly built EventClass finds the key because data classes compare by field
            // values.
            val info = eventClassDictionary[EventClass(type, name)]
            // The dictionary values are written after the caller's map, so they replace a caller
            // key with the same name.
            info?.let { info ->
                it[EventAttributeKey.EVENT_CLASS_ID.toString()] = info.uuid
                it[EventAttributeKey.EVENT_CLASS_VERSION.toString()] = info.version
            }
            // This gives null instead of an empty map, for example when attributes are null and
            // the pair has no dictionary entry. With the current enums, both possible pairs are in
            // the dictionary, so the map is never empty.
            if (it.isEmpty()) {
                null
            } else {
                it
            }
        }
    }
}
