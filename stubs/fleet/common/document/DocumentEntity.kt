// Plain stand-in for the host editor's document entities: a document of a language, read from a file.
package fleet.common.document

import andel.editor.Document
import fleet.api.workspace.document.LanguageId
import java.nio.file.Path

class DocumentEntity(text: String, internal val language: LanguageId, val path: Path?) : Document(text)

fun DocumentEntity.getLanguageId(): LanguageId = language
