// Replacement for WorldGuard's RegionManager: the regions of one world, kept in the order added, saved as YAML.
package com.sk89q.worldguard.protection.managers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.yaml.snakeyaml.Yaml;

import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public class RegionManager
{
	private final String worldName;
	private final Map<String, ProtectedRegion> regions = new LinkedHashMap<String, ProtectedRegion>();

	public RegionManager(String worldName)
	{
		this.worldName = worldName;
	}

	public synchronized void addRegion(ProtectedRegion region)
	{
		regions.put(region.getId(), region);
	}

	public synchronized ProtectedRegion getRegion(String id)
	{
		return regions.get(id);
	}

	public synchronized boolean hasRegion(String id)
	{
		return regions.containsKey(id);
	}

	public synchronized void removeRegion(String id)
	{
		regions.remove(id);
	}

	public List<String> getApplicableRegionsIDs(Vector pt)
	{
		List<String> ids = new ArrayList<String>();
		for(ProtectedRegion region: applicable(pt))
		{
			ids.add(region.getId());
		}
		return ids;
	}

	public ApplicableRegionSet getApplicableRegions(Vector pt)
	{
		return new ApplicableRegionSet(applicable(pt));
	}

	public ApplicableRegionSet getApplicableRegions(Location location)
	{
		return getApplicableRegions(new Vector(location.getBlockX(), location.getBlockY(), location.getBlockZ()));
	}

	private synchronized List<ProtectedRegion> applicable(Vector pt)
	{
		List<ProtectedRegion> found = new ArrayList<ProtectedRegion>();
		for(ProtectedRegion region: regions.values())
		{
			if(region.contains(pt))
			{
				found.add(region);
			}
		}
		return found;
	}

	/** Writes every region of this world to plugins/WorldGuard/worlds/<world>/regions.yml. */
	public synchronized void save() throws IOException
	{
		Map<String, Object> all = new LinkedHashMap<String, Object>();
		for(ProtectedRegion region: regions.values())
		{
			Map<String, Object> entry = new LinkedHashMap<String, Object>();
			entry.put("min", corner(region.getMinimumPoint()));
			entry.put("max", corner(region.getMaximumPoint()));
			// Owners and members are written as bare name lists, with no type, priority or flags.
			// WorldGuard's YAML nests the player names under each domain and stores those fields
			// too.
			entry.put("owners", new ArrayList<String>(region.getOwners().getPlayers()));
			entry.put("members", new ArrayList<String>(region.getMembers().getPlayers()));
			all.put(region.getId(), entry);
		}
		File file = new File("plugins/WorldGuard/worlds/" + worldName + "/regions.yml");
		file.getParentFile().mkdirs();
		Writer out = new FileWriter(file);
		try
		{
			new Yaml().dump(Collections.singletonMap("regions", all), out);
		}
		finally
		{
			out.close();
		}
	}

	private static List<Integer> corner(Vector pt)
	{
		return Arrays.asList(pt.getBlockX(), pt.getBlockY(), pt.getBlockZ());
	}
}
