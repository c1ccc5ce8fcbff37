// Plain stand-in for the host editor's language ids.
package fleet.api.workspace.document

data class LanguageId(val name: String)
