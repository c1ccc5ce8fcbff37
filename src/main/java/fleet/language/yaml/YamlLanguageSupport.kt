package fleet.language.yaml

import andel.text.TextRange

import fleet.api.workspace.document.LanguageId
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.org.jetbrains.yaml.YAMLTokenTypes

val yamlLanguageId = LanguageId("yaml")

fun tokenTypeIsWhitespace(type: IElementType): Boolean =
  type == YAMLTokenTypes.WHITESPACE || type == YAMLTokenTypes.INDENT || type == YAMLTokenTypes.EOL

fun dropWhitespaces(cs: CharSequence): String = cs.filterNot { it.isWhitespace() }.toString()

/**
 * Skips comments and whitespace; with skipEol false a line break counts as code-like and is returned.
 */
fun Sequence<SyntaxNode>.firstCodeLikeSiblingOrNull(skipEol: Boolean = true): SyntaxNode? = firstOrNull {
  it.type != YAMLTokenTypes.COMMENT && !(tokenTypeIsWhitespace(it.type) && (skipEol || it.type != YAMLTokenTypes.EOL))
}

fun SyntaxNode.rangeAfter(type: IElementType): List<TextRange> =
  listOfNotNull(children().firstOrNull { it.type == type }?.let { TextRange(it.end, end) })
