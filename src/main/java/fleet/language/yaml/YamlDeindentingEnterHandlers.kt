/*
 * Enter handlers for YAML that, after a line break, move the caret back to the level of an
 * enclosing mapping or sequence, or remove an unfinished "-" item. Each handler's doPreprocess
 * inspects the text and syntax tree around the caret and returns true only when its case applies.
 * Its doPostprocess then rewrites the caret line and the line above it. Two handlers run only
 * while deindentingEnterHandlerEnabled is true and DeleteIncompleteSequenceItem only while it is
 * false, so in any one state only one of the sequence handlers can claim the Enter. Before the
 * enabled handlers read the tree, conditionTheYamlDocumentFragment empties whitespace-only lines
 * below the caret and commits the edits.
 */
package fleet.language.yaml

import andel.editor.AnchorId
import andel.editor.AnchorLifetime
import andel.editor.CaretPosition
import andel.editor.TransientEditor
import andel.operation.Sticky
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.byEntityType
import fleet.ast.getActualAstAtOffset
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.com.jetbrains.lang.syntax.siblings
import fleet.frontend.FeatureFlags
import fleet.frontend.editor.editorconfig.editorConfig
import fleet.frontend.editor.editorconfig.fileAddress
import fleet.frontend.editor.editorconfig.indentSize
import fleet.frontend.editor.editorconfig.isTabIndent
import fleet.frontend.lang.enterHandler.EnterHandlerAdapter
import fleet.org.jetbrains.yaml.YAMLElementTypes
import fleet.org.jetbrains.yaml.YAMLTokenTypes

/**
 * The collection of EnterHandlers that deindent the caret in the cases
 * when it should move to the parent mapping or parent sequence.
 */
object YamlDeindentingEnterHandlers {
    /**
     * When any entity of this type exists, the deindenting handlers are enabled
     * regardless of the feature flag.
     */
    interface ForceEnableDeindentHandlersEntity : LegacyEntity

    /**
     * Handles Enter on a blank indented line that directly follows a line ending in a closed
     * key-value pair inside a mapping, such as a fresh line under "key: value". Postprocess then
     * removes one indent level and joins the new line into the blank one.
     */
    object DeindentInsideMappingAfterClosedKeyValuePair : EnterHandlerAdapter() {
        override suspend fun TransientEditor.doPreprocess(): Boolean {
            if (!deindentingEnterHandlerEnabled()) return false

            // An offset of 0 stays 0, so a caret at the very start of the document inspects the
            // first character.
            val interestingOffset = (currentCaret.offset - 1).coerceAtLeast(0) // caret always points to the next char
            val currentLine = document.text.lineAtCharOffset(interestingOffset)

            val contentsBeforeCaret = document.text.charSequence(currentLine.fromChar,
                                                                 currentCaret.offset)
            // Claims nothing unless the rest of the line is blank and the part before the caret is
            // non-empty indentation; a caret at column zero has no indent to remove.
            if (
                !(lineAfterCaretIsEmpty(this) &&
                  contentsBeforeCaret.isNotEmpty() &&
                  containsOnlyIndentation(contentsBeforeCaret))
            ) return false

            // Runs before the tree is fetched, so the tree read below reflects the whitespace-only
            // lines that were cleared and committed.
            conditionTheYamlDocumentFragment(this)

            //check that the caret is on an indent right after a line ending with a key-value pair
            val astContainer = getActualAstAtOffset(interestingOffset) ?: return false
            val ast = astContainer.root()
            val finalLineLeaf = ast.leafByOffset(interestingOffset)
            val leftEol = finalLineLeaf?.siblings(false, true)?.firstCodeLikeSiblingOrNull(false)
            // The leaf just left of the caret must be the indent token, and the node found before
            // it must be the line break that ends the previous line.
            if (finalLineLeaf?.type != YAMLTokenTypes.INDENT || leftEol?.type != YAMLTokenTypes.EOL) {
                return false
            }

            // The node before that line break must be a key-value pair that already has something
            // after its colon and whose parent is a mapping; an open "key:" does not match.
            val syntaxNode = leftEol?.siblings(false, true)?.firstCodeLikeSiblingOrNull(false)
            if (syntaxNode == null || !isKVPairWithValue(syntaxNode)) return false

            if (syntaxNode.parent()?.type == YAMLElementTypes.MAPPING){
                return true
            }

            return false
        }

