// Plain stand-in for the host editor's editor model: a document with anchors and an editor with one caret.
package andel.editor

import andel.operation.Operation
import andel.operation.Sticky
import andel.text.Text

class AnchorId

enum class AnchorLifetime { MUTATION }

class CaretPosition(val offset: Long)

class Caret(val offset: Long) {
  fun move(position: CaretPosition) = Caret(position.offset)
}

open class Document(text: String) {
  var text = Text(text)
    private set
  private val anchors = HashMap<AnchorId, Pair<Long, Sticky>>()

  fun edit(operation: Operation) {
    text = Text(operation.apply(text.string))
    anchors.replaceAll { _, (offset, sticky) -> operation.transform(offset, sticky) to sticky }
  }

  fun createAnchor(offset: Long, lifetime: AnchorLifetime, sticky: Sticky) = AnchorId().also { anchors[it] = offset to sticky }

  fun resolveAnchor(anchor: AnchorId): Long? = anchors[anchor]?.first

  fun removeAnchor(anchor: AnchorId) {
    anchors.remove(anchor)
  }
}

/** The caret is an anchor that edits move as Sticky.RIGHT. */
open class MutableEditor(document: Document, caretOffset: Long) {
  open val document = document
  private var caret = document.createAnchor(caretOffset, AnchorLifetime.MUTATION, Sticky.RIGHT)
  internal var committedText = document.text
  val currentCaret: Caret get() = Caret(document.resolveAnchor(caret)!!)
  val multiCaret = MultiCaret()

  fun commitEdits() {
    committedText = document.text
  }

  inner class MultiCaret {
    /**
     * Takes exactly one caret here, since single() throws on more, while the host editor keeps
     * several carets at once.
     */
    fun moveCarets(carets: List<Caret>) {
      document.removeAnchor(caret)
      caret = document.createAnchor(carets.single().offset, AnchorLifetime.MUTATION, Sticky.RIGHT)
    }
  }
}

typealias TransientEditor = MutableEditor

val MutableEditor.primaryCaret: Caret get() = currentCaret
