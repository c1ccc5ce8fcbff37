/*
 * Pairs regular expressions with YAML element types for string escapes, booleans and numbers. The
 * patterns use COMMENTS mode, so spaces and #-text inside them are ignored.
 */
package fleet.language.yaml

import fleet.com.intellij.psi.tree.IElementType
import fleet.org.jetbrains.yaml.YAMLLanguage

internal object YamlHighlightingExtension {
  val stringEscapePattern = Regex("""
  \\(
        " | a | b | e | f | n | r | t | v | 0 | \\ | _ #Single letter string escapes
      | (x[0-9a-fA-F]{2})                              # 8 bit Unicode
      | (u[0-9a-fA-F]{4})                              # 16 bit Unicode
      | (U[0-9a-fA-F]{8})                              # 32 bit Unicode
    )""", RegexOption.COMMENTS)

  val STRING_ESCAPE = IElementType("STRING_ESCAPE", YAMLLanguage.INSTANCE)

  val booleanPattern = Regex("""^(true|false)$""")
  val BOOLEAN = IElementType("BOOLEAN", YAMLLanguage.INSTANCE)

  /**
   * Matches whole strings only: 0; an integer not starting with 0, with optional minus, fraction
   * and exponent (for example -12.5e+3); or .inf, -.inf and .nan. "007" does not match.
   */
  val numberPattern = Regex("""
  ^(
    0
  | ( -? [1-9] [0-9]* ( \. [0-9] [1-9]* )? ( e [-+]? [1-9] [0-9]* )?)
  | (\.inf)
  | (-\.inf)
  | (\.nan)
  )$
  """, RegexOption.COMMENTS)
  val NUMBER = IElementType("NUMBER", YAMLLanguage.INSTANCE)
}
