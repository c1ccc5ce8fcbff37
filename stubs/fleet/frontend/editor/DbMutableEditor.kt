// Plain stand-in for the host editor's database-backed editor.
package fleet.frontend.editor

import andel.editor.MutableEditor
import com.jetbrains.rhizomedb.ChangeScope
import fleet.common.document.DocumentEntity

class DbMutableEditor(override val document: DocumentEntity, val changeScope: ChangeScope, caretOffset: Long) :
  MutableEditor(document, caretOffset) {
  val dbEditor: DbMutableEditor get() = this
}
