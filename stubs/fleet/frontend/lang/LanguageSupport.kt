// Plain stand-in for the host editor's language services: what a language support hands the host.
package fleet.frontend.lang

import andel.text.TextRange
import boringFormatter.indenter.IndentParserSpecific
import com.jetbrains.rhizomedb.impl.SchemaRegistrar
import fleet.api.workspace.document.LanguageId
import fleet.ast.Ast
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.common.document.DocumentEntity
import fleet.frontend.lang.commenter.CodeDocumentationAwareCommenter
import fleet.frontend.lang.enterHandler.EnterHandlerAdapter
import fleet.org.jetbrains.yaml.parseYaml
import noria.model.EditorSchemeGenerator
import noria.model.components.editor.EditorPasteProcessor

interface FoldableNodeAspect {
  fun foldableRegions(node: SyntaxNode): List<TextRange>
}

class DocumentSyntax(val astAdjusted: Ast?)

/** The tree of the document's current text. */
fun syntaxAtOffset(document: DocumentEntity, offset: Long): DocumentSyntax? = DocumentSyntax(Ast(parseYaml(document.text.string)))

/** In tokens of tokenType, each match of pattern is highlighted as type. */
class HighlightingRule(val tokenType: IElementType, val pattern: Regex, val type: IElementType)

interface LanguageSupport {
  val languageId: LanguageId
  val commenter: CodeDocumentationAwareCommenter<IElementType>
  val enterHandlers: List<EnterHandlerAdapter>
  val pasteProcessor: EditorPasteProcessor
  val foldableAspects: Map<IElementType, FoldableNodeAspect>
  val indentParserSpecific: IndentParserSpecific
  val schemeGenerator: EditorSchemeGenerator
  val highlightingRules: List<HighlightingRule>
  val schemaRegistrars: List<SchemaRegistrar>
}
