/*
 * Checks the ExamConfig and ExamDisplayConfig factories and their Parceler wrappers. Each test
 * builds configs, asserts the fields the factories set, then sends them through roundTrip, which
 * writes with the first lambda and reads back with the second. One config is also written twice
 * with a shared IdentityCollection to show that repeated references survive as one instance.
 */
package com.cyriro.config

import com.cyriro.data.model.ExamMetadata
import com.parse.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ExamConfigTest : AppTest() {

    @Test
    fun examConfigFactoriesAndParcel() {
        // The default config is expected to ask ten questions.
        assertEquals(10, ExamConfig.createDefault().questionCount)
        val serials = ExamConfig.createForSerials(2, listOf("a", "b", "c"))
        // Three serials give a questionCount of 3, while the 2 becomes the exam mode, as the
        // parcel check below reads back 3 and 2.
        assertEquals(3, serials.questionCount)
        assertFalse(serials.trackQuestionsAnswered)
        // Every metadata field is set away from its default, so each assertion shows the value was
        // copied rather than defaulted.
        val metadata = ExamConfig.createFromMetadata(ExamMetadata(25, 3, listOf("ka"), true))
        assertEquals(listOf(25, 3), listOf(metadata.questionCount, metadata.examMode))
        assertEquals(listOf("ka"), metadata.includedKnowledgeAreas)
        // Metadata configs track answers and carry no serial list.
        assertTrue(metadata.flaggedQuestionsOnly && metadata.trackQuestionsAnswered && metadata.questionSerials == null)

        // An empty list, not null, checks that emptiness survives the parcel instead of turning
        // into null.
        serials.includedKnowledgeAreas = emptyList()
        val read = roundTrip({ `ExamConfig$$Parcelable`(serials).writeToParcel(it, 0) },
                { `ExamConfig$$Parcelable`.CREATOR.createFromParcel(it).parcel })
        assertEquals(emptyList<String>(), read.includedKnowledgeAreas)
        assertEquals(listOf("a", "b", "c"), read.questionSerials)
        assertEquals(listOf(3, 2), listOf(read.questionCount, read.examMode))
        assertFalse(read.trackQuestionsAnswered || read.flaggedQuestionsOnly)
        // A null serial list must come back null, not empty.
        assertNull(roundTrip({ `ExamConfig$$Parcelable`(metadata).writeToParcel(it, 0) },
                { `ExamConfig$$Parcelable`.CREATOR.createFromParcel(it).parcel }).questionSerials)

        // One config written twice in one parcel reads back as one instance
        val twice = roundTrip({
            // Writing and reading each use one collection across both calls; a fresh collection
            // per call would give two separate objects.
            val identities = org.parceler.IdentityCollection()
            `ExamConfig$$Parcelable`.write(serials, it, 0, identities)
            `ExamConfig$$Parcelable`.write(serials, it, 0, identities)
        }, {
            val identities = org.parceler.IdentityCollection()
            listOf(`ExamConfig$$Parcelable`.read(it, identities), `ExamConfig$$Parcelable`.read(it, identities))
        })
        assertSame(twice[0], twice[1])
    }

    @Test
    fun examDisplayConfigFactoriesAndParcel() {
        val default = ExamDisplayConfig.createDefault()
        // The default display config starts at the first question and shows the timer.
        assertEquals(0, default.startingIndex)
        assertTrue(default.showTimer)
        // Starting index 7 and a hidden timer both differ from the defaults, so the round trip
        // cannot pass by falling back to them.
        val config = ExamDisplayConfig.createWithStartingIndex(7, false)
        val read = roundTrip({ `ExamDisplayConfig$$Parcelable`(config).writeToParcel(it, 0) },
                { `ExamDisplayConfig$$Parcelable`.CREATOR.createFromParcel(it).parcel })
        assertEquals(7, read.startingIndex)
        assertFalse(read.showTimer)
    }
}
