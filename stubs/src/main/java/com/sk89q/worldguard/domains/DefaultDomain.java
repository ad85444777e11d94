// Replacement for WorldGuard's DefaultDomain: a set of player names, case-insensitive.
package com.sk89q.worldguard.domains;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import com.sk89q.worldguard.LocalPlayer;

public class DefaultDomain
{
	// Synchronized, as the plug-in saves on another thread while commands change members.
	private final Set<String> players = Collections.synchronizedSortedSet(new TreeSet<String>(String.CASE_INSENSITIVE_ORDER));

	public void addPlayer(String name)
	{
		players.add(name);
	}

	public void addPlayer(LocalPlayer player)
	{
		addPlayer(player.getName());
	}

	public void removePlayer(String name)
	{
		players.remove(name);
	}

	public boolean contains(LocalPlayer player)
	{
		return players.contains(player.getName());
	}

	public Set<String> getPlayers()
	{
		return players;
	}
}
