// Plain stand-in for the host editor's YAML plugin: its token and element types, and a small lexer and
// parser for block YAML. Flow collections and block scalars are not parsed: they stay plain text.
package fleet.org.jetbrains.yaml

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.org.jetbrains.yaml.YAMLElementTypes.DOCUMENT
import fleet.org.jetbrains.yaml.YAMLElementTypes.FILE
import fleet.org.jetbrains.yaml.YAMLElementTypes.KEY_VALUE_PAIR
import fleet.org.jetbrains.yaml.YAMLElementTypes.MAPPING
import fleet.org.jetbrains.yaml.YAMLElementTypes.SEQUENCE
import fleet.org.jetbrains.yaml.YAMLElementTypes.SEQUENCE_ITEM
import fleet.org.jetbrains.yaml.YAMLTokenTypes.COLON
import fleet.org.jetbrains.yaml.YAMLTokenTypes.COMMENT
import fleet.org.jetbrains.yaml.YAMLTokenTypes.DOCUMENT_MARKER
import fleet.org.jetbrains.yaml.YAMLTokenTypes.EOL
import fleet.org.jetbrains.yaml.YAMLTokenTypes.INDENT
import fleet.org.jetbrains.yaml.YAMLTokenTypes.SCALAR_DSTRING
import fleet.org.jetbrains.yaml.YAMLTokenTypes.SCALAR_KEY
import fleet.org.jetbrains.yaml.YAMLTokenTypes.SCALAR_STRING
import fleet.org.jetbrains.yaml.YAMLTokenTypes.SEQUENCE_MARKER
import fleet.org.jetbrains.yaml.YAMLTokenTypes.TEXT
import fleet.org.jetbrains.yaml.YAMLTokenTypes.WHITESPACE

class YAMLLanguage private constructor() {
  companion object {
    val INSTANCE = YAMLLanguage()
  }
}

private fun yamlType(name: String) = IElementType(name, YAMLLanguage.INSTANCE)

object YAMLTokenTypes {
  val EOL = yamlType("EOL")
  val INDENT = yamlType("INDENT")
  val WHITESPACE = yamlType("WHITESPACE")
  val COMMENT = yamlType("COMMENT")
  val DOCUMENT_MARKER = yamlType("DOCUMENT_MARKER")
  val SEQUENCE_MARKER = yamlType("SEQUENCE_MARKER")
  val SCALAR_KEY = yamlType("SCALAR_KEY")
  val COLON = yamlType("COLON")
  val TEXT = yamlType("TEXT")
  val SCALAR_DSTRING = yamlType("SCALAR_DSTRING")
  val SCALAR_STRING = yamlType("SCALAR_STRING")
  // Declared but never produced by lex here, while IntelliJ's YAML lexer emits it for line breaks
  // inside block scalars.
  val SCALAR_EOL = yamlType("SCALAR_EOL")
}

object YAMLElementTypes {
  val FILE = yamlType("FILE")
  val DOCUMENT = yamlType("DOCUMENT")
  val MAPPING = yamlType("MAPPING")
  val SEQUENCE = yamlType("SEQUENCE")
  val KEY_VALUE_PAIR = yamlType("KEY_VALUE_PAIR")
  val SEQUENCE_ITEM = yamlType("SEQUENCE_ITEM")
}

fun parseYaml(text: String): SyntaxNode = YamlParser(text).file()

private val commentInKey = Regex("[ \t]#")

private class Token(val type: IElementType, val start: Int, val end: Int)

private fun lex(s: String): List<Token> {
  val tokens = mutableListOf<Token>()
  fun isBlank(at: Int) = at < s.length && (s[at] == ' ' || s[at] == '\t')
  var i = 0
  var entryMayStart = true
  while (i < s.length) {
    val lineEnd = s.indexOf('\n', i).let { if (it < 0) s.length else it }
    val colon = (i until lineEnd).firstOrNull { s[it] == ':' && (it + 1 == lineEnd || isBlank(it + 1)) }
    var end = i + 1
    val type = when {
      s[i] == '\n' -> EOL
      isBlank(i) -> {
        while (isBlank(end)) end++
        if (i == 0 || s[i - 1] == '\n') INDENT else WHITESPACE
      }
      s[i] == '#' -> COMMENT.also { end = lineEnd }
      (i == 0 || s[i - 1] == '\n') && s.startsWith("---", i) && (i + 3 == lineEnd || isBlank(i + 3)) -> DOCUMENT_MARKER.also { end = i + 3 }
      entryMayStart && s[i] == '-' && (end == lineEnd || isBlank(end)) -> SEQUENCE_MARKER
      entryMayStart && colon != null && colon > i && !commentInKey.containsMatchIn(s.substring(i, colon)) -> SCALAR_KEY.also { end = colon }
      s[i] == '"' || s[i] == '\'' -> {
        while (end < lineEnd && s[end] != s[i]) end += if (s[end] == '\\' && s[i] == '"') 2 else 1
        end = minOf(end + 1, lineEnd)
        if (s[i] == '"') SCALAR_DSTRING else SCALAR_STRING
      }
      else -> {
        while (end < lineEnd && !(s[end] == '#' && isBlank(end - 1))) end++
        while (isBlank(end - 1)) end--
        TEXT
      }
    }
    tokens += Token(type, i, end)
    if (type == SCALAR_KEY) tokens += Token(COLON, end, ++end)
    if (type == EOL) entryMayStart = true
    if (type == SCALAR_KEY || type == TEXT || type == SCALAR_DSTRING || type == SCALAR_STRING) entryMayStart = false
    i = end
  }
  return tokens
}

