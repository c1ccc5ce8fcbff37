/*
 * Folds a YAML key-value node over the range that rangeAfter computes from its COLON token.
 */
package fleet.language.yaml

import andel.text.TextRange

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.lang.FoldableNodeAspect
import fleet.org.jetbrains.yaml.YAMLTokenTypes

internal object YamlKeyValueBlock : FoldableNodeAspect {
  override fun foldableRegions(node: SyntaxNode): List<TextRange> = node.rangeAfter(YAMLTokenTypes.COLON)
}
