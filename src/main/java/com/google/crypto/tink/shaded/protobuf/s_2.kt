package com.google.crypto.tink.shaded.protobuf

/** The extension registry; parsing ignores it. */
class s_2 private constructor() {
    companion object {
        private val EMPTY = s_2()

        /** The empty registry. */
        @JvmStatic
        fun b() = EMPTY
    }
}
