/*
 * Turns failures into user-facing text from string resources, starting either from a thrown
 * exception or from a string key. Both public entry points classify their input into an ErrorType
 * and then go through getStringForError, which holds the only mapping from type to resource.
 * UserFormErrorException is the one case that bypasses it and supplies its own text. Unrecognised
 * exceptions and unrecognised keys both end in the generic FAIL message.
 */
package app.helpers

import android.content.Context
import eus.euskotren.app.data.exception.NoInternetException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import eus.euskotren.app.R
import eus.euskotren.app.data.exception.UserFormErrorException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeoutException

object ErrorMessages {

    /**
     * The when has no else, so the compiler requires a branch for every ErrorType value; adding a
     * value means adding its resource here.
     */
    private fun getStringForError(context: Context, type: ErrorType): String {
        return when (type) {
            ErrorType.SPLASH -> {
                context.getString(R.string.error_splash);
            }
            ErrorType.FAIL_SEND_DATA -> {
                context.getString(R.string.error_fail_send_data);
            }
            ErrorType.FAIL_SCHEDULES -> {
                context.getString(R.string.error_fail_schedules_search);
            }
            ErrorType.FAIL_NEXT_DEPARTURES -> {
                context.getString(R.string.error_fail_next_departures);
            }
            ErrorType.NO_INTERNET -> {
                context.getString(R.string.error_no_internet);
            }
            ErrorType.USER_ALREADY_EXISTS -> {
                context.getString(R.string.error_auth_alreadyregistered_desc);
            }
            ErrorType.TIMEOUT -> {
                context.getString(R.string.error_timeout);
            }
            ErrorType.FAIL -> {
                context.getString(R.string.error_failed);
            }
            ErrorType.INTERNAL_SERVER -> {
                context.getString(R.string.error_internal_server);
            }
        }
    }

    /**
     * Branches are tested top to bottom and the first matching type wins, so subclasses of the
     * listed types take the same branch.
     */
    fun getErrorMessage(context: Context, exception:Throwable): String {
        return when {
            exception is TimeoutException -> {
                ErrorType.TIMEOUT.let {
                    getStringForError(context, it);
                }
            }
            // SocketTimeoutException does not extend java.util.concurrent.TimeoutException, so it
            // needs its own branch to reach the same TIMEOUT text.
            exception is SocketTimeoutException -> {
                ErrorType.TIMEOUT.let {
                    getStringForError(context, it);
                }
            }
            // A failed TCP connect is shown with the same text as NoInternetException.
            exception is ConnectException -> {
                ErrorType.NO_INTERNET.let {
                    getStringForError(context, it);
                }
            }
            exception is NoInternetException -> {
                ErrorType.NO_INTERNET.let {
                    getStringForError(context, it);
                }
            }
            exception is UserFormErrorException -> {
                exception.getErrorText();
            }
            exception is FirebaseAuthUserCollisionException -> {
                ErrorType.USER_ALREADY_EXISTS.let {
                    getStringForError(context, it);
                }
            }
            else -> {
                ErrorType.FAIL.let {
                    getStringForError(context, it);
                }
            }
        };
    };

    /**
     * Matches the key against each ErrorType's toString form; only five types are recognised, so
     * keys for types such as TIMEOUT or INTERNAL_SERVER get the FAIL text.
     */
    fun getErrorMessageByKey(context: Context,keyError: String): String {
        return when {
            keyError == ErrorType.SPLASH.toString() -> {
                ErrorType.SPLASH.let {
                    getStringForError(context, it);
                }
            }
            keyError == ErrorType.USER_ALREADY_EXISTS.toString() -> {
                ErrorType.USER_ALREADY_EXISTS.let {
                    getStringForError(context, it);
                }
            }
            keyError == ErrorType.FAIL_SEND_DATA.toString() -> {
                ErrorType.FAIL_SEND_DATA.let {
                    getStringForError(context, it);
                }
            }
            keyError == ErrorType.FAIL_SCHEDULES.toString() -> {
                ErrorType.FAIL_SCHEDULES.let {
                    getStringForError(context, it);
                }
            }
            keyError == ErrorType.FAIL_NEXT_DEPARTURES.toString() -> {
                ErrorType.FAIL_NEXT_DEPARTURES.let {
                    getStringForError(context, it);
                }
            }
            else -> {
                ErrorType.FAIL.let {
                    getStringForError(context, it);
                }
            }
        };
    };

}
