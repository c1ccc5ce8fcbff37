// Plain stand-in for the host editor's commenter interface.
package fleet.frontend.lang.commenter

import fleet.com.jetbrains.lang.syntax.SyntaxNode

interface CodeDocumentationAwareCommenter<T> {
  val lineCommentPrefix: String?
  val lineCommentTokenType: T?
  val blockCommentPrefix: String?
  val blockCommentSuffix: String?
  val blockCommentTokenType: T?
  val commentedBlockCommentPrefix: String?
  val commentedBlockCommentSuffix: String?
  val documentationCommentPrefix: String?
  val documentationCommentLinePrefix: String?
  val documentationCommentSuffix: String?
  val documentationCommentTokenType: T?

  fun isDocumentationComment(element: SyntaxNode?): Boolean
}
