/*
 * Singleton that forwards each registration straight to the bridge's bindJsInterface, keeping no
 * record of what was bound.
 */
package bridge.js.web.api.registry

import bridge.js.web.api.JsBridge

/**
 * The one place where native objects are handed to bridges. Binding happens at once on the
 * caller's thread, so a bridge set up on the main thread has the object before its next page load.
 */
class SharedRegistry private constructor() {

    fun register(bridge: JsBridge, name: String, obj: Any) {
        bridge.bindJsInterface(name, obj)
    }

    companion object {
        /**
         * The private constructor leaves instance() as the only way to reach this one object.
         */
        private val INSTANCE = SharedRegistry()

        @JvmStatic
        fun instance(): SharedRegistry = INSTANCE
    }
}
