// A plain stand-in for a Bukkit server, run on a console: it loads plug-in jars by their plugin.yml,
// enables them beside the WorldGuard replacement, and turns typed lines into commands and events.
package console;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

public class ConsoleServer
{
	/** A command of a plug-in, as its plugin.yml gives it. */
	private static class PluginCommand
	{
		JavaPlugin plugin;
		String name;
		String usage;
	}

	private final Server server = new Server();
	private final World world = new World("world");
	private final CommandSender console = new CommandSender();
	private final Set<String> defaultPermissions = new HashSet<String>();
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();

	public ConsoleServer()
	{
		WorldGuardPlugin worldGuard = new WorldGuardPlugin();
		worldGuard.init(server, "WorldGuard");
		server.getPluginManager().enablePlugin(worldGuard);
	}

	public static void main(String[] args) throws Exception
	{
		ConsoleServer console = new ConsoleServer();
		for(String jar: args)
		{
			console.load(new File(jar));
		}
		console.run(new BufferedReader(new InputStreamReader(System.in)));
	}

	public Server getServer()
	{
		return server;
	}

	public World getWorld()
	{
		return world;
	}

	/** Loads a plug-in from a jar (or a folder of classes) by its plugin.yml, and enables it. */
	@SuppressWarnings("unchecked")
	public void load(File jar) throws Exception
	{
		URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
		InputStream in = loader.findResource("plugin.yml").openStream();
		Map<String, Object> description = (Map<String, Object>) new Yaml().load(in);
		in.close();
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).newInstance();
		plugin.init(server, (String) description.get("name"));

		Map<String, Map<String, Object>> cmds = (Map<String, Map<String, Object>>) description.get("commands");
		for(Map.Entry<String, Map<String, Object>> entry: cmds.entrySet())
		{
			PluginCommand command = new PluginCommand();
			command.plugin = plugin;
			command.name = entry.getKey();
			command.usage = (String) entry.getValue().get("usage");
			commands.put(command.name.toLowerCase(), command);
			// Aliases must be a YAML list here, and a command without them fails the load; Bukkit
			// takes them as optional, or as a single string.
			for(Object alias: (List<Object>) entry.getValue().get("aliases"))
			{
				commands.put(alias.toString().toLowerCase(), command);
			}
		}
		Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.get("permissions");
		for(Map.Entry<String, Map<String, Object>> entry: permissions.entrySet())
		{
			// Only a default of true gives a node to every player. Bukkit also knows op, not op
			// and false, which are ignored here.
			if("true".equals(String.valueOf(entry.getValue().get("default"))))
			{
				defaultPermissions.add(entry.getKey());
			}
		}
		plugins.add(plugin);
		server.getPluginManager().enablePlugin(plugin);
	}

	/** Reads lines until the input ends, then disables the plug-ins. */
	public void run(BufferedReader in) throws Exception
	{
		for(String line = in.readLine(); line != null; line = in.readLine())
		{
			String[] words = line.trim().split("\\s+");
			if(words[0].startsWith("/"))
			{
				command(console, words, 0);
			}
			else if(words.length == 2 && words[0].equals("op"))
			{
				player(words[1]).setOp(true);
			}
			else if(words.length > 1)
			{
				act(player(words[0]), words);
			}
		}
		for(JavaPlugin plugin: plugins)
		{
			plugin.onDisable();
		}
	}

	private Player player(String name)
	{
		if(players.containsKey(name) == false)
		{
			players.put(name, new Player(name, new Location(world, 0, 64, 0), defaultPermissions));
		}
		return players.get(name);
	}

	private void act(Player player, String[] words) throws Exception
	{
		if(words[1].startsWith("/"))
		{
			command(player, words, 1);
			return;
		}
		Location at = new Location(world, Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
		if(words[1].equals("move"))
		{
			server.getPluginManager().callEvent(new PlayerMoveEvent(player, player.getLocation(), at));
			// The player moves even if a handler objects, because this event cannot be cancelled
			// here, unlike Bukkit's PlayerMoveEvent.
			player.teleport(at);
		}
		else if(words[1].equals("place"))
		{
			server.getPluginManager().callEvent(new BlockPlaceEvent(player, new Block(Integer.parseInt(words[5]), at)));
		}
		else if(words[1].equals("break"))
		{
			BlockBreakEvent event = new BlockBreakEvent(player, new Block(Integer.parseInt(words[5]), at));
			server.getPluginManager().callEvent(event);
			if(event.isCancelled())
			{
				System.out.println("The block at " + words[2] + " " + words[3] + " " + words[4] + " stays.");
			}
		}
	}

	/** words[start] is the typed /label, the words after it its arguments. */
	private void command(CommandSender sender, String[] words, int start)
	{
		String label = words[start].substring(1);
		PluginCommand command = commands.get(label.toLowerCase());
		if(command == null)
		{
			// Bukkit answers an unknown command with its own help hint, not with this line.
			System.out.println("Unknown command: /" + label);
			return;
		}
		String[] args = new String[words.length - start - 1];
		System.arraycopy(words, start + 1, args, 0, args.length);
		if(command.plugin.onCommand(sender, new Command(command.name), label, args) == false)
		{
			sender.sendMessage(command.usage.replace("<command>", label));
		}
	}
}
