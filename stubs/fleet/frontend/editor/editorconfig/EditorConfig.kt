// Plain stand-in for the host editor's editorconfig support: the .editorconfig in the folder of the document's file.
package fleet.frontend.editor.editorconfig

import andel.editor.Document
import fleet.common.document.DocumentEntity
import java.nio.file.Path
import kotlin.io.path.exists
import kotlin.io.path.readLines

object EditorConfig

val Document.editorConfig: EditorConfig get() = EditorConfig

val Document.fileAddress: Path? get() = (this as? DocumentEntity)?.path

private fun setting(address: Path?, key: String): String? =
  address?.resolveSibling(".editorconfig")?.takeIf { it.exists() }?.readLines()
    ?.map { line -> line.split('=', limit = 2).map { it.trim() } }?.lastOrNull { it[0] == key }?.getOrNull(1)

fun EditorConfig.isTabIndent(address: Path?): Boolean = setting(address, "indent_style") == "tab"

fun EditorConfig.indentSize(address: Path?): Int = setting(address, "indent_size")?.toIntOrNull() ?: 2
