/*
 * Turns gold, iron or diamond blocks placed by players in claim mode into cubic WorldGuard
 * regions, and lets players inspect, share, unshare and break those claims. Each claim's region ID
 * packs owner, type and the claim block's coordinates, joined by spaceSymbol. Every command and
 * event handler parses this ID back by splitting, so the format is the link between them. Command
 * handlers and block events change the region manager and then call saveRegions. The membership
 * walk spreads a change across every touching claim of the same owner. Claim mode is kept per
 * player in memory and is toggled only by command.
 */
package me.IxsaLio.OwningAreas;

import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class OwningAreas extends JavaPlugin implements Listener
{
	/**
	 * Players who may turn a placed claim block into a region; onBlockPlaceEvent ignores everyone
	 * else. Held in memory only, so the list starts empty each time the plugin is enabled.
	 */
	private ArrayList<Player> claimModePlayers = new ArrayList<Player>();
	
	/**
	 * Used both to build region IDs and as the regex given to split; the character has no special
	 * regex meaning. Saved regions keep IDs built with it, so another symbol would make them
	 * unreadable to every parser here.
	 */
	private final String spaceSymbol = "@"; //SHOULD NOT BE CHANGED!
	
	
	
	@Override
	public void onEnable()
	{
		// Without this registration the three @EventHandler methods below would never receive
		// events.
		getServer().getPluginManager().registerEvents(this, this);
		getLogger().info("has been enabled");
	}
	
	@Override
	public void onDisable()
	{
		getLogger().info("has been disabled");
	}
	
	@Override
	public boolean onCommand(CommandSender s, Command c, String cmdLabel, String[] args)
	{
		// Console and other non-player senders, and unknown command names, fall through to false,
		// which makes Bukkit print the command's usage text.
		if(s instanceof Player)
		{
			Player player = (Player) s;
			WorldGuardPlugin wgp = getWorldGuard();
			
			if(c.getName().equalsIgnoreCase("areainfo") || c.getName().equalsIgnoreCase("ai"))
			{
				List<String> regs = getWorldGuard().getRegionManager(player.getWorld()).getApplicableRegionsIDs
						(new Vector(player.getLocation().getBlockX(), player.getLocation().getBlockY(), player.getLocation().getBlockZ()));
				
				// Only the first region at the player's block is looked at: none means wild, an ID
				// that does not split into exactly five parts is foreign, and otherwise its first
				// part is the owner name.
				if(regs.size() == 0)
				{
					player.sendMessage(ChatColor.GREEN + "You are in the wild!");
					return true;
				}
				else if(regs.get(0).split(spaceSymbol).length != 5)
				{
					player.sendMessage(ChatColor.RED + "You are in an area that is not defined by this plugin, ask an administrator about it!");
					return true;
				}
				player.sendMessage(ChatColor.GREEN + "You are in " + regs.get(0).split(spaceSymbol)[0] + " plot!");
				return true;
			}
			else if(c.getName().equalsIgnoreCase("areaclaimmode") || c.getName().equalsIgnoreCase("acm"))
			{
				if(player.hasPermission("OwningAreas.Claim") == false)
				{
					player.sendMessage("You do not have the permissions to do that!");
					return true;
				}
				
				// With an argument, claim and normal set the mode outright and stay idempotent;
				// the contains check on claim keeps a player from being listed twice.
				if(args.length >= 1)
				{
					if(args[0].equalsIgnoreCase("claim"))
					{
						if(claimModePlayers.contains(player) == false)
						{
							claimModePlayers.add(player);
						}
						player.sendMessage(ChatColor.AQUA + "You are now in Claim Mode");
					}
					else if(args[0].equalsIgnoreCase("normal"))
					{
						if(claimModePlayers.contains(player) == true)
						{
							claimModePlayers.remove(player);
						}
						player.sendMessage(ChatColor.AQUA + "You have quitted Claim Mode");
					}
					else
					{
						player.sendMessage(ChatColor.RED + "/AreaClaimMode {Claim/Normal}");
					}
				}
				else
				{
					// With no argument the command toggles, so running it twice returns the player
					// to the mode they started in.
					if(claimModePlayers.contains(player) == true)
					{
						claimModePlayers.remove(player);
						player.sendMessage(ChatColor.AQUA + "You have quitted Claim Mode");
					}
					else
					{
						claimModePlayers.add(player);
						player.sendMessage(ChatColor.AQUA + "You are now in Claim Mode");
					}
				}
				return true;
			}
			else if(c.getName().equalsIgnoreCase("areashare") || c.getName().equalsIgnoreCase("as"))
			{
				if(args.length == 0)
				{
					player.sendMessage(ChatColor.RED + "/AreaShare <player1> <player2>...");
					return true;
				}
				
				// Names are taken exactly as typed; nothing checks that such a player exists.
				ArrayList<String> newMembers = new ArrayList<String>();
				for(String member: args)
				{
					newMembers.add(member);
					//TODO: Check if it is an actual player
				}
				
				// Returning here keeps the get(0) just below from running on an empty list.
				if(wgp.getRegionManager(player.getWorld()).getApplicableRegions(player.getLocation()).size() == 0)
				{
					player.sendMessage(ChatColor.RED + "You are not standing in an area!");
					return true;
				}
				
				// Like areainfo, only the first region at the player's block decides which claim
				// is changed.
				String reg = wgp.getRegionManager(player.getWorld()).getApplicableRegionsIDs
						(new Vector(player.getLocation().getBlockX(), player.getLocation().getBlockY(), player.getLocation().getBlockZ())).get(0);
				String[] regInfo = reg.split(spaceSymbol);
		
				String user = "";
				String type = "";
				int x = 0;
				int y = 0;
				int z = 0;
				// A foreign ID with fewer than five parts throws an index error, and non-numeric
				// coordinates throw NumberFormatException; both end up in the catch. Type and
				// coordinates are parsed only as a format check.
				try
				{
					user = regInfo[0];
					type = regInfo[1];
					x = Integer.parseInt(regInfo[2]);
					y = Integer.parseInt(regInfo[3]);
					z = Integer.parseInt(regInfo[4]);
				}
				catch(Exception e)
				{
					player.sendMessage(ChatColor.RED + "This area is not avilable for /AreaShare, are you sure this was made with OwningAreas Plugin?");
					return true;
				}
				
				// Case-insensitive, matching how isSameAreaOwner compares owners during the walk.
				if(player.getName().equalsIgnoreCase(user) == false)
				{
					player.sendMessage(ChatColor.RED + "This is not your plot!");
					return true;
				}
				
				// A null handled list starts a fresh walk from this claim; the save then runs on
				// another thread.
				addMembers(newMembers, wgp.getRegionManager(player.getWorld()).getRegion(reg), null, player.getWorld());
				saveRegions(player);
				return true;
			}
			else if(c.getName().equalsIgnoreCase("arearemoveshare") || c.getName().equalsIgnoreCase("ars"))
			{
				if(args.length == 0)
				{
					player.sendMessage(ChatColor.RED + "/AreaRemoveShare <player1> <player2>...");
					return true;
				}
				
				ArrayList<String> removedMembers = new ArrayList<String>();
				for(String member: args)
				{
					removedMembers.add(member);
					//TODO: Check if it is an actual player
				}
				
				if(wgp.getRegionManager(player.getWorld()).getApplicableRegions(player.getLocation()).size() == 0)
				{
					player.sendMessage(ChatColor.RED + "You are not standing in an area!");
					return true;
				}
				
				String reg = wgp.getRegionManager(player.getWorld()).getApplicableRegionsIDs
						(new Vector(player.getLocation().getBlockX(), player.getLocation().getBlockY(), player.getLocation().getBlockZ())).get(0);
				String[] regInfo = reg.split(spaceSymbol);
		
				String user = "";
				String type = "";
				int x = 0;
				int y = 0;
				int z = 0;
				try
				{
					user = regInfo[0];
					type = regInfo[1];
					x = Integer.parseInt(regInfo[2]);
					y = Integer.parseInt(regInfo[3]);
					z = Integer.parseInt(regInfo[4]);
				}
				catch(Exception e)
				{
					player.sendMessage(ChatColor.RED + "This area is not avilable for /AreaRemoveShare, are you sure this was made with OwningAreas Plugin?");
					return true;
				}
				
				if(player.getName().equalsIgnoreCase(user) == false)
				{
					player.sendMessage(ChatColor.RED + "This is not your plot!");
					return true;
				}
				
				// Same flow as sharing, except the walk removes the names; names that were never
				// members are passed to the domain anyway.
				removeMembers(removedMembers, wgp.getRegionManager(player.getWorld()).getRegion(reg), null, player.getWorld());
				saveRegions(player);
				return true;
			}
		}
		
		return false;
	}
	
	
	//Recursively shares the area to the members
	private ArrayList<String> addMembers(ArrayList<String> newMembers, ProtectedRegion reg, ArrayList<String> handledRegs, World world)
	{		
		// The search box is the region grown by one block on each side, so neighbours that touch
		// it are found. Y is clamped to 0..255: a region with min Y 0 scans from max(-1, 0) = 0.
		Vector min = new Vector(reg.getMinimumPoint().getBlockX() - 1, max(reg.getMinimumPoint().getBlockY() - 1, 0), reg.getMinimumPoint().getBlockZ() - 1);
		Vector max = new Vector(reg.getMaximumPoint().getBlockX() + 1, min(reg.getMaximumPoint().getBlockY() + 1, 255), reg.getMaximumPoint().getBlockZ() + 1);
		
		// Only the first call passes null; recursive calls share one list, so a claim already
		// processed is skipped and the walk ends.
		if(handledRegs == null)
		{
			handledRegs = new ArrayList<String>();
		}
		
		ArrayList<String> toHandle = new ArrayList<String>();
		
		
		DefaultDomain dd;
		
		// An existing domain is reused so current members are kept and the new names are added to
		// them.
		if(reg.getMembers() != null)
			dd = reg.getMembers();
		else
			dd = new DefaultDomain();
		
		for(String player: newMembers)
		{
			dd.addPlayer(player);
		}
		reg.setMembers(dd);	
		// Marked handled before the scan, so the scan does not queue this region itself.
		handledRegs.add(reg.getId());
		
		
		// Queries the region manager once per block of the grown box, so the cost grows with the
		// claim's volume.
		for(int x = min.getBlockX(); x <= max.getBlockX(); x++)
		{
			for(int y = min.getBlockY(); y <= max.getBlockY(); y++)
			{
				for(int z = min.getBlockZ(); z <= max.getBlockZ(); z++)
				{
					for(String regID: getWorldGuard().getRegionManager(world).getApplicableRegionsIDs(new Vector(x, y, z)))
					{
						if(handledRegs.contains(regID) == false)
							if(toHandle.contains(regID) == false)
								if(isSameAreaOwner(reg.getId(), regID) == true)
									toHandle.add(regID);
					}
				}
			}
		}
		
		// Recursion goes depth-first into each queued neighbour and passes the shared list back
		// up.
		for(String unhandledReg: toHandle)
		{
			handledRegs = addMembers(newMembers, getWorldGuard().getRegionManager(world).getRegion(unhandledReg), handledRegs, world);
		}
		
		return handledRegs;
	}
	/**
	 * Mirror of addMembers that removes names. A region with no member domain is only marked
	 * handled, so the walk does not spread through it.
	 */
	private ArrayList<String> removeMembers(ArrayList<String> removedMembers, ProtectedRegion reg, ArrayList<String> handledRegs, World world)
	{		
		Vector min = new Vector(reg.getMinimumPoint().getBlockX() - 1, max(reg.getMinimumPoint().getBlockY() - 1, 0), reg.getMinimumPoint().getBlockZ() - 1);
		Vector max = new Vector(reg.getMaximumPoint().getBlockX() + 1, min(reg.getMaximumPoint().getBlockY() + 1, 255), reg.getMaximumPoint().getBlockZ() + 1);
		
		if(handledRegs == null)
		{
			handledRegs = new ArrayList<String>();
		}
		
		ArrayList<String> toHandle = new ArrayList<String>();
		
		
		if(reg.getMembers() != null)
		{
			DefaultDomain dd = reg.getMembers();
			for(String player: removedMembers)
			{
				dd.removePlayer(player);
			}
			reg.setMembers(dd);	
			handledRegs.add(reg.getId());
			
			
			for(int x = min.getBlockX(); x <= max.getBlockX(); x++)
			{
				for(int y = min.getBlockY(); y <= max.getBlockY(); y++)
				{
					for(int z = min.getBlockZ(); z <= max.getBlockZ(); z++)
					{
						for(String regID: getWorldGuard().getRegionManager(world).getApplicableRegionsIDs(new Vector(x, y, z)))
						{
							if(handledRegs.contains(regID) == false)
								if(toHandle.contains(regID) == false)
									if(isSameAreaOwner(reg.getId(), regID) == true)
										toHandle.add(regID);
						}
					}
				}
			}
			
			for(String unhandledReg: toHandle)
			{
				handledRegs = removeMembers(removedMembers, getWorldGuard().getRegionManager(world).getRegion(unhandledReg), handledRegs, world);
			}
			return handledRegs;
		}
		else
		{
			handledRegs.add(reg.getId());
			return handledRegs;
		}
	}
	
	@EventHandler
	public void onBlockPlaceEvent(BlockPlaceEvent event)
	{
		// Needs both the permission and claim mode; any other placement is ignored.
		if(event.getPlayer().hasPermission("OwningAreas.Claim") == false)
			return;
		
		if(claimModePlayers.contains(event.getPlayer()) == false)
			return;
		
		WorldGuardPlugin wgp = getWorldGuard();
		
		int sx = 0, sy = 0, sz = 0, size = 0;
		String type = "";

		// Example for the type ID mapped to Gold at (100, 64, 200): sx=90, sz=190, sy=63, size=20,
		// giving a cube from (90,63,190) to (110,83,210) and the ID Name@Gold@100@64@200, since
		// sx+size/2 and sy+1 give back the block's own coordinates.
		switch(event.getBlock().getTypeId())
		{
			case 41:
				sx = event.getBlock().getLocation().getBlockX() - 10;
				sz = event.getBlock().getLocation().getBlockZ() - 10;
				sy = event.getBlock().getLocation().getBlockY() - 1;
				
				type = "Gold";
				size = 20;
			break;
			case 42:
				sx = event.getBlock().getLocation().getBlockX() - 5;
				sz = event.getBlock().getLocation().getBlockZ() - 5;
				sy = event.getBlock().getLocation().getBlockY() - 1;
				
				type = "Iron";
				size = 10;
			break;
			case 57:
				sx = event.getBlock().getLocation().getBlockX() - 20;
				sz = event.getBlock().getLocation().getBlockZ() - 20;
				sy = event.getBlock().getLocation().getBlockY() - 1;
				
				type = "Diamond";
				size = 40;
			break;
			default:
				return;
		}


		LocalPlayer p = wgp.wrapPlayer(event.getPlayer());
		
		// Bounds are inclusive, so a size-20 claim is 21 blocks per side. Any block where the
		// player cannot build stops the claim; the placed block itself still stays.
		for(int x = sx; x <= sx + size; x++)
		{
			for(int z = sz; z <= sz + size; z++)
			{
				for(int y = sy; y <= sy + size; y++)
				{
					if(wgp.getRegionManager(event.getPlayer().getWorld()).getApplicableRegions(new Vector(x, y, z)).canBuild(p) == false)
					{
						event.getPlayer().sendMessage(ChatColor.RED + "You are too close to someone else's area.");
						return;
					}
				}
			}
		}
		
		//Creates a region
		ProtectedRegion reg = new ProtectedCuboidRegion(p.getName() + spaceSymbol + type 			+ spaceSymbol + 
																		 (sx + (size / 2)) 	+ spaceSymbol + 
																		 (sy + 1)			+ spaceSymbol +
																		 (sz + (size / 2)),
				new Vector(sx, sy, sz).toBlockVector(), new Vector(sx + size, sy + size, sz + size).toBlockVector());
		
		// The placer becomes the owner. Members are added later only by the share commands.
		DefaultDomain d = new DefaultDomain();
		d.addPlayer(p);
		reg.setOwners(d);
		// Added to the placer's current world and then saved in the background.
		wgp.getRegionManager(event.getPlayer().getWorld()).addRegion(reg);
		saveRegions(event.getPlayer());
		event.getPlayer().sendMessage(ChatColor.AQUA + "This is now your area.");
	}
	@EventHandler
	public void onBlockBreak(BlockBreakEvent event)
	{
		WorldGuardPlugin wgp = getWorldGuard();
		String type = "";
		
		// Only the three claim block IDs matter; other blocks break normally.
		switch(event.getBlock().getTypeId())
		{
			case 41:
				type = "Gold";
			break;
			case 42:
				type = "Iron";
			break;
			case 57:
				type = "Diamond";
			break;
			default:
				return;
		}
		
		// Rebuilds the type@x@y@z tail that onBlockPlaceEvent put into the ID, because that ID
		// ends with the claim block's own coordinates.
		String regID = type + spaceSymbol + (event.getBlock().getLocation().getBlockX()) + spaceSymbol 
				+ (event.getBlock().getLocation().getBlockY()) + spaceSymbol + (event.getBlock().getLocation().getBlockZ());
		
		// Breaking your own claim block removes the whole claim, and the block still breaks.
		if(wgp.getRegionManager(event.getPlayer().getWorld()).hasRegion(event.getPlayer().getName() + spaceSymbol + regID) == true)
		{
			wgp.getRegionManager(event.getPlayer().getWorld()).removeRegion(event.getPlayer().getName() + spaceSymbol + regID);
			saveRegions(event.getPlayer());
			event.getPlayer().sendMessage(ChatColor.AQUA + "This block claim have been removed!");
			return;
		}
		
		// A region at this block whose ID contains the same tail belongs to another player's claim
		// block, so the break is cancelled.
		for(String reg: wgp.getRegionManager(event.getPlayer().getWorld()).getApplicableRegionsIDs(
								new Vector(event.getBlock().getLocation().getBlockX(), event.getBlock().getLocation().getBlockY(),
											event.getBlock().getLocation().getBlockZ())))
		{
			if(reg.contains(regID) == true)
			{
				event.setCancelled(true);
				event.getPlayer().sendMessage(ChatColor.RED + "This is someone else's claim block, you can't remove it!");
				return;
			}
		}
	}
	@EventHandler
	public void onPlayerMove(PlayerMoveEvent event)
	{
		WorldGuardPlugin wgp = getWorldGuard();
		
		// Block coordinates are compared, so region lookups see the same result for moves inside
		// one block.
		int fx = event.getFrom().getBlockX();
		int fy = event.getFrom().getBlockY();
		int fz = event.getFrom().getBlockZ();
		
		int tx = event.getTo().getBlockX();
		int ty = event.getTo().getBlockY();
		int tz = event.getTo().getBlockZ();
		
		//To avoid extra unwanted loading
		if(wgp.getRegionManager(event.getPlayer().getWorld()).getApplicableRegionsIDs
				(new Vector(fx, fy, fz)).size() == 0)
		{
			if(wgp.getRegionManager(event.getPlayer().getWorld()).getApplicableRegionsIDs
					(new Vector(tx, ty, tz)).size() == 0)
			{
				return;
			}
		}
		
		// One side empty: messages go only for claims made here, judged by their five-part ID.
		// Leaving reports the wild, and entering reports the new owner.
		if(wgp.getRegionManager(event.getPlayer().getWorld()).getApplicableRegionsIDs
				(new Vector(fx, fy, fz)).size() > 0)
		{
			if(wgp.getRegionManager(event.getPlayer().getWorld()).getApplicableRegionsIDs
					(new Vector(tx, ty, tz)).size() == 0)
			{
				//leaves claim to wild
				if(wgp.getRegionManager(event.getPlayer().getWorld()).getApplicableRegionsIDs
						(new Vector(fx, fy, fz)).get(0).split(spaceSymbol).length == 5)
					event.getPlayer().sendMessage(ChatColor.AQUA + "You have entered the wild");
				return;
			}
		}
		else
		{
			if(wgp.getRegionManager(event.getPlayer().getWorld()).getApplicableRegionsIDs
					(new Vector(tx, ty, tz)).size() > 0)
			{
				//Enters a new claim
				if(wgp.getRegionManager(event.getPlayer().getWorld()).getApplicableRegionsIDs
						(new Vector(tx, ty, tz)).get(0).split(spaceSymbol).length == 5)
					event.getPlayer().sendMessage(ChatColor.AQUA + "You have entered " +
							wgp.getRegionManager(event.getPlayer().getWorld()).getApplicableRegionsIDs
									(new Vector(tx, ty, tz)).get(0).split(spaceSymbol)[0] + " area!");
				return;
			}
		}
		
		// Both sides are inside regions: a message is sent only when the first parts differ, for
		// example when walking straight from one player's claim into another's.
		if(wgp.getRegionManager(event.getPlayer().getWorld()).getApplicableRegionsIDs
				(new Vector(fx, fy, fz)).get(0).split(spaceSymbol)[0].equals(
						wgp.getRegionManager(event.getPlayer().getWorld()).getApplicableRegionsIDs
								(new Vector(tx, ty, tz)).get(0).split(spaceSymbol)[0]) == false)
		{
			if(wgp.getRegionManager(event.getPlayer().getWorld()).getApplicableRegionsIDs
					(new Vector(tx, ty, tz)).get(0).split(spaceSymbol).length > 1)
				event.getPlayer().sendMessage(ChatColor.AQUA + "You have entered " +
					wgp.getRegionManager(event.getPlayer().getWorld()).getApplicableRegionsIDs
					(new Vector(tx, ty, tz)).get(0).split(spaceSymbol)[0] + " area!");
			return;
		}
		
		return;
	}
	
	private void saveRegions(final Player player)
	{
		// Saving runs off the server thread so the handler returns at once; the calling handlers
		// do not wait for it to finish.
		Thread t = new Thread(new Runnable()
		{
			// The save is attempted once. A failure is logged as a warning.
			public void run()
			{
				try
				{
					getWorldGuard().getRegionManager(player.getWorld()).save();
				}
				catch(Exception e)
				{
					getLogger().warning("Could not save the regions: " + e);
				}
			}
		});
		t.start();
	}
	
	private WorldGuardPlugin getWorldGuard()
	{
		// Returns null when WorldGuard is not loaded or is not the expected plugin class.
		Plugin plugin = getServer().getPluginManager().getPlugin("WorldGuard");
	 
		if(plugin == null || plugin instanceof WorldGuardPlugin == false)
			return null;
		else
			return (WorldGuardPlugin) plugin;
	}
	
	/**
	 * Used with autoboxed ints to clamp the scan's Y range; on a tie each returns its second
	 * argument.
	 */
	private <T extends Comparable> T min(T a, T b)
	{
		if(a.compareTo(b) > 0)
			return b;
		else
			return a;
	}
	private <T extends Comparable> T max(T a, T b)
	{
		if(a.compareTo(b) > 0)
			return a;
		else
			return b;
	}
	
	//Checks that both regions were made by this plugin for the same player
	private boolean isSameAreaOwner(String regID, String otherID)
	{
		// Both IDs need exactly five parts, so regions not made by this plugin never join the
		// membership walk.
		String[] a = regID.split(spaceSymbol);
		String[] b = otherID.split(spaceSymbol);
		return a.length == 5 && b.length == 5 && a[0].equalsIgnoreCase(b[0]);
	}
}
