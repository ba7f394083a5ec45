/*
 * Checks how tutors are built from server-style maps, how addresses are formatted, how ratings are
 * rounded, id-based equality, and the parcel round trip with nested subjects. The first map is
 * fully filled and reused by the parcel test, so both tests check the same values.
 */
package com.cyriro.model

import com.parse.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test

class WyzantTutorTest : AppTest() {

    /**
     * The rating arrives as a string and the second subject lacks a description, covering
     * conversion and a missing field.
     */
    private val austin = mapOf<String, Any?>("id" to 7, "name" to "Ann", "city" to "Austin", "state" to "TX",
            "rating" to "4.6", "feePerHour" to 40,
            "subjects" to arrayListOf(mapOf("name" to "Math", "description" to "Algebra"), mapOf("name" to "Physics")))

    @Test
    fun fromListAndAddress() {
        // A subjects entry that is not a map should make the whole map rejected.
        val rejected = mapOf<String, Any?>("id" to 8, "subjects" to arrayListOf("not a map"))
        val tutors = WyzantTutor.fromList(arrayListOf(austin, rejected, mapOf("state" to "TX")))
        // Three maps give two tutors: the map with a non-map subject is dropped, while the map
        // with only a state is kept.
        assertEquals(2, tutors.size)
        assertEquals(7, tutors[0].id)
        assertEquals(40, tutors[0].feePerHour)
        assertEquals("Algebra", tutors[0].subjects!![0].description)
        assertEquals("Austin, TX", tutors[0].formattedAddress())
        // A state alone formats without a comma.
        assertEquals("TX", tutors[1].formattedAddress())
        assertNull(tutors[1].name)
        assertNull(tutors[1].subjects)
        // A null city and no state format as an empty string; a city alone has no trailing comma.
        assertEquals("", WyzantTutor.fromMap(mapOf("city" to null))!!.formattedAddress())
        assertEquals("Austin", WyzantTutor.fromMap(mapOf("city" to "Austin"))!!.formattedAddress())
    }

    @Test
    fun adjustedRatingAndEquality() {
        val ratings = listOf(null, -1.0, 0.2, 0.5, 3.1, 3.6, 3.8).map { WyzantTutor().apply { rating = it }.adjustedRating() }
        // Ratings are expected rounded to the nearest half: 0.2 gives 0.0, 3.1 gives 3.0, 3.6
        // gives 3.5 and 3.8 gives 4.0, with null and negatives at 0.0.
        assertEquals(listOf(0.0, 0.0, 0.0, 0.5, 3.0, 3.5, 4.0), ratings)
        // Equal ids make tutors equal even when their names differ.
        assertEquals(WyzantTutor().apply { id = 1; name = "a" }, WyzantTutor().apply { id = 1; name = "b" })
        assertNotEquals(WyzantTutor().apply { id = 1 }, WyzantTutor().apply { id = 2 })
        // A tutor without an id is not equal to one with an id.
        assertNotEquals(WyzantTutor(), WyzantTutor().apply { id = 2 })
    }

    @Test
    fun parcelRoundTripWithSubjects() {
        val tutor = WyzantTutor.fromMap(austin)!!
        val read = roundTrip({ `WyzantTutor$$Parcelable`(tutor).writeToParcel(it, 0) },
                { `WyzantTutor$$Parcelable`.CREATOR.createFromParcel(it).parcel!! })
        // The rating string 4.6 comes back as the Double 4.6, and the title, never set, as null.
        assertEquals(listOf<Any?>(7, "Ann", null, "Austin", "TX", 4.6, 40), listOf(read.id, read.name, read.title,
                read.city, read.state, read.rating, read.feePerHour))
        // Subject order is kept, and the missing description stays null after the parcel.
        assertEquals(listOf("Math" to "Algebra", "Physics" to null), read.subjects!!.map { it.name to it.description })
    }
}