        override suspend fun TransientEditor.doPostprocess() {
            val currentLine = document.text.lineAtCharOffset(currentCaret.offset)
            val astContainer = getActualAstAtOffset(currentCaret.offset)
            // At this point the line above the caret is expected to be the blank indented line
            // matched in preprocess, so a caret on the first line breaks the precondition.
            require(currentLine.lineNumber > 0)
            requireNotNull(astContainer) { "AstContainer must not disappear in between the calls of EnterHandler" }
            val previousLine = document.text.line(currentLine.lineNumber - 1, false)
            val prevLineContents = previousLine.toString()

            val editorConfig = document.editorConfig
            // The indent symbol and the width of one level come from editorconfig; one tab is one level.
            val indentSymbol: Char = if (editorConfig.isTabIndent(document.fileAddress)) '\t' else ' '
            // With tabs one level is a single tab; with spaces it is indentSize spaces, for
            // example four spaces when indentSize is 4.
            val singleIndent: String = if (editorConfig.isTabIndent(document.fileAddress)) indentSymbol.toString() else indentSymbol.toString().repeat(editorConfig.indentSize(document.fileAddress))

            // The previous line must consist of indent symbols only
            val allIndent = prevLineContents.all { it == indentSymbol }

            // and contain at least one full indent level.
            if (allIndent && prevLineContents.length >= singleIndent.length) {
                // The anchor sticks to the left, so after the deletions below it lands where the
                // joined text ends.
                val caretAnchor: AnchorId = document.createAnchor(currentCaret.offset, AnchorLifetime.MUTATION, Sticky.LEFT)
                // Clears any indentation already on the new caret line, keeping its separator.
                document.edit(document.text.deleteOperation(currentLine.fromChar, currentLine.toCharExcludingSeparator))
                // Removes the last indent level of the previous line together with its line break,
                // joining the two lines; with a previous line of four spaces and indentSize 2, the
                // joined line keeps two spaces and the caret ends at column 2.
                document.edit(document.text.deleteOperation(previousLine.toCharExcludingSeparator - singleIndent.length, previousLine.toCharIncludingSeparator))
                // Move the caret to the anchored position
                multiCaret.moveCarets(listOf(currentCaret.move(CaretPosition(document.resolveAnchor(caretAnchor)!!))))
                // The anchor exists only for this one mutation and is released as soon as the
                // caret has moved.
                document.removeAnchor(caretAnchor)
            }
        }
    }

    /**
     * Used while the deindenting handlers are off: an Enter after a bare "-" item removes that
     * dash rather than leaving another empty item.
     */
    object DeleteIncompleteSequenceItem : EnterHandlerAdapter() {
        override suspend fun TransientEditor.doPreprocess(): Boolean {
            // Only active when the deindenting handlers are disabled.
            return if (!deindentingEnterHandlerEnabled()) {
                lineAfterCaretIsEmpty(this) && caretAtIncompleteSequenceItem(this)
            } else false
        }

        override suspend fun TransientEditor.doPostprocess() {
            val currentLine = document.text.lineAtCharOffset(currentCaret.offset)
            require(currentLine.lineNumber > 0)
            val previousLine = document.text.line(currentLine.lineNumber - 1)

            // Finds the first dash anywhere on the previous line; a dash at column zero or no dash
            // at all leaves the text unchanged.
            val prefixPosition = previousLine.toString().indexOf("-")
            if(prefixPosition > 0){
                val caretAnchor: AnchorId = document.createAnchor(currentCaret.offset, AnchorLifetime.MUTATION, Sticky.LEFT)
                document.edit(document.text.deleteOperation(currentLine.fromChar, currentLine.toCharExcludingSeparator))
                // Deletes from the dash through the line break, so "  - " followed by an emptied
                // caret line becomes "  " with the caret at column 2.
                document.edit(document.text.deleteOperation(previousLine.fromChar + prefixPosition, previousLine.toCharIncludingSeparator))
                // Move the caret to the anchored position
                multiCaret.moveCarets(listOf(currentCaret.move(CaretPosition(document.resolveAnchor(caretAnchor)!!))))
                document.removeAnchor(caretAnchor)
            }
        }
    }

    /**
     * Used while the deindenting handlers are on: an Enter after a bare "-" item turns that line
     * into an item of the enclosing sequence, or removes it along with one indent level when there
     * is no enclosing sequence item.
     */
    object DeindentIncompleteSequenceItem : EnterHandlerAdapter() {
        override suspend fun TransientEditor.doPreprocess(): Boolean {
            // Only active when the deindenting handlers are enabled.
            if (!deindentingEnterHandlerEnabled()) return false

            if (!lineAfterCaretIsEmpty(this)) return false

            conditionTheYamlDocumentFragment(this)

            // The blank rest of the line is already checked; this looks at the tree left of the
            // caret for a lone dash.
            return caretAtIncompleteSequenceItem(this)
        }

