/*
 * Folds a YAML document node over the range that rangeAfter computes from its DOCUMENT_MARKER
 * token.
 */
package fleet.language.yaml

import andel.text.TextRange

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.lang.FoldableNodeAspect
import fleet.org.jetbrains.yaml.YAMLTokenTypes

internal object YamlDocument : FoldableNodeAspect {
  override fun foldableRegions(node: SyntaxNode): List<TextRange> = node.rangeAfter(YAMLTokenTypes.DOCUMENT_MARKER)
}
