/*
 * Backs both function-valued properties of the entity with database attributes. Each getter reads
 * the attribute id kept in the schema through RTget and casts the result back to the function
 * type. Each setter writes the value through RTset.
 */
package fleet.language.yaml

import andel.editor.MutableEditor

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

internal class YamlPastePostProcessorEntityGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: YamlPastePostProcessorEntityGeneratedSchema) : BaseEntity(eid, YamlPastePostProcessorEntity::class, initialized), YamlPastePostProcessorEntity {
  override var isApplicable: (MutableEditor, List<String>) -> Boolean
    get() = RTget(this, entitySchema.isApplicableAttr) as (MutableEditor, List<String>) -> Boolean
    set(value) = RTset(this, entitySchema.isApplicableAttr, value)

  override var processor: (MutableEditor, Long) -> Unit
    get() = RTget(this, entitySchema.processorAttr) as (MutableEditor, Long) -> Unit
    set(value) = RTset(this, entitySchema.processorAttr, value)
}
