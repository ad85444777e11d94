// Stand-in for the Bukkit API's Plugin: what the PluginManager knows a plug-in as.
package org.bukkit.plugin;

public interface Plugin
{
}
