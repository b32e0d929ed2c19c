// Stand-in for Firebase Auth, a sign-in service that needs Google's servers: keeps the accounts created
// through it in memory (process-wide; reset() clears them), refuses a wrong password or an unknown e-mail,
// refuses a second account for an e-mail, and signs in with Google (identity read from the ID token's
// claims) or Facebook (identity keyed by the access token, e-mail as Facebook grants it) credentials.
// Answers real gms Tasks; auth state listeners are told on the main thread, as the real one does.
package com.google.firebase.auth

import android.os.Handler
import android.os.Looper
import com.facebook.AccessToken
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.JsonParser
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseAuth private constructor() {

    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private val listeners = CopyOnWriteArrayList<AuthStateListener>()

    @Volatile
    private var signedIn: FirebaseUser? = null

    val currentUser: FirebaseUser?
        get() = signedIn?.takeIf { it.account in accounts }

    /**
     * An empty e-mail or password gives a failed Task here (user not found or wrong password).
     * Firebase instead throws IllegalArgumentException at the call.
     */
    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = complete {
        val account = synchronized(accounts) { accounts.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) } }
            ?: throw FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted.")
        if (account.password == null || account.password != password) {
            throw FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password.")
        }
        signIn(account)
    }

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = complete {
        val address = email.trim()
        if (!EMAIL.matches(address)) {
            throw FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.")
        }
        // A short password fails with a plain FirebaseAuthInvalidCredentialsException coded
        // ERROR_WEAK_PASSWORD. Firebase fails with its subclass FirebaseAuthWeakPasswordException.
        if (password.length < 6) {
            throw FirebaseAuthInvalidCredentialsException("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]")
        }
        val account = synchronized(accounts) {
            if (accounts.any { it.email.equals(address, ignoreCase = true) }) {
                throw FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.")
            }
            Account(newUid(), address, password, null).also {
                it.providers.add(UserInfoEntry(EmailAuthProvider.PROVIDER_ID, address, address, null))
                accounts.add(it)
            }
        }
        signIn(account)
    }

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = when (credential) {
        is EmailAuthCredential -> signInWithEmailAndPassword(credential.email, credential.password)
        is GoogleAuthCredential -> complete { signIn(googleAccount(credential)) }
        is FacebookAuthCredential -> complete { signIn(facebookAccount(credential)) }
        else -> Tasks.forException(FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed or has expired."))
    }

    fun signOut() {
        if (signedIn != null) {
            signedIn = null
            notifyListeners()
        }
    }

    fun addAuthStateListener(listener: AuthStateListener) {
        listeners.add(listener)
        mainThread.post { if (listener in listeners) listener.onAuthStateChanged(this) }
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners.remove(listener)
    }

    internal fun delete(account: Account) {
        synchronized(accounts) { accounts.remove(account) }
        if (signedIn?.account === account) signOut()
    }

    private fun signIn(account: Account): AuthResult {
        val user = FirebaseUser(account, this)
        signedIn = user
        notifyListeners()
        return SignInResult(user)
    }

    private fun notifyListeners() {
        // Only the listeners registered when the state changed hear of it
        val registered = listeners.toList()
        mainThread.post { registered.forEach { if (it in listeners) it.onAuthStateChanged(this) } }
    }

    private fun googleAccount(credential: GoogleAuthCredential): Account {
        val token = credential.idToken ?: credential.accessToken
            ?: throw FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed or has expired.")
        val claims = credential.idToken?.let { readClaims(it) } ?: emptyMap()
        val googleId = claims["sub"] ?: token
        val email = claims["email"]
        val name = claims["name"]
        return synchronized(accounts) {
            accounts.firstOrNull { a -> a.providers.any { it.providerId == GoogleAuthProvider.PROVIDER_ID && it.uid == googleId } }
                // Google vouches for the e-mail: it is linked to the account that already has it
                ?: accounts.firstOrNull { email != null && it.email.equals(email, ignoreCase = true) }
                    ?.also { it.providers.add(UserInfoEntry(GoogleAuthProvider.PROVIDER_ID, googleId, email, name)) }
                ?: Account(newUid(), email, null, name).also {
                    it.providers.add(UserInfoEntry(GoogleAuthProvider.PROVIDER_ID, googleId, email, name))
                    accounts.add(it)
                }
        }
    }

    private fun facebookAccount(credential: FacebookAuthCredential): Account {
        if (credential.accessToken.isBlank()) {
            throw FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed or has expired.")
        }
        // Facebook hands over the account's e-mail when the login granted it
        val email = AccessToken.grantedEmail(credential.accessToken)
        return synchronized(accounts) {
            accounts.firstOrNull { a -> a.providers.any { it.providerId == FacebookAuthProvider.PROVIDER_ID && it.uid == credential.accessToken } }
                ?: Account(newUid(), email, null, null).also {
                    it.providers.add(UserInfoEntry(FacebookAuthProvider.PROVIDER_ID, credential.accessToken, email, null))
                    accounts.add(it)
                }
        }
    }

    /** The string claims of a JWT's payload (no signature check: there is no Google server to ask). */
    private fun readClaims(jwt: String): Map<String, String>? = try {
        val parts = jwt.split('.')
        if (parts.size < 2) null
        else JsonParser.parseString(String(Base64.getUrlDecoder().decode(parts[1].trimEnd('=')), Charsets.UTF_8))
            .asJsonObject.entrySet()
            .filter { it.value.isJsonPrimitive }
            .associate { it.key to it.value.asString }
    } catch (e: Exception) {
        null
    }

    /**
     * The work runs on the calling thread, and every Task is returned already complete. Firebase
     * returns a Task that completes later, once its servers answer.
     */
    private fun complete(work: () -> AuthResult): Task<AuthResult> = try {
        Tasks.forResult(work())
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    companion object {
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
        /**
         * Accounts live only in this process's memory. Firebase keeps them on its servers, and its
         * signed-in user outlasts a restart of the app.
         */
        private val accounts = ArrayList<Account>()
        private val mainThread by lazy { Handler(Looper.getMainLooper()) }
        private var instance: FirebaseAuth? = null

        @JvmStatic
        fun getInstance(): FirebaseAuth = synchronized(this) {
            instance ?: FirebaseAuth().also { instance = it }
        }

        /** Deletes every account and signs out (for tests). */
        @JvmStatic
        fun reset() {
            synchronized(accounts) { accounts.clear() }
            synchronized(this) { instance = null }
        }

        private fun newUid(): String = UUID.randomUUID().toString().replace("-", "").take(28)
    }
}

internal class Account(val uid: String, var email: String?, val password: String?, var displayName: String?) {
    val providers = ArrayList<UserInfo>()
}
