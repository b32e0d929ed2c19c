package auth

import android.app.Activity
import app.errors.DataCallback
import app.register.RegisterUserModel
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser

/** The signed-in user of Firebase Auth, and the ways to sign in, register, sign out and delete the account. */
class AuthRepository(private val mAuth: FirebaseAuth) {

    /** The signed-in user, or null. */
    fun fetchUser(): FirebaseUser? = mAuth.currentUser

    /**
     * Hands the signed-in user, or null, to callback at once, on the calling thread.
     */
    fun getCurrentUser(callback: DataCallback<FirebaseUser?>) {
        callback.handle(mAuth.currentUser)
    }

    /** Calls [listener] once, with the user as soon as Firebase Auth knows it (null when signed out). */
    fun addAuthStateListener(listener: (FirebaseUser?) -> Unit) {
        mAuth.addAuthStateListener(object : FirebaseAuth.AuthStateListener {
            override fun onAuthStateChanged(auth: FirebaseAuth) {
                // Removed before listener runs, so only the first state Firebase Auth reports
                // reaches it.
                auth.removeAuthStateListener(this)
                listener(auth.currentUser)
            }
        })
    }

    fun signInWithCredential(activity: Activity, credential: AuthCredential, callback: DataCallback<FirebaseUser?>) {
        mAuth.signInWithCredential(credential).deliverTo(activity, callback)
    }

    fun signOut(activity: Activity) {
        mAuth.signOut()
    }

    /** Creates the account of [registerUserModel]; its user is signed in. */
    fun registerAccount(activity: Activity, registerUserModel: RegisterUserModel, callback: DataCallback<FirebaseUser?>) {
        mAuth.createUserWithEmailAndPassword(registerUserModel.email, registerUserModel.password)
            .deliverTo(activity, callback)
    }

    fun signInWithEmail(activity: Activity, email: String, password: String, callback: DataCallback<FirebaseUser?>) {
        mAuth.signInWithEmailAndPassword(email, password).deliverTo(activity, callback)
    }

    fun deleteAccount(callback: DataCallback<Unit>) {
        // With no signed-in user there is nothing to delete, and the callback still gets its Unit.
        val user = mAuth.currentUser ?: return callback.handle(Unit)
        user.delete().addOnCompleteListener { task ->
            if (task.isSuccessful) callback.handle(Unit) else callback.reportError(null, task.exception?.message, task.exception)
        }
    }

    /**
     * The listener is scoped to activity, so results arrive only while it is active. Success hands
     * over the result's user, failure the exception and its message.
     */
    private fun Task<AuthResult>.deliverTo(activity: Activity, callback: DataCallback<FirebaseUser?>) {
        addOnCompleteListener(activity) { task ->
            if (task.isSuccessful) callback.handle(task.result?.user)
            else callback.reportError(null, task.exception?.message, task.exception)
        }
    }
}
