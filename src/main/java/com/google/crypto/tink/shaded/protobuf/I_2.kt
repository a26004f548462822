package com.google.crypto.tink.shaded.protobuf

import java.io.IOException

/** Thrown on malformed protobuf bytes. */
class I_2(message: String) : IOException(message)
