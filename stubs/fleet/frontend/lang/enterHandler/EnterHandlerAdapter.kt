// Plain stand-in for the host editor's Enter handlers: doPreprocess runs before the line break goes in,
// doPostprocess after it, for the handlers whose doPreprocess said true.
package fleet.frontend.lang.enterHandler

import andel.editor.TransientEditor

abstract class EnterHandlerAdapter {
  open suspend fun TransientEditor.doPreprocess(): Boolean = false

  open suspend fun TransientEditor.doPostprocess() {}
}
