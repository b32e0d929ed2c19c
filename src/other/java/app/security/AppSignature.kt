/*
 * Computes a fingerprint of the app's signing certificates: each signature is hashed with SHA-1 on
 * its own, then Base64 encoded, and the pieces are joined with colons.
 */
package app.security

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object AppSignature {

    @JvmStatic
    fun computeSignatureHash(ctx: Context): String {

        var candidate = ""

        try {
            val pi = ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNATURES)
            val signatures = pi.signatures
            val sb = StringBuilder()

            val md = MessageDigest.getInstance("SHA1")
            for (signature in signatures) {
                // digest() resets the MessageDigest, so each hash covers a single certificate
                // rather than a running total.
                md.update(signature.toByteArray())
                sb.append(Base64.encodeToString(md.digest(), Base64.DEFAULT)).append(":")
            }
            if (sb.isNotEmpty()) {
                // Drops the colon after the last piece.
                sb.setLength(sb.length - 1)
            }
            candidate = sb.toString()
        } catch (ex: PackageManager.NameNotFoundException) {
        } catch (e: NoSuchAlgorithmException) {
        }

        // If the package lookup fails or SHA1 is unavailable, the exception is swallowed and
        // candidate keeps its initial value.
        return candidate
    }

}
