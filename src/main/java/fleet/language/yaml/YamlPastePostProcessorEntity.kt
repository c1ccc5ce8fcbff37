/*
 * A stored entity that pairs an applicability check on an editor and keys with a processor taking
 * a parsed offset.
 */
package fleet.language.yaml

import andel.editor.MutableEditor

import com.jetbrains.rhizomedb.LegacyEntity

interface YamlPastePostProcessorEntity : LegacyEntity {
  var isApplicable: (editor: MutableEditor, keys: List<String>) -> Boolean

  var processor: (editor: MutableEditor, parsedOffset: Long) -> Unit
}
