/*
 * Holds the attribute ids of the two entity properties and creates implementation instances that
 * read and write through them.
 */
package fleet.language.yaml

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class YamlPastePostProcessorEntityGeneratedSchema(val isApplicableAttr: Long, val processorAttr: Long) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity = YamlPastePostProcessorEntityGeneratedImpl(eid, initialized, this)
}
