/*
 * Message-less IOException subtype, so any handler catching IOException or Exception also receives
 * it.
 */
package eus.euskotren.app.data.exception

import java.io.IOException

class NoInternetException : IOException() {
}
