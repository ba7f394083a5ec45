/*
 * Holds how an exam screen is presented: the question index to open at and whether a timer shows.
 * createDefault is the same as the no-argument constructor.
 */
package com.cyriro.config

import org.parceler.Parcel

@Parcel
class ExamDisplayConfig {
    var startingIndex: Int = 0
    var showTimer: Boolean = true

    companion object {
        fun createDefault(): ExamDisplayConfig {
            return ExamDisplayConfig()
        }

        fun createWithStartingIndex(startingIndex: Int, showTimer: Boolean): ExamDisplayConfig {
            return ExamDisplayConfig().apply {
                this.startingIndex = startingIndex
                this.showTimer = showTimer
            }
        }
    }
}
