// Stand-in for the Bukkit API's Block: a block type id at a location.
package org.bukkit.block;

import org.bukkit.Location;

public class Block
{
	private final int typeId;
	private final Location location;

	public Block(int typeId, Location location)
	{
		this.typeId = typeId;
		this.location = location;
	}

	public int getTypeId()
	{
		return typeId;
	}

	public Location getLocation()
	{
		return location;
	}
}
