// Replacement for WorldGuard's ProtectedRegion: an id, a box with both corners inclusive, owners and members.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.domains.DefaultDomain;

/**
 * Tests every region as one inclusive box, whereas in WorldGuard contains is left to each shape,
 * such as polygon regions.
 */
public abstract class ProtectedRegion
{
	private final String id;
	private final BlockVector min, max;
	private DefaultDomain owners = new DefaultDomain();
	private DefaultDomain members = new DefaultDomain();

	protected ProtectedRegion(String id, BlockVector min, BlockVector max)
	{
		this.id = id;
		this.min = min;
		this.max = max;
	}

	public String getId()
	{
		return id;
	}

	public BlockVector getMinimumPoint()
	{
		return min;
	}

	public BlockVector getMaximumPoint()
	{
		return max;
	}

	public DefaultDomain getOwners()
	{
		return owners;
	}

	public void setOwners(DefaultDomain owners)
	{
		this.owners = owners;
	}

	public DefaultDomain getMembers()
	{
		return members;
	}

	public void setMembers(DefaultDomain members)
	{
		this.members = members;
	}

	public boolean contains(Vector pt)
	{
		return pt.getBlockX() >= min.getBlockX() && pt.getBlockX() <= max.getBlockX()
				&& pt.getBlockY() >= min.getBlockY() && pt.getBlockY() <= max.getBlockY()
				&& pt.getBlockZ() >= min.getBlockZ() && pt.getBlockZ() <= max.getBlockZ();
	}
}
