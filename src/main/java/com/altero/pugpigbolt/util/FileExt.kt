package com.altero.pugpigbolt.util

import java.io.File
import java.io.IOException

/**
 * Writes to a temporary file beside this one and renames it over this file, so readers see either
 * the old or the new content, never a partial write.
 */
@Throws(IOException::class)
fun File.writeAtomically(bytes: ByteArray) {
    parentFile?.mkdirs()
    // The temporary file sits in the same directory, so the rename stays within one file system.
    val temp = File(parentFile, "$name.tmp")
    temp.writeBytes(bytes)
    if (!temp.renameTo(this)) {
        temp.delete()
        throw IOException("Could not replace $path")
    }
}
