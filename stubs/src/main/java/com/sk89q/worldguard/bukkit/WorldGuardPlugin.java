// Replacement for WorldGuard's plug-in class: one RegionManager per world.
package com.sk89q.worldguard.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.managers.RegionManager;

public class WorldGuardPlugin extends JavaPlugin
{
	private final Map<World, RegionManager> managers = new HashMap<World, RegionManager>();

	public RegionManager getRegionManager(World world)
	{
		if(managers.containsKey(world) == false)
		{
			// Starts empty, unlike WorldGuard, which loads the world's saved regions.
			managers.put(world, new RegionManager(world.getName()));
		}
		return managers.get(world);
	}

	public LocalPlayer wrapPlayer(Player player)
	{
		return new LocalPlayer(player.getName());
	}
}
