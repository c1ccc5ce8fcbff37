// Plain stand-in for the host editor's text operations: replacements made against one text.
package andel.operation

class Operation(val replacements: List<Replace>) {
  class Replace(val from: Long, val to: Long, val text: String)

  fun apply(text: String): String =
    replacements.asReversed().fold(StringBuilder(text)) { sb, r -> sb.replace(r.from.toInt(), r.to.toInt(), r.text) }.toString()

  /**
   * Where an offset of the old text lands: before a replaced range it stays, after it it shifts, and
   * inside or at either edge it goes to the range's start, or past the inserted text when RIGHT.
   */
  fun transform(offset: Long, sticky: Sticky): Long {
    var shift = 0L
    for (r in replacements) {
      if (offset < r.from) break
      if (offset <= r.to) return r.from + shift + if (sticky == Sticky.RIGHT) r.text.length else 0
      shift += r.text.length - (r.to - r.from)
    }
    return offset + shift
  }

  companion object {
    fun insertAt(offset: Long, text: String, length: Long) = Operation(listOf(Replace(offset, offset, text)))

    fun deleteAt(offset: Long, text: String, length: Long) = Operation(listOf(Replace(offset, offset + text.length, "")))
  }
}

enum class Sticky { LEFT, RIGHT }

fun composeAll(operations: List<Operation>) = Operation(operations.flatMap { it.replacements }.sortedBy { it.from })
