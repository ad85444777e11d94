// Replacement for WorldGuard's ApplicableRegionSet: the regions that contain one block.
package com.sk89q.worldguard.protection;

import java.util.List;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public class ApplicableRegionSet
{
	private final List<ProtectedRegion> regions;

	public ApplicableRegionSet(List<ProtectedRegion> regions)
	{
		this.regions = regions;
	}

	public int size()
	{
		return regions.size();
	}

	/** True where every region here has the player as an owner or a member; so also where none applies. */
	public boolean canBuild(LocalPlayer player)
	{
		for(ProtectedRegion region: regions)
		{
			if(region.getOwners().contains(player) == false && region.getMembers().contains(player) == false)
			{
				return false;
			}
		}
		return true;
	}
}
