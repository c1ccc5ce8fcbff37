/*
 * Gathers the YAML parts into one LanguageSupport object whose fields the host reads, and adds
 * small helpers over YAML tokens and syntax nodes. The object only hands over parts built
 * elsewhere, with fold aspects keyed by element type and highlighting rules keyed by token type.
 */
package fleet.language.yaml

import andel.text.TextRange

import boringFormatter.indenter.IndentParserSpecific

import com.jetbrains.rhizomedb.impl.SchemaRegistrar

import fleet.api.workspace.document.LanguageId
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.frontend.lang.FoldableNodeAspect
import fleet.frontend.lang.HighlightingRule
import fleet.frontend.lang.LanguageSupport
import fleet.org.jetbrains.yaml.YAMLElementTypes
import fleet.org.jetbrains.yaml.YAMLTokenTypes

val yamlLanguageId = LanguageId("yaml")

/**
 * INDENT and EOL count as whitespace; COMMENT does not.
 */
fun tokenTypeIsWhitespace(type: IElementType): Boolean =
  type == YAMLTokenTypes.WHITESPACE || type == YAMLTokenTypes.INDENT || type == YAMLTokenTypes.EOL

/**
 * Every whitespace character is removed, line breaks and tabs too: "a: 1\n" gives "a:1".
 */
fun dropWhitespaces(cs: CharSequence): String = cs.filterNot { it.isWhitespace() }.toString()

/**
 * Skips comments and whitespace; with skipEol false a line break counts as code-like and is returned.
 */
fun Sequence<SyntaxNode>.firstCodeLikeSiblingOrNull(skipEol: Boolean = true): SyntaxNode? = firstOrNull {
  // Null when every node is a comment or whitespace; for WHITESPACE, EOL, TEXT the default gives
  // TEXT and skipEol false gives the EOL.
  it.type != YAMLTokenTypes.COMMENT && !(tokenTypeIsWhitespace(it.type) && (skipEol || it.type != YAMLTokenTypes.EOL))
}

/**
 * Only the first child of that type counts, and having none gives an empty list. A node at 0..4
 * whose child of that type ends at 2 gives [2..4].
 */
fun SyntaxNode.rangeAfter(type: IElementType): List<TextRange> =
  listOfNotNull(children().firstOrNull { it.type == type }?.let { TextRange(it.end, end) })

/**
 * Hands every part of the YAML support to the host.
 */
object YamlLanguageSupport : LanguageSupport {
  override val languageId = yamlLanguageId
  override val commenter = YamlCommenter()
  override val enterHandlers = listOf(
    YamlPrependSequenceItemEnterHandler,
    YamlDeindentingEnterHandlers.DeindentInsideMappingAfterClosedKeyValuePair,
    YamlDeindentingEnterHandlers.DeleteIncompleteSequenceItem,
    YamlDeindentingEnterHandlers.DeindentIncompleteSequenceItem,
  )
  override val pasteProcessor = yamlPasteProcessor(yamlLanguageId)
  override val foldableAspects: Map<IElementType, FoldableNodeAspect> =
    mapOf(YAMLElementTypes.KEY_VALUE_PAIR to YamlKeyValueBlock, YAMLElementTypes.DOCUMENT to YamlDocument)
  override val indentParserSpecific: IndentParserSpecific = YamlParserSpecific
  override val schemeGenerator = YamlEditorSchemeGenerator()
  // Each pattern is matched only inside tokens of its type: numbers and booleans in plain TEXT,
  // escapes in double-quoted scalars.
  override val highlightingRules = with(YamlHighlightingExtension) {
    listOf(
      HighlightingRule(YAMLTokenTypes.SCALAR_DSTRING, stringEscapePattern, STRING_ESCAPE),
      HighlightingRule(YAMLTokenTypes.TEXT, booleanPattern, BOOLEAN),
      HighlightingRule(YAMLTokenTypes.TEXT, numberPattern, NUMBER),
    )
  }
  override val schemaRegistrars: List<SchemaRegistrar> = listOf(YamlPastePostProcessorEntityGeneratedRegistrar)
}
