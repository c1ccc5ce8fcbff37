// Plain stand-in for the host editor's paste processors.
package noria.model.components.editor

import andel.editor.MutableEditor

interface EditorPasteProcessor {
  fun MutableEditor.beforePaste(inputs: List<String>): AfterPaste

  fun interface AfterPaste {
    fun MutableEditor.afterPaste()
  }
}
