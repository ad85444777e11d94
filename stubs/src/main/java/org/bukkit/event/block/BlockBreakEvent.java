// Stand-in for the Bukkit API's BlockBreakEvent: a player breaks a block, unless a handler cancels it.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class BlockBreakEvent
{
	private final Player player;
	private final Block block;
	private boolean cancelled;

	public BlockBreakEvent(Player player, Block block)
	{
		this.player = player;
		this.block = block;
	}

	public Player getPlayer()
	{
		return player;
	}

	public Block getBlock()
	{
		return block;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	public void setCancelled(boolean cancelled)
	{
		this.cancelled = cancelled;
	}
}
