/*
 * Drives the YAML support end to end through a Host built on YamlLanguageSupport. Each test writes
 * test.yaml with a <caret> marker into a temporary folder, runs one action and compares the
 * result. The result is either the edited text with the marker at the new caret, or one line per
 * fold region, highlight or scheme key.
 */
package fleet.language.yaml

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.impl.new
import fleet.frontend.FeatureFlags
import fleet.frontend.Host
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.writeText

/** Each job through the host example, as a user runs it. */
class YamlLanguageSupportTest {
  @TempDir
  lateinit var dir: Path
  private val host = Host(YamlLanguageSupport)

  private fun run(action: String, document: String, deindent: Boolean = false, pasted: String = ""): String {
    // Set on every call, because the flag is global and would otherwise carry over between tests.
    FeatureFlags.yamlEnableDeindentingEnterHandlers = deindent
    val file = dir.resolve("test.yaml").apply { writeText(document) }
    return host.run(action, file) { pasted }
  }

  @Test
  fun `enter after a key whose value is a sequence starts an item`() =
    assertEquals("key:\n  - <caret>\n  - a", run("enter", "key:<caret>\n  - a"))

  @Test
  fun `enter on a blank line after a closed pair deindents`() {
    // No line is added here: the blank line's indent is removed and the caret goes to column 0.
    assertEquals("a:\n  b: c\n<caret>", run("enter", "a:\n  b: c\n  <caret>", deindent = true))
    // Later lines stay as they were, including the indented blank line before e: 2.
    assertEquals("a:\n  b: c\n<caret>\nd: 1\n  \ne: 2", run("enter", "a:\n  b: c\n  <caret>\nd: 1\n  \ne: 2", deindent = true))
  }

  @Test
  fun `enter on an empty item deletes it`() =
    assertEquals("list:\n  - a\n  <caret>", run("enter", "list:\n  - a\n  - <caret>"))

  @Test
  fun `enter on an empty nested item moves it to the parent item's level`() =
    assertEquals("- key:\n    - b\n- <caret>", run("enter", "- key:\n    - b\n    - <caret>", deindent = true))

  @Test
  fun `enter indents by the editorconfig indent size`() {
    // Written beside test.yaml, so both the deindent and the indent after a colon use 4 spaces.
    dir.resolve(".editorconfig").writeText("indent_size = 4\n")
    assertEquals("a:\n    b: c\n<caret>", run("enter", "a:\n    b: c\n    <caret>", deindent = true))
    assertEquals("a:\n    <caret>", run("enter", "a:<caret>"))
  }

  @Test
  fun `paste into a sequence item makes each line an item`() =
    assertEquals("items:\n  - a\n  - b\n  - c<caret>", run("paste", "items:\n  - <caret>", pasted = "a\nb\nc"))

  @Test
  fun `a registered post-processor runs after the pastes it applies to`() {
    val offsets = mutableListOf<Long>()
    ChangeScope().new(YamlPastePostProcessorEntity::class) {
      isApplicable = { _, keys -> keys == listOf("probe") }
      processor = { _, offset -> offsets += offset }
    }
    run("paste", "a: <caret>", pasted = "probe")
    run("paste", "a: <caret>", pasted = "other")
    // Only the probe paste matches, and 3 is the offset right after "a: ", where that paste began.
    assertEquals(listOf(3L), offsets)
  }

  @Test
  fun `comment toggles a line comment`() {
    assertEquals("# a: 1<caret>\nb: 2", run("comment", "a: 1<caret>\nb: 2"))
    assertEquals("a: 1<caret>\nb: 2", run("comment", "# a: 1<caret>\nb: 2"))
  }

  /**
   * The first document spans 3-14, from after its marker to the next marker, and a: gives 6-13,
   * from after its colon. The pair d: 1 spans no line break, so it is dropped.
   */
  @Test
  fun `fold gives documents and key-value blocks`() =
    assertEquals("3-14\n6-13\n17-23\n", run("fold", "---\na:\n  b: c\n---\nd: 1\n"))

  /**
   * trueish gives nothing, and each two-character escape in the quoted value, at 37, 40 and 43, is
   * its own range.
   */
  @Test
  fun `highlight finds numbers, booleans and string escapes`() = assertEquals(
    "3-5 NUMBER\n9-12 NUMBER\n16-20 BOOLEAN\n37-39 STRING_ESCAPE\n40-42 STRING_ESCAPE\n43-45 STRING_ESCAPE\n",
    run("highlight", "n: 12\nf: 3.5\nb: true\nx: trueish\ns: \"a\\tb\\\\c\\0\""),
  )

  @Test
  fun `scheme lists the keys under the language name`() = assertEquals(
    listOf("identifier.anchor", "identifier.alias", "punctuation.operator.merge", "schema", "key", "value")
      .joinToString("") { "yaml.$it 20\n" },
    run("scheme", ""),
  )

  /**
   * In order: a key over a mapping gets no item, the blank line stays without the flag, b: has no
   * value so it is not closed, and a top-level empty item is kept.
   */
  @Test
  fun `handlers leave lines they do not apply to`() {
    assertEquals("key:\n  <caret>\n  v: 1", run("enter", "key:<caret>\n  v: 1"))
    assertEquals("a:\n  b: c\n  \n  <caret>", run("enter", "a:\n  b: c\n  <caret>"))
    assertEquals("a:\n  b:\n  \n  <caret>", run("enter", "a:\n  b:\n  <caret>", deindent = true))
    assertEquals("- a\n- \n<caret>", run("enter", "- a\n- <caret>"))
  }

  @Test
  fun `with the flag on an empty item outside a nested list is deindented instead of deleted`() =
    assertEquals("list:\n  - a\n\n<caret>", run("enter", "list:\n  - a\n  - <caret>", deindent = true))

  @Test
  fun `a paste whose first line ends with a colon is left as pasted`() =
    assertEquals("items:\n  - k:\nv<caret>", run("paste", "items:\n  - <caret>", pasted = "k:\nv"))

  @Test
  fun `a boolean is the whole value`() = assertEquals("", run("highlight", "a: isfalse\nb: falsehood"))
}
