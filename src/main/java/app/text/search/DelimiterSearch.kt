/*
 * Finds the next delimiter in a character sequence at or after a start index and returns its
 * position paired with the delimiter's length, or null if none is found. The constructor fixes the
 * search: mode 0 treats the delimiters as a CharArray, and any other mode treats them as a list of
 * String delimiters. The function takes the sequence and a numeric start index as untyped
 * arguments and casts them itself, so wrong argument types fail with a cast exception.
 */
package app.text.search

import java.util.NoSuchElementException
import kotlin.jvm.internal.Lambda

class DelimiterSearch(
    private val mode: Int,
    private val delimiters: Any,
) : Lambda<Any?>(2), (Any?, Any?) -> Any? {

    override fun invoke(sequenceArg: Any?, startIndexArg: Any?): Any? {
        val sequence = sequenceArg as CharSequence
        var intValue = (startIndexArg as Number).toInt()
        // Mode 0 always reports a length of 1, because every delimiter is a single character.
        return when (mode) {
            0 -> {
                val index = sequence.indexOfAny(
                    (delimiters as CharArray),
                    intValue,
                    false
                )
                if (index < 0) null else Pair(index, 1)
            }
            else -> {
                // With exactly one delimiter, a plain indexOf is enough; any other count,
                // including zero, takes the scanning branch.
                val items = delimiters as List<*>
                val result = if (items.size == 1) {
                    val list = items
                    val singleDelimiter: String = when (list.size) {
                        0 -> throw NoSuchElementException("List is empty.")
                        1 -> list[0] as String
                        else -> throw IllegalArgumentException("List has more than one element.")
                    }
                    val delimiterIndex = sequence.indexOf(
                        singleDelimiter,
                        intValue
                    )
                    // The delimiter string is paired with its index here and turned into its
                    // length at the end.
                    if (delimiterIndex >= 0) Pair(delimiterIndex, singleDelimiter) else null
                } else {
                    // A negative start is clamped to 0. A start past the end gives an empty range,
                    // and the result is null.
                    val normalizedStartIndex = if (intValue < 0) 0 else intValue
                    // The range includes sequence.length, so an empty delimiter can still match at
                    // the very end.
                    val indices = IntProgression.fromClosedRange(normalizedStartIndex, sequence.length, 1)
                    var result: Pair<Int, String>? = null
                    if (sequence is String) {
                        val stringSequence = sequence
                        val step = indices.step
                        val lastDelimiterIndex = indices.last
                        if (step > 0 && normalizedStartIndex <= lastDelimiterIndex ||
                            step < 0 && lastDelimiterIndex <= normalizedStartIndex
                        ) {
                            var index = normalizedStartIndex
                            while (true) {
                                // At each position, the delimiters are tried in list order and the
                                // first match wins, so the list order decides which of two
                                // overlapping delimiters is taken. For example, in "a::b" with
                                // ["::", ":"] from 0, index 1 yields length 2, while [":", "::"]
                                // yields length 1.
                                val matchingDelimiter = items.firstOrNull {
                                    (it as String).regionMatches(0, stringSequence, index, it.length, false)
                                } as String?
                                if (matchingDelimiter != null) {
                                    result = Pair(index, matchingDelimiter)
                                    break
                                }
                                if (index == lastDelimiterIndex) break
                                index += step
                            }
                        }
                    } else {
                        val step = indices.step
                        val lastDelimiterIndex = indices.last
                        if (step > 0 && normalizedStartIndex <= lastDelimiterIndex ||
                            step < 0 && lastDelimiterIndex <= normalizedStartIndex
                        ) {
                            var index = normalizedStartIndex
                            while (true) {
                                // This does the same region check as the String branch, but for
                                // any other CharSequence.
                                val matchingDelimiter = items.firstOrNull {
                                    val delimiter = it as String
                                    delimiter.regionMatches(
                                        0,
                                        sequence,
                                        index,
                                        delimiter.length,
                                        false
                                    )
                                } as String?
                                if (matchingDelimiter != null) {
                                    result = Pair(index, matchingDelimiter)
                                    break
                                }
                                if (index == lastDelimiterIndex) break
                                index += step
                            }
                        }
                    }
                    result
                }
                // The second element of the pair changes from the matched delimiter to its length.
                // For "x, y" with [", ", ";"] from 0, the result is Pair(1, 2).
                result?.let { Pair(it.first, it.second.length) }
            }
        }
    }
}
