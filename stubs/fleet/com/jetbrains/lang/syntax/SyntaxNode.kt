// Plain stand-in for the host editor's syntax trees.
package fleet.com.jetbrains.lang.syntax

import fleet.com.intellij.psi.tree.IElementType

class SyntaxNode(val type: IElementType, val startOffset: Long, val text: String, internal val nodes: List<SyntaxNode>) {
  private var parent: SyntaxNode? = null
  val end: Long get() = startOffset + text.length

  init {
    nodes.forEach { it.parent = this }
  }

  fun parent() = parent
}

fun SyntaxNode.children(): Sequence<SyntaxNode> = nodes.asSequence()

/** The leaf holding the character at offset. */
fun SyntaxNode.leafByOffset(offset: Long): SyntaxNode? = when {
  offset < startOffset || offset >= end -> null
  nodes.isEmpty() -> this
  else -> nodes.firstNotNullOfOrNull { it.leafByOffset(offset) }
}

/** The node's siblings in that direction, itself first unless strict. */
fun SyntaxNode.siblings(forward: Boolean, strict: Boolean = false): Sequence<SyntaxNode> {
  val all = parent()?.nodes ?: listOf(this)
  val index = all.indexOf(this)
  val inOrder = if (forward) all.drop(index) else all.take(index + 1).asReversed()
  return inOrder.asSequence().drop(if (strict) 1 else 0)
}

/** The nodes holding offset, from the root down. */
fun SyntaxNode.descendantsByOffset(offset: Long): Sequence<SyntaxNode> =
  generateSequence(this) { node -> node.nodes.firstOrNull { offset >= it.startOffset && offset < it.end } }
