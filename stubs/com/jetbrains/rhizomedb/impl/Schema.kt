// Plain stand-in for the host editor's entity schemas: registrars, attributes and entity factories, in memory.
package com.jetbrains.rhizomedb.impl

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.entities
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

open class BaseEntity(val eid: Int, val type: KClass<*>, initialized: Boolean) : Entity {
  internal val values = HashMap<Long, Any?>()
}

interface EntityFactory {
  fun create(eid: Int, initialized: Boolean): Entity
}

interface SchemaRegistrar {
  fun SchemaBuilder.registerSchema(): EntityFactory
}

class SchemaBuilder {
  internal val types = mutableListOf<KClass<*>>()
}

class RTSchemaConstructor(
  indexingVisible: Boolean, singular: Boolean, required: Boolean, indexed: Boolean,
  distinct: Boolean, distinctEAV: Boolean, isMaterialized: Boolean, isTransientInFilteredDbImpl: Boolean,
)

private val attributes = HashMap<KProperty<*>, Int>()
private val factories = HashMap<KClass<*>, EntityFactory>()

fun SchemaBuilder.RTsuperclass(type: KClass<*>) {
  types += type
}

fun RTfindAttribute(property: KProperty<*>): Int? = attributes[property]

fun RTaddPropertyToAttribute(attribute: Int, property: KProperty<*>) {
  attributes[property] = attribute
}

fun RTdeclareAttribute(property: KProperty<*>, qualifiedName: String, constructor: RTSchemaConstructor) {
  attributes.getOrPut(property) { (attributes.values.maxOrNull() ?: 0) + 1 }
}

fun RTget(entity: BaseEntity, attribute: Long): Any? = entity.values[attribute]

fun RTset(entity: BaseEntity, attribute: Long, value: Any?) {
  entity.values[attribute] = value
}

/** Runs the registrar's registerSchema and keeps its factory for every type it recorded. */
fun register(registrar: SchemaRegistrar) {
  val builder = SchemaBuilder()
  val factory = with(registrar) { builder.registerSchema() }
  builder.types.forEach { factories[it] = factory }
}

@Suppress("UNCHECKED_CAST")
fun <T : Entity> ChangeScope.new(type: KClass<T>, init: T.() -> Unit): T =
  (factories.getValue(type).create(entities.size + 1, true) as T).apply(init).also { entities += it }
