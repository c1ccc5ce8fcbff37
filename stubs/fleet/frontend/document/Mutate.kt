// Plain stand-in for the host editor's document changes.
package fleet.frontend.document

import andel.editor.Document
import com.jetbrains.rhizomedb.ChangeScope
import fleet.common.document.DocumentEntity

fun DocumentEntity.mutate(changeScope: ChangeScope, body: Document.() -> Unit) = body()
