// Plain stand-in for the host editor's text model: a text with Long offsets, read by lines.
package andel.text

import andel.operation.Operation

data class TextRange(val start: Long, val end: Long)

class Text(val string: String) {
  fun charsCount(): Long = string.length.toLong()

  fun linesCount(): Int = string.count { it == '\n' } + 1

  fun line(lineNumber: Int, includeSeparator: Boolean = false): TextLine {
    var from = 0
    repeat(lineNumber) { from = string.indexOf('\n', from) + 1 }
    return TextLine(this, lineNumber, from.toLong(), includeSeparator)
  }

  fun lineAtCharOffset(offset: Long, includeSeparator: Boolean = false): TextLine =
    line(string.take(offset.toInt()).count { it == '\n' }, includeSeparator)

  fun charSequence(from: Long, to: Long): CharSequence = string.subSequence(from.toInt(), to.toInt())

  fun substring(from: Long, to: Long): String = string.substring(from.toInt(), to.toInt())

  fun deleteOperation(from: Long, to: Long): Operation = replaceOperation(from, to, "")

  fun replaceOperation(from: Long, to: Long, replacement: String): Operation =
    Operation(listOf(Operation.Replace(from, to, replacement)))
}

class TextLine(private val text: Text, val lineNumber: Int, val fromChar: Long, includeSeparator: Boolean) {
  val toCharExcludingSeparator: Long =
    text.string.indexOf('\n', fromChar.toInt()).let { if (it < 0) text.charsCount() else it.toLong() }
  val toCharIncludingSeparator: Long = minOf(toCharExcludingSeparator + 1, text.charsCount())
  val toChar: Long = if (includeSeparator) toCharIncludingSeparator else toCharExcludingSeparator
  val lengthL: Long = toCharExcludingSeparator - fromChar

  fun fragment(from: Long, to: Long): CharSequence = text.charSequence(from, to)

  fun asCharSequence(): CharSequence = fragment(fromChar, toChar)

  override fun toString(): String = asCharSequence().toString()
}
