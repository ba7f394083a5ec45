/*
 * Holds one tutor's listing data, built from loosely typed maps by fromMap and fromList and made
 * parcelable by the Parceler annotation. formattedAddress and adjustedRating derive display values
 * from the stored fields without changing them. Equality and hashing depend only on id, so tutors
 * with the same id count as one in sets and map keys whatever their other fields hold.
 */
package com.cyriro.model

import org.parceler.Parcel
import timber.log.Timber

@Parcel
class WyzantTutor {
    var id: Int? = null
    var name: String? = null
    var title: String? = null
    var city: String? = null
    var state: String? = null
    var rating: Double? = null
    var feePerHour: Int? = null

    var imageUrl: String? = null
    var profileUrl: String? = null
    var subjects: List<WyzantTutorSubject>? = null

    /**
     * Joins city and state with ", " when both are set, otherwise returns whichever is set or an
     * empty string; city "Springfield" with state "IL" gives "Springfield, IL".
     */
    fun formattedAddress(): String {
        // Local copies let the null checks smart-cast, which mutable properties do not allow.
        val city: String? = city
        val state: String? = state
        var address = ""
        if (city != null) {
            address = city
        }
        if (state != null) {
            if(address.isNotEmpty()) {
                address += ", $state"
            } else {
                address = state
            }
        }
        return address
    }

    /**
     * Rounds to the nearest half star: 3.2 gives 3.0, 3.6 gives 3.5 and 3.8 gives 4.0; a null or
     * negative rating gives 0.0.
     */
    fun adjustedRating(): Double
    {
        rating?.let {
            if (it < 0) {
                return 0.0
            }

            val wholeStars = it.toInt().toDouble()
            // The fractional part: 3.6 - 3.0 = 0.6, and 0.2 - 0.0 = 0.2 below one star.
            val fraction = it - wholeStars

            if (fraction < 0.25) {
                return wholeStars
            } else if (fraction < 0.75) {
                return wholeStars + 0.5
            }

            return Math.ceil(it)
        }

        return 0.0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other == null || javaClass != other.javaClass) {
            return false
        }

        val tutor = other as WyzantTutor

        // Two tutors with null ids are equal to each other but never to one that has an id.
        return if (id != null) {
            id == tutor.id
        } else {
            tutor.id == null
        }
    }

    override fun hashCode(): Int {
        // A null id hashes to 0, in line with equals treating null ids as equal.
        return id?.hashCode()?:0
    }

    companion object {
        /**
         * Maps that fromMap turns into null are dropped, so the result can be shorter than the
         * input.
         */
        fun fromList(list: ArrayList<Map<String, Any?>>): List<WyzantTutor> {
            val array = arrayListOf<WyzantTutor>()
            list.forEach {
                val tutor = fromMap(it)
                tutor?.let {
                    array.add(tutor)
                }
            }
            return array
        }

        fun fromMap(map: Map<String, Any?>): WyzantTutor? {
            try {
                val tutor = WyzantTutor()

                val id = map["id"].toString()
                val name = map["name"]?.toString()
                val title = map["title"]?.toString()
                val city = map["city"]?.toString()
                val state = map["state"]?.toString()
                val rating = map["rating"].toString()
                val feePerHour = map["feePerHour"].toString()
                val imageUrl = map["imageUrl"]?.toString()
                val profileUrl = map["profileUrl"]?.toString()

                tutor.id = id.toIntOrNull()
                tutor.name = name
                tutor.title = title
                tutor.city = city
                tutor.state = state
                tutor.rating = rating.toDoubleOrNull()
                tutor.feePerHour = feePerHour.toIntOrNull()
                tutor.imageUrl = imageUrl
                tutor.profileUrl = profileUrl

                val subjects = map["subjects"]

                subjects.let {
                    // A value that is not a list leaves subjects null, while an entry whose name
                    // or description is not a String throws, and the catch below then returns null
                    // for the whole tutor.
                    val subjectsArray = subjects as? ArrayList<Map<String, Any?>>

                    val tutorSubjects = arrayListOf<WyzantTutorSubject>()

                    // Subjects are only assigned when the map holds a list of them
                    if (subjectsArray != null) {
                        subjectsArray.forEach {
                            val subjectName = it["name"] as String?
                            val description = it["description"] as String?
                            tutorSubjects.add(WyzantTutorSubject(subjectName, description))
                        }

                        tutor.subjects = tutorSubjects
                    }
                }

                return tutor
            } catch (ex: Exception) {
                // Any exception while reading the map is passed to Timber.e, and the tutor is skipped
                // by returning null.
                Timber.e(ex)
            }

            return null
        }
    }
}
