/*
 * Derives a file's lookup name without reading the file's contents.
 */
package app.files

import java.io.File
import java.security.MessageDigest
import java.util.Locale

/**
 * The name a media file is asked for by: the MD5 of its lowercased file name in hex, followed by
 * its extension, e.g. "logo.png" gives "<md5 of logo.png>.png". Only the name counts, so it can be
 * computed before the file exists.
 */
object FileChecksum {
    fun calculate(file: File): String {
        val name = file.name.lowercase(Locale.ROOT)
        val digest = MessageDigest.getInstance("MD5").digest(name.toByteArray(Charsets.UTF_8))
        // Each digest byte becomes two hex digits, so the 16 MD5 bytes give 32 characters, and a
        // byte 0x0a is written as "0a", not "a".
        return digest.joinToString("") { "%02x".format(it) } + "." + file.extension.lowercase(Locale.ROOT)
    }
}
