/*
 * Hosts the registration screen: on creation it inflates activity_register and adds a new
 * RegisterFragment into register_fragment_container.
 */
package eus.euskotren.app.features.login.register

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import eus.euskotren.app.R
import app.register.RegisterFragment

class RegisterActivity : AppCompatActivity() {

    private fun showRegisterFragment() {
        supportFragmentManager.beginTransaction().apply {
            add(R.id.register_fragment_container, RegisterFragment())
            commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        // This runs after setContentView, so the container view exists when the fragment
        // transaction commits.
        showRegisterFragment()
    }
}
