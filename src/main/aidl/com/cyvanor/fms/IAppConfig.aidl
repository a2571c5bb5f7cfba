// The MDM launcher's config service, as AppConfigManager binds and calls it.
package com.cyvanor.fms;

interface IAppConfig {
    /** The config JSON for the given package, or null when it has none. */
    String getConfigForPackage(String packageName);
    /** The older call: the config JSON of the device. */
    String getConfig();
}
