// Stand-in for the Bukkit API's PluginManager: enabled plug-ins by name, and the listeners that events go to.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager
{
	private final Map<String, JavaPlugin> plugins = new HashMap<String, JavaPlugin>();
	private final List<Listener> listeners = new ArrayList<Listener>();

	public void enablePlugin(JavaPlugin plugin)
	{
		plugins.put(plugin.getName(), plugin);
		plugin.onEnable();
	}

	public Plugin getPlugin(String name)
	{
		return plugins.get(name);
	}

	public void registerEvents(Listener listener, Plugin plugin)
	{
		listeners.add(listener);
	}

	/** Calls every @EventHandler method of the registered listeners whose one parameter takes this event. */
	public void callEvent(Object event) throws InvocationTargetException, IllegalAccessException
	{
		for(Listener listener: listeners)
		{
			for(Method method: listener.getClass().getMethods())
			{
				if(method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1
						&& method.getParameterTypes()[0].isInstance(event))
				{
					method.invoke(listener, event);
				}
			}
		}
	}
}
