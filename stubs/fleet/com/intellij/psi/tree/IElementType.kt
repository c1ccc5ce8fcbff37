// Plain stand-in for the host editor's token and element types.
package fleet.com.intellij.psi.tree

open class IElementType(val debugName: String, val language: Any) {
  override fun toString() = debugName
}
