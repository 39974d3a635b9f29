/*
 * Produces lowercase hexadecimal digests of strings, with SHA-1 exposed through sha1.
 */
package com.drateto.function.kotlin.utility

import java.security.MessageDigest

object Hash {
    enum class AlgorithmType(val type: String) {
        SHA1("SHA-1")
        // 可以在此添加其他算法
    }

    private fun hashWithAlgorithm(algorithm: String, input: String): String {
        val digest = MessageDigest.getInstance(algorithm)
        // toByteArray encodes the input as UTF-8.
        val hashBytes = digest.digest(input.toByteArray())
        val hexString = StringBuilder()
        for (byte in hashBytes) {
            // Each byte becomes exactly two hex digits, negative ones included (-1 gives "ff"), so
            // a SHA-1 result is 40 characters.
            hexString.append(String.format("%02x", byte))
        }
        return hexString.toString()
    }

    fun sha1(input: String): String = hashWithAlgorithm(AlgorithmType.SHA1.type, input)
}
