/*
 * Realm's stored form of a FavouritePlanSavedItem. Realm needs the class open, with fields it can
 * persist.
 */
package app.saved.model

import io.realm.RealmObject
import java.util.Date

/** The stored favourite (Realm model). */
open class RealmFavouritePlanSaved : RealmObject() {
    var idOriginStation: Int = 0
    var idDestinationStation: Int? = null
    var date: Date? = null
    var label: String = ""
    var transportTypeCode: Int? = null
}