        override suspend fun TransientEditor.doPostprocess() {
            val currentLine = document.text.lineAtCharOffset(currentCaret.offset)
            val astContainer = getActualAstAtOffset(currentCaret.offset)
            require(currentLine.lineNumber > 0)
            requireNotNull(astContainer) { "AstContainer must not disappear in between the calls of EnterHandler" }
            val currentLineContents = currentLine.toString()

            val editorConfig = document.editorConfig
            val indentSymbol: Char = if (editorConfig.isTabIndent(document.fileAddress)) '\t' else ' '
            val singleIndent: String = if (editorConfig.isTabIndent(document.fileAddress)) indentSymbol.toString() else indentSymbol.toString().repeat(editorConfig.indentSize(document.fileAddress))

            // The current line must consist of indent symbols only
            val allIndent = currentLineContents.all { it == indentSymbol }

            // and contain at least one full indent level.
            if (allIndent && currentLineContents.length >= singleIndent.length) {
                val previousLine = document.text.line(currentLine.lineNumber - 1, true)
                // Looks up the enclosing item from the end of the previous line, whose content is
                // the incomplete dash item.
                val possiblyParentSequenceItem = parentSequenceItem(astContainer.root(), previousLine.toCharExcludingSeparator)
                if(possiblyParentSequenceItem != null) {
                    val lineOfParentItemStart = document.text.lineAtCharOffset(possiblyParentSequenceItem.startOffset)
                    // Takes the parent item's line from its start up to two characters past the
                    // item's first character; for an item starting at column 2 that is the two
                    // indent characters plus its first two characters.
                    val itemPrefixWithIndent =
                        lineOfParentItemStart.fragment(
                            lineOfParentItemStart.fromChar,
                            possiblyParentSequenceItem.startOffset + 2
                        ).toString()
                    document.edit(document.text.deleteOperation(currentLine.fromChar, currentLine.toChar))
                    // The incomplete line is replaced by that prefix, so the new item sits at the
                    // parent item's column.
                    document.edit(document.text.replaceOperation(previousLine.fromChar, previousLine.toChar, itemPrefixWithIndent))
                }
                else {
                    // Outside a parent sequence item: delete one indent level of this line and the previous line's content
                    document.edit(document.text.deleteOperation(currentLine.fromChar, currentLine.fromChar + singleIndent.length))
                    document.edit(document.text.deleteOperation(previousLine.fromChar, previousLine.fromChar + previousLine.lengthL))
                }
            }
        }

        /**
         * Walks up from the leaf at the given offset: its grandparent must be a sequence, and
         * three levels above that sequence must be a sequence item, which is returned; any other
         * shape yields null.
         */
        private fun parentSequenceItem(root: SyntaxNode, prevLineEndOffset: Long): SyntaxNode? {
            val prevLineEol = root.leafByOffset(prevLineEndOffset)
            val possiblyPrevSequenceItem = prevLineEol?.parent()?.parent()
            if(possiblyPrevSequenceItem?.type == YAMLElementTypes.SEQUENCE) {
                val possiblyParentSequenceItem = possiblyPrevSequenceItem.parent()?.parent()?.parent()
                if (possiblyParentSequenceItem?.type == YAMLElementTypes.SEQUENCE_ITEM) return possiblyParentSequenceItem
            }
            return null
        }

        /**
         * Performs the same walk as parentSequenceItem and reports only whether an item was found.
         */
        private fun isInsideNestedSequence(root: SyntaxNode, prevLineEndOffset: Long): Boolean {
            val prevLineEol = root.leafByOffset(prevLineEndOffset)
            val possiblyPrevSequenceItem = prevLineEol?.parent()?.parent()
            if(possiblyPrevSequenceItem?.type == YAMLElementTypes.SEQUENCE) {
                val possiblyParentSequenceItem = possiblyPrevSequenceItem.parent()?.parent()?.parent()
                if (possiblyParentSequenceItem?.type == YAMLElementTypes.SEQUENCE_ITEM) return true
            }
            return false
        }
    }

