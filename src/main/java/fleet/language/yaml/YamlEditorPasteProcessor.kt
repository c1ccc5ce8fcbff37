/*
 * Repairs YAML sequence dashes after a paste. The processor records the primary caret offset
 * before the paste. After it, and only for a database-backed editor whose document has the given
 * language id, it first adjusts dashes through adjustSequenceItemsOnPaste. It then runs every
 * YamlPastePostProcessorEntity whose isApplicable accepts the pasted inputs, passing each the same
 * pre-paste offset.
 */
package fleet.language.yaml

import andel.editor.MutableEditor
import andel.editor.primaryCaret
import andel.intervals.toReversedList
import andel.operation.Operation
import andel.operation.composeAll

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.byEntityType

import fleet.api.workspace.document.LanguageId
import fleet.com.jetbrains.lang.syntax.descendantsByOffset
import fleet.common.document.DocumentEntity
import fleet.common.document.getLanguageId
import fleet.frontend.document.mutate
import fleet.frontend.editor.DbMutableEditor
import fleet.frontend.lang.syntaxAtOffset
import fleet.org.jetbrains.yaml.YAMLElementTypes

import noria.model.components.editor.EditorPasteProcessor

fun yamlPasteProcessor(languageId: LanguageId): EditorPasteProcessor =
  object : EditorPasteProcessor {
    override fun MutableEditor.beforePaste(inputs: List<String>): EditorPasteProcessor.AfterPaste {
      // Read before the paste because inserting text moves the caret, and the sequence lookup
      // needs where the paste began.
      val caretOffsetBeforePaste = primaryCaret.offset
      return EditorPasteProcessor.AfterPaste {
        if (this is DbMutableEditor) {
          dbEditor.document.let {
            if (it.getLanguageId() == languageId) {
              changeScope.adjustSequenceItemsOnPaste(it, inputs, caretOffsetBeforePaste)
              byEntityType(YamlPastePostProcessorEntity::class)
                .filter {
                  it.isApplicable(this, inputs)
                }
                .forEach {
                  it.processor.invoke(this, caretOffsetBeforePaste)
                }
            }
          }
        }
      }
    }
  }

private fun ChangeScope.adjustSequenceItemsOnPaste(
  documentEntity: DocumentEntity,
  inputs: List<String>,
  caretOffsetBeforePaste: Long,
) {
  // all inputs are split into lines; only the first line decides
  // whether the paste continues an existing sequence
  val inputLines = inputs.flatMap { it.split('\n') }

  if (inputLines.isEmpty() || inputLines[0].trimEnd().endsWith(":")) {
    // this will not be a list if the entire input thing ends with colon
    return
  }

  val container = syntaxAtOffset(documentEntity, caretOffsetBeforePaste) ?: return
  val ast = container.astAdjusted ?: return

  val pastedAt = ast.root().descendantsByOffset(caretOffsetBeforePaste)
  // The reversed list of nodes at the offset is searched, and the first SEQUENCE_ITEM or SEQUENCE
  // met is used; with none, nothing is edited.
  val seqItem = pastedAt.toReversedList()
    .firstOrNull {
      it.type == YAMLElementTypes.SEQUENCE_ITEM || it.type == YAMLElementTypes.SEQUENCE
    } ?: return

  if (!seqItem.text.contains(inputLines[0])) {
    // pasted in a fully new sequence
    return
  }

  val document = documentEntity.text
  val seqItemLine = document.lineAtCharOffset(seqItem.startOffset)
  val seqItemLineCs = seqItemLine.asCharSequence()
  if (!seqItemLineCs.contains("- ")) {
    return
  }

  // The indentation before the first "- " becomes the prefix for dashes added on later lines; for
  // "    - a" the prefix is four spaces and the dash sits at fromChar + 4.
  val wsBeforeSeqItem = seqItemLineCs.indexOf("- ")
  val wsPrefixSeqItemStr = seqItemLineCs.subSequence(0, wsBeforeSeqItem).toString()

  val seqItemLineNum = seqItemLine.lineNumber

  val allEdits = mutableListOf<Operation>()

  // Every operation is built against the length of the unedited text, and all are composed and
  // applied together.
  val textLength = document.charsCount()

  // When the first pasted line brings its own dash, the "- " already on the item's line is
  // deleted.
  if (inputLines[0].trimStart().startsWith("- ")) {
    allEdits.add(
      Operation.deleteAt(
        seqItemLine.fromChar + wsBeforeSeqItem,
        "- ",
        textLength
      )
    )

  }

  inputLines.drop(1).forEachIndexed { index, inputLine ->
    val seqItemIdx = seqItemLineNum + index + 1

    if (seqItemIdx >= document.linesCount()) {
      return@forEachIndexed
    }

    val nextLine = document.line(seqItemIdx)
    if (nextLine.toString().contains(inputLine) && inputLine.isNotBlank() && !nextLine.toString().trimStart().startsWith("-")) {
      allEdits.add(Operation.insertAt(
        nextLine.fromChar,
        wsPrefixSeqItemStr + "- ",
        textLength
      ),)
    }
  }

  documentEntity.mutate(this) {
    edit(composeAll(allEdits))
  }
}
