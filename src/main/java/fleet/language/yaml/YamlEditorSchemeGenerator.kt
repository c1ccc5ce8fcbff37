/*
 * Declares the YAML editor scheme keys for anchors, aliases, the merge operator, schema, keys and
 * values, each created with 20.
 */
package fleet.language.yaml

import noria.model.EditorSchemeGenerator

class YamlEditorSchemeGenerator : EditorSchemeGenerator(yamlLanguageId.name) {
  val Anchor = createKey("identifier.anchor", 20)
  val Alias = createKey("identifier.alias", 20)
  val Merge = createKey("punctuation.operator.merge", 20)
  val Schema = createKey("schema", 20)

  val Key = createKey("key", 20)
  val Value = createKey("value", 20)
}