/**
 * An entry holds its whole line; one with no value there also takes its line break and the deeper block
 * below it. A block goes on while the next line starts an entry of its kind at its column, and takes the
 * blanks that end the document when the last line's indent reaches its column.
 */
private class YamlParser(private val s: String) {
  private val tokens = lex(s)
  private var pos = 0

  private fun type(at: Int) = tokens.getOrNull(at)?.type

  private fun column(at: Int): Int {
    val offset = tokens.getOrNull(at)?.start ?: s.length
    return offset - (s.lastIndexOf('\n', offset - 1) + 1)
  }

  private fun isEntry(at: Int) = type(at) == SCALAR_KEY || type(at) == SEQUENCE_MARKER

  private fun skipBlanks(from: Int): Int {
    var at = from
    while (type(at) == EOL || type(at) == INDENT || type(at) == WHITESPACE || type(at) == COMMENT) at++
    return at
  }

  private fun MutableList<SyntaxNode>.take(until: Int = pos + 1) {
    while (pos < until) tokens[pos++].let { add(SyntaxNode(it.type, it.start.toLong(), s.substring(it.start, it.end), emptyList())) }
  }

  private fun node(type: IElementType, nodes: List<SyntaxNode>): SyntaxNode {
    val start = nodes.firstOrNull()?.startOffset?.toInt() ?: tokens.getOrNull(pos)?.start ?: s.length
    return SyntaxNode(type, start.toLong(), s.substring(start, nodes.lastOrNull()?.end?.toInt() ?: start), nodes)
  }

  fun file(): SyntaxNode {
    val documents = mutableListOf<SyntaxNode>()
    do documents += document() while (pos < tokens.size)
    return node(FILE, documents)
  }

  private fun document(): SyntaxNode {
    val nodes = mutableListOf<SyntaxNode>()
    while (pos < tokens.size && !(type(pos) == DOCUMENT_MARKER && nodes.isNotEmpty())) {
      if (isEntry(pos)) nodes += block(column(pos)) else nodes.take()
    }
    return node(DOCUMENT, nodes)
  }

  private fun block(column: Int): SyntaxNode {
    val kind = type(pos)
    val nodes = mutableListOf<SyntaxNode>()
    while (true) {
      nodes += entry(column)
      val next = skipBlanks(pos)
      if (type(next) == kind && column(next) == column) {
        nodes.take(next)
        continue
      }
      if ((next == tokens.size || type(next) == DOCUMENT_MARKER) && column <= column(next)) nodes.take(next)
      return node(if (kind == SCALAR_KEY) MAPPING else SEQUENCE, nodes)
    }
  }

  private fun entry(column: Int): SyntaxNode {
    val isPair = type(pos) == SCALAR_KEY
    val nodes = mutableListOf<SyntaxNode>()
    nodes.take(pos + if (isPair) 2 else 1)
    if (!isPair && type(pos) == WHITESPACE) nodes.take()
    if (!isPair && isEntry(pos)) {
      nodes += block(column(pos))
      return node(SEQUENCE_ITEM, nodes)
    }
    var hasValue = false
    // Value tokens go straight under the pair or item here, whereas IntelliJ's YAML parser wraps a
    // scalar value in its own element.
    while (pos < tokens.size && type(pos) != EOL) {
      hasValue = hasValue || type(pos) != WHITESPACE && type(pos) != COMMENT
      nodes.take()
    }
    if (!hasValue && pos < tokens.size) {
      nodes.take()
      val next = skipBlanks(pos)
      if (isEntry(next) && column(next) > column) {
        nodes.take(next)
        nodes += block(column(next))
      }
    }
    return node(if (isPair) KEY_VALUE_PAIR else SEQUENCE_ITEM, nodes)
  }
}
