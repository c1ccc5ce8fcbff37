/*
 * Tells the indent-based formatter that YAML EOL and SCALAR_EOL tokens end a line, and defers
 * whitespace detection to tokenTypeIsWhitespace.
 */
package fleet.language.yaml

import boringFormatter.indenter.IndentParserSpecific

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.org.jetbrains.yaml.YAMLTokenTypes

object YamlParserSpecific : IndentParserSpecific {
  override fun isNewLine(token: SyntaxNode): Boolean = token.type == YAMLTokenTypes.EOL || token.type == YAMLTokenTypes.SCALAR_EOL
  override fun isSpace(token: SyntaxNode): Boolean = tokenTypeIsWhitespace(token.type)
}
