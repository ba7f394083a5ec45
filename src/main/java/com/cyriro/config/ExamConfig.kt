/*
 * Holds the settings for one exam run, with factories that fill them from defaults, from a fixed
 * list of question serials, or from stored ExamMetadata. Instances are mutable beans marked
 * @Parcel. The matching parcel wrapper writes and reads every field declared here, so any field
 * added here must be added to the wrapper as well.
 */
package com.cyriro.config

import com.cyriro.data.model.ExamMetadata
import org.parceler.Parcel

@Parcel
class ExamConfig {
    var questionCount: Int = 10
    var includedKnowledgeAreas: List<String>? = null
    var flaggedQuestionsOnly: Boolean = false
    var questionSerials: List<String>? = null
    var trackQuestionsAnswered: Boolean = true
    var examMode: Int = 1

    companion object {
        fun createDefault(): ExamConfig {
            return ExamConfig().apply {
                questionCount = 10
                examMode = 1
                flaggedQuestionsOnly = false
            }
        }

        /**
         * The question count always equals the serial list size, answer tracking is switched off,
         * and no knowledge-area filter is set. For example, three serials give questionCount 3.
         */
        fun createForSerials(examMode: Int, questionSerials: List<String>): ExamConfig {
            return ExamConfig().apply {
                questionCount = questionSerials.size
                this.examMode = examMode
                includedKnowledgeAreas = null
                flaggedQuestionsOnly = false
                this.questionSerials = questionSerials
                trackQuestionsAnswered = false
            }
        }

        /**
         * Copies four fields only, so questionSerials stays null and trackQuestionsAnswered keeps
         * its default of true.
         */
        fun createFromMetadata(metadata: ExamMetadata): ExamConfig {
            return ExamConfig().apply {
                questionCount = metadata.questionCount
                examMode = metadata.examMode
                includedKnowledgeAreas = metadata.includedKnowledgeAreas
                flaggedQuestionsOnly = metadata.isFlaggedQuestionsOnly
            }
        }
    }
}
