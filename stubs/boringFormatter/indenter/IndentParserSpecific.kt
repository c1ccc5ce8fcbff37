// Plain stand-in for the host editor's indenter: how a language's tokens tell line breaks and blanks.
package boringFormatter.indenter

import fleet.com.jetbrains.lang.syntax.SyntaxNode

interface IndentParserSpecific {
  fun isNewLine(token: SyntaxNode): Boolean

  fun isSpace(token: SyntaxNode): Boolean
}
