// Plain stand-in for the host editor's colour-scheme keys.
package noria.model

class SchemeKey(val name: String, val number: Int)

open class EditorSchemeGenerator(private val languageName: String) {
  val keys = mutableListOf<SchemeKey>()

  fun createKey(name: String, number: Int) = SchemeKey("$languageName.$name", number).also { keys += it }
}
