// Plain stand-in for the host editor's syntax service: the tree of the text at the editor's last commitEdits().
package fleet.ast

import andel.editor.TransientEditor
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.org.jetbrains.yaml.parseYaml

class Ast(private val root: SyntaxNode) {
  fun root() = root
}

fun TransientEditor.getActualAstAtOffset(offset: Long): Ast? = Ast(parseYaml(committedText.string))
