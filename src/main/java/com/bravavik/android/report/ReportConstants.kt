/*
 * Groups shared integer and string constants for report calls in a companion object, so callers
 * reference them through the class name without creating an instance.
 */
package com.bravavik.android.report

class ReportConstants {
    companion object {
        const val VALUE_ONE: Int = 1
        const val VALUE_MINUS_ONE: Int = -1
        const val VALUE_MINUS_TWO: Int = -2
        const val VALUE_MINUS_THREE: Int = -3

        const val LL: String = "ll"
        const val VALUE_ZERO: Int = 0
        const val FIRST_EMPTY: String = ""
        const val SECOND_EMPTY: String = ""
        const val THIRD_EMPTY: String = ""
        const val FOURTH_EMPTY: String = ""
        const val FIFTH_EMPTY: String = ""
        const val SIXTH_EMPTY: String = ""
    }
}
