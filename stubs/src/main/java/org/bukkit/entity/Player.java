// Stand-in for the Bukkit API's Player: one object per player, standing somewhere, told things on the console.
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender
{
	private final String name;
	private final Set<String> defaultPermissions;
	private Location location;
	private boolean op;

	/** defaultPermissions: the nodes that every player has. */
	public Player(String name, Location location, Set<String> defaultPermissions)
	{
		this.name = name;
		this.location = location;
		this.defaultPermissions = defaultPermissions;
	}

	public String getName()
	{
		return name;
	}

	public World getWorld()
	{
		return location.getWorld();
	}

	public Location getLocation()
	{
		return location;
	}

	public void teleport(Location location)
	{
		this.location = location;
	}

	public void setOp(boolean op)
	{
		this.op = op;
	}

	public boolean hasPermission(String node)
	{
		return op || defaultPermissions.contains(node);
	}

	@Override
	public void sendMessage(String message)
	{
		System.out.println("[" + name + "] " + message);
	}
}
