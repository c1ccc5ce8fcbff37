// Plain stand-in for the host editor's interval helpers.
package andel.intervals

fun <T> Sequence<T>.toReversedList(): List<T> = toList().asReversed()
