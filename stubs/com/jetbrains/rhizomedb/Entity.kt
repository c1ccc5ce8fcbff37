// Plain stand-in for the host editor's entity database: entities kept in memory.
package com.jetbrains.rhizomedb

import kotlin.reflect.KClass

interface Entity

interface LegacyEntity : Entity

class ChangeScope

internal val entities = mutableListOf<Entity>()

fun <T : Entity> byEntityType(type: KClass<T>): List<T> = entities.filterIsInstance(type.java)
