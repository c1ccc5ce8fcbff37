// Plain stand-in for the host editor: its feature flags, and a small host program that loads a language
// support, opens a file in a DbMutableEditor and runs one action on it.
package fleet.frontend

import andel.operation.Operation
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.impl.register
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.common.document.DocumentEntity
import fleet.frontend.editor.DbMutableEditor
import fleet.frontend.editor.editorconfig.editorConfig
import fleet.frontend.editor.editorconfig.fileAddress
import fleet.frontend.editor.editorconfig.indentSize
import fleet.frontend.editor.editorconfig.isTabIndent
import fleet.frontend.lang.LanguageSupport
import fleet.language.yaml.YamlLanguageSupport
import fleet.org.jetbrains.yaml.parseYaml
import java.nio.file.Path
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import kotlin.io.path.isReadable
import kotlin.io.path.readText
import kotlin.system.exitProcess

object FeatureFlags {
  var yamlEnableDeindentingEnterHandlers = false
}

private const val CARET = "<caret>"
private val actions = listOf("enter", "paste", "comment", "fold", "highlight", "scheme")

fun main(args: Array<String>) {
  val file = args.getOrNull(1)?.let { Path.of(it) }
  if (args.firstOrNull() !in actions || file == null || !file.isReadable()) {
    System.err.println("usage: ACTION FILE [--deindent], where ACTION is one of ${actions.joinToString()}; the paste comes from standard input")
    exitProcess(2)
  }
  FeatureFlags.yamlEnableDeindentingEnterHandlers = "--deindent" in args
  print(Host(YamlLanguageSupport).run(args[0], file) { System.`in`.readBytes().decodeToString() })
}

class Host(private val language: LanguageSupport) {
  init {
    language.schemaRegistrars.forEach(::register)
  }

  /** Runs the action on FILE, where `<caret>` marks the caret; returns what the action prints. */
  fun run(action: String, file: Path, pasted: () -> String = { "" }): String {
    val content = file.readText()
    val document = DocumentEntity(content.replace(CARET, ""), language.languageId, file)
    val editor = DbMutableEditor(document, ChangeScope(), content.indexOf(CARET).coerceAtLeast(0).toLong())
    val text = document.text
    val root by lazy { parseYaml(text.string) }
    when (action) {
      "enter" -> enter(editor)
      "paste" -> {
        val input = pasted()
        val afterPaste = with(language.pasteProcessor) { editor.beforePaste(listOf(input)) }
        document.edit(Operation.insertAt(editor.currentCaret.offset, input, text.charsCount()))
        with(afterPaste) { editor.afterPaste() }
      }
      "comment" -> {
        val prefix = language.commenter.lineCommentPrefix!!
        val line = text.lineAtCharOffset(editor.currentCaret.offset)
        val start = line.fromChar + line.toString().takeWhile { it == ' ' || it == '\t' }.length
        val afterPrefix = start + prefix.length
        document.edit(
          if (root.leafByOffset(start)?.type != language.commenter.lineCommentTokenType) Operation.insertAt(start, "$prefix ", text.charsCount())
          else text.deleteOperation(start, if (text.string.startsWith(" ", afterPrefix.toInt())) afterPrefix + 1 else afterPrefix)
        )
      }
      "fold" -> return root.walk()
        .flatMap { node -> language.foldableAspects[node.type]?.foldableRegions(node).orEmpty() }
        .filter { '\n' in text.charSequence(it.start, it.end) }
        .joinToString("") { "${it.start}-${it.end}\n" }
      "highlight" -> return root.walk()
        .flatMap { token ->
          language.highlightingRules.filter { it.tokenType == token.type }.flatMap { rule ->
            rule.pattern.findAll(token.text).map { Triple(token.startOffset + it.range.first, token.startOffset + it.range.last + 1, rule.type) }
          }
        }
        .sortedBy { it.first }
        .joinToString("") { (start, end, type) -> "$start-$end $type\n" }
      "scheme" -> return language.schemeGenerator.keys.joinToString("") { "${it.name} ${it.number}\n" }
    }
    val caret = editor.currentCaret.offset.toInt()
    return document.text.string.let { it.substring(0, caret) + CARET + it.substring(caret) }
  }

  /**
   * Inserts a line break with the caret line's indentation, one indent unit deeper after a colon, between
   * the handlers' doPreprocess and doPostprocess.
   */
  private fun enter(editor: DbMutableEditor) {
    val handlers = language.enterHandlers.filter { suspended { with(it) { editor.doPreprocess() } } }
    val text = editor.document.text
    val offset = editor.currentCaret.offset
    val line = text.lineAtCharOffset(offset)
    val root = parseYaml(text.string)
    val spec = language.indentParserSpecific
    var indent = ""
    while (true) {
      indent += root.leafByOffset(line.fromChar + indent.length)?.takeIf { spec.isSpace(it) && !spec.isNewLine(it) }?.text ?: break
    }
    val afterColon = generateSequence(root.leafByOffset(offset - 1)) { root.leafByOffset(it.startOffset - 1) }
      .takeWhile { it.startOffset >= line.fromChar }.firstOrNull { !spec.isSpace(it) }?.text == ":"
    val config = editor.document.editorConfig
    val address = editor.document.fileAddress
    val unit = if (config.isTabIndent(address)) "\t" else " ".repeat(config.indentSize(address))
    editor.document.edit(Operation.insertAt(offset, "\n" + indent + (if (afterColon) unit else ""), text.charsCount()))
    editor.commitEdits()
    handlers.forEach { suspended { with(it) { editor.doPostprocess() } } }
  }
}

private fun SyntaxNode.walk(): Sequence<SyntaxNode> = sequenceOf(this) + children().flatMap { it.walk() }

private fun <T> suspended(block: suspend () -> T): T {
  var result: Result<T>? = null
  block.startCoroutine(Continuation(EmptyCoroutineContext) { result = it })
  return result!!.getOrThrow()
}
