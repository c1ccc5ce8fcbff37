/*
 * Registers the entity's schema with the database. It names the entity's supertypes and links each
 * property to an attribute when one is already known. It then declares both attributes under fully
 * qualified names and returns a factory holding their ids. That factory is the schema class, which
 * builds the generated implementation, so registration must run before any entity instance is
 * created.
 */
package fleet.language.yaml

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

object YamlPastePostProcessorEntityGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(LegacyEntity::class)
    RTsuperclass(YamlPastePostProcessorEntity::class)
    // When an attribute is already found for the property, it is bound to this property as well; a
    // null lookup skips the step.
    RTfindAttribute(YamlPastePostProcessorEntity::isApplicable)?.let { attribute: Int -> RTaddPropertyToAttribute(attribute, YamlPastePostProcessorEntity::isApplicable) }
    RTfindAttribute(YamlPastePostProcessorEntity::processor)?.let { attribute: Int -> RTaddPropertyToAttribute(attribute, YamlPastePostProcessorEntity::processor) }
    RTdeclareAttribute(YamlPastePostProcessorEntity::isApplicable, qualifiedName = "fleet.language.yaml.YamlPastePostProcessorEntity/isApplicable", constructor = RTSchemaConstructor(indexingVisible = false, singular = false, required = false, indexed = false, distinct = false, distinctEAV = false, isMaterialized = true, isTransientInFilteredDbImpl = false))
    RTdeclareAttribute(YamlPastePostProcessorEntity::processor, qualifiedName = "fleet.language.yaml.YamlPastePostProcessorEntity/processor", constructor = RTSchemaConstructor(indexingVisible = false, singular = false, required = false, indexed = false, distinct = false, distinctEAV = false, isMaterialized = true, isTransientInFilteredDbImpl = false))
    // The lookups are repeated after the declarations, so each !! relies on the declarations above
    // having registered both attributes; the Int ids are widened to Long for the schema.
    return YamlPastePostProcessorEntityGeneratedSchema(isApplicableAttr = RTfindAttribute(YamlPastePostProcessorEntity::isApplicable)!!.toLong(), processorAttr = RTfindAttribute(YamlPastePostProcessorEntity::processor)!!.toLong())
  }
}
