/*
 * A YAML enter handler whose preprocessing inspects the syntax tree at the character before the
 * caret. Its postprocessing runs after the newline is inserted, types the sequence marker and
 * moves the caret past it.
 */
package fleet.language.yaml

import andel.editor.CaretPosition
import andel.editor.TransientEditor
import andel.operation.Operation

import fleet.ast.getActualAstAtOffset
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.com.jetbrains.lang.syntax.siblings
import fleet.frontend.lang.enterHandler.EnterHandlerAdapter
import fleet.org.jetbrains.yaml.YAMLElementTypes
import fleet.org.jetbrains.yaml.YAMLTokenTypes

// Inserts a "- " sequence item marker when enter is pressed right after the colon of a key whose value is a sequence
object YamlPrependSequenceItemEnterHandler : EnterHandlerAdapter() {
  override suspend fun TransientEditor.doPreprocess(): Boolean {
    // Reads one character left of the caret, clamped so that a caret at offset 0 still reads
    // offset 0.
    val interestingOffset = (currentCaret.offset - 1).coerceAtLeast(0)
    val file = getActualAstAtOffset(interestingOffset)

    if (file != null) {
      val node: SyntaxNode? =
        file.root()?.leafByOffset(interestingOffset)
      val sibling = node?.siblings(forward = false)?.firstCodeLikeSiblingOrNull()
      val next = node?.siblings(forward = true, strict = true)?.firstCodeLikeSiblingOrNull()


      return sibling?.type == YAMLTokenTypes.COLON
             && node?.parent()?.type == YAMLElementTypes.KEY_VALUE_PAIR
             && next?.type == YAMLElementTypes.SEQUENCE
    }
    return false
  }

  override suspend fun TransientEditor.doPostprocess() {
    //_after_ enter has been handled
    val positionCaretBefore = currentCaret.offset

    document.edit(Operation.insertAt(positionCaretBefore, "- ", document.text.charsCount()))
    // Moves the caret 2 past its old offset, for example from 10 to 12, so it lands just after the
    // inserted marker.
    multiCaret.moveCarets(listOf(currentCaret.move(CaretPosition(positionCaretBefore + 2))))
  }
}
