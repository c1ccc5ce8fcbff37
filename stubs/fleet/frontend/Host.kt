// Plain stand-in for the host editor: its feature flags.
package fleet.frontend

object FeatureFlags {
  var yamlEnableDeindentingEnterHandlers = false
}
