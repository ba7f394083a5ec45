/*
 * Gives each screen one creation path: the subclass builds its view, which becomes the content and
 * the snackbar anchor, and only then binds it. Streams added to disposables are disposed together
 * when beforeDestroy runs.
 */
package com.cyriro.c

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cyriro.data.model.User
import com.parse.ParseUser
import io.reactivex.disposables.CompositeDisposable

/**
 * Inflates the screen's view through onCreateView and hands it to onViewCreated.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Set once in onCreate; showMessage and showError read it, so they must not be called before
     * onCreate.
     */
    lateinit var anchorView: View
        private set

    /**
     * Streams bound to this activity, disposed in beforeDestroy.
     */
    val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window's content frame is passed only as the layout parent; subclasses that inflate
        // with attachToRoot false get back their own root.
        anchorView = onCreateView(layoutInflater, findViewById(android.R.id.content), savedInstanceState)
        setContentView(anchorView)
        // Runs after setContentView, so findViewById in onViewCreated already finds the inflated
        // views.
        onViewCreated(anchorView, savedInstanceState)
    }

    abstract fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View

    abstract fun onViewCreated(view: View, savedInstanceState: Bundle?)

    open fun afterViewCreated() {
    }

    open fun beforeDestroy() {
        disposables.dispose()
    }

    /**
     * The cast relies on App registering User and enabling the automatic user before any screen
     * opens.
     */
    fun currentUser(): User = ParseUser.getCurrentUser() as User

    fun showMessage(message: String) {
        Snackbar.make(anchorView, message, Snackbar.LENGTH_SHORT).show()
    }

    fun showError(message: String) {
        Snackbar.make(anchorView, message, Snackbar.LENGTH_LONG).show()
    }
}
