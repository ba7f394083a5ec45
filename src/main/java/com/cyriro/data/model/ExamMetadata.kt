/*
 * Carries exam settings; defaults give ten questions, mode 1, no area filter.
 */
package com.cyriro.data.model

class ExamMetadata(
        var questionCount: Int = 10,
        var examMode: Int = 1,
        var includedKnowledgeAreas: List<String>? = null,
        var isFlaggedQuestionsOnly: Boolean = false
)
