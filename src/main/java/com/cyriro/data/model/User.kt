/*
 * Exposes the isGuest column of the server's _User class as a property.
 */
package com.cyriro.data.model

import com.parse.ParseClassName
import com.parse.ParseUser

@ParseClassName("_User")
class User : ParseUser() {
    var isGuest: Boolean
        get() = getBoolean("isGuest")
        set(value) = put("isGuest", value)
}
