/*
 * Describes YAML comment syntax to the editor's commenter framework. The only comment form is a
 * line comment started by "#" and lexed as the COMMENT token, while every block-comment and
 * documentation-comment setting is null.
 */
package fleet.language.yaml

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.lang.commenter.CodeDocumentationAwareCommenter
import fleet.org.jetbrains.yaml.YAMLTokenTypes

class YamlCommenter : CodeDocumentationAwareCommenter<IElementType> {
    override val lineCommentPrefix = "#"

    override val lineCommentTokenType: IElementType? = YAMLTokenTypes.COMMENT

    override val blockCommentPrefix: String? = null

    override val blockCommentSuffix: String? = null

    override val blockCommentTokenType: IElementType? = null

    override val commentedBlockCommentPrefix: String? = null

    override val commentedBlockCommentSuffix: String? = null

    override val documentationCommentPrefix: String? = null

    override val documentationCommentLinePrefix: String? = null

    override val documentationCommentSuffix: String? = null

    override val documentationCommentTokenType: IElementType? = null

    /**
     * No node is treated as documentation, matching the null documentation prefixes and token type
     * above.
     */
    override fun isDocumentationComment(element: SyntaxNode?): Boolean = false
}