    /**
     * True when the first node found among the left siblings of the leaf just before the caret is
     * a sequence item, or its marker, holding only "-".
     */
    private fun caretAtIncompleteSequenceItem(editor: TransientEditor): Boolean {
        val interestingOffset = (editor.currentCaret.offset - 1).coerceAtLeast(0) // caret always points to the next char
        val astContainer = editor.getActualAstAtOffset(interestingOffset) ?: return false
        val ast = astContainer.root()
        val lastLineLeaf = ast.leafByOffset(interestingOffset)
        val leftNode = lastLineLeaf?.siblings(false)?.firstCodeLikeSiblingOrNull()
        return (leftNode?.isEmptySequenceItem() == true)
    }

    /**
     * True when dropWhitespaces leaves nothing of the text.
     */
    private fun containsOnlyIndentation(cs: CharSequence): Boolean =
        dropWhitespaces(cs).isEmpty()

    private fun lineAfterCaretIsEmpty(editor: TransientEditor): Boolean {
        val currentLine = editor.document.text.lineAtCharOffset(editor.currentCaret.offset)
        // Reads from the caret to the end of the caret line, excluding the separator.
        val currentLineContentsAfterCaret = editor.document.text.substring(editor.currentCaret.offset, currentLine.toCharExcludingSeparator)
        return containsOnlyIndentation(currentLineContentsAfterCaret)
    }

    /**
     * Closed means more than two non-space children with a last one other than a colon; for
     * example a key, a colon and a value give three children and true, while a key and a colon
     * alone give two and false.
     */
    private fun isKVPairWithValue(node: SyntaxNode): Boolean {
        if (node.type == YAMLElementTypes.KEY_VALUE_PAIR) {
            val nonWhitespaceChildren = node.children().filter { !YamlParserSpecific.isSpace(it) }
            //The key-value pair is closed if the last element is not a colon,
            //i.e. it already has a value, comment or another key-value pair
            nonWhitespaceChildren.toList().let { children ->
                return children.size > 2 && children.last().type != YAMLTokenTypes.COLON
            }
        }
        return false
    }

    //enabled by the feature flag or by the presence of a ForceEnableDeindentHandlersEntity
    private fun deindentingEnterHandlerEnabled() : Boolean =
        (FeatureFlags.yamlEnableDeindentingEnterHandlers ||
                byEntityType(ForceEnableDeindentHandlersEntity::class).isNotEmpty())

    /**
     * Clears whitespace-only lines after the caret line and commits the edits if anything changed.
     */
    private suspend fun conditionTheYamlDocumentFragment(editor: TransientEditor) {
        val currentCaretLine = editor.document.text.lineAtCharOffset(editor.currentCaret.offset).lineNumber
        val lastLineNumber = (editor.document.text.linesCount() - 1)

        var hasChanges = false
        // The last line of the run of blank lines right after the caret line.
        val stopAtLine =
            generateSequence(currentCaretLine + 1) { it + 1 }.takeWhile { it <= lastLineNumber }
                .takeWhile { lineNumber ->
                    val line = editor.document.text.line(lineNumber)
                    val fragment = editor.document.text.charSequence(line.fromChar, line.toCharExcludingSeparator)
                    // Stops at the first line holding anything besides spaces and tabs; with no
                    // blank line after the caret line, stopAtLine falls back to the caret line and
                    // the loop below does not run.
                    return@takeWhile fragment.isEmpty() || fragment.all { it == ' ' || it == '\t' }
                }.lastOrNull() ?: currentCaretLine
        for (lineNumber in stopAtLine downTo currentCaretLine + 1) {
            val line = editor.document.text.line(lineNumber)
            val fragment = editor.document.text.charSequence(line.fromChar, line.toCharExcludingSeparator)

            val nonEmptyAndBlank = fragment.isNotEmpty() && fragment.all { it == ' ' || it == '\t' }
            if (nonEmptyAndBlank) {
                hasChanges = true
                editor.document.edit(editor.document.text.deleteOperation(line.fromChar, line.toCharExcludingSeparator))
            }
        }

        if (hasChanges) {
            // Commits only when a line was cleared, so an untouched document is not committed.
            editor.commitEdits()
        }
    }

    /**
     * Matches either the item node itself or its marker token, in both cases requiring the item's
     * text without whitespace to be exactly "-".
     */
    private fun SyntaxNode.isEmptySequenceItem(): Boolean {
        if (this.type == YAMLElementTypes.SEQUENCE_ITEM && dropWhitespaces(text) == "-") {
            return true
        }
        if (this.type == YAMLTokenTypes.SEQUENCE_MARKER && this.parent()?.type == YAMLElementTypes.SEQUENCE_ITEM && dropWhitespaces(this.parent()?.text ?: return false) == "-") {
            return true
        }
        return false
    }
}
