// Stand-in for the Bukkit API's JavaPlugin: the base of a plug-in's main class.
package org.bukkit.plugin.java;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin
{
	private Server server;
	private String name;
	private Logger logger;

	/** The server calls this before enabling the plug-in. */
	public void init(Server server, final String name)
	{
		this.server = server;
		this.name = name;
		logger = Logger.getAnonymousLogger();
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler()
		{
			@Override
			public void publish(LogRecord record)
			{
				// Prints the level and plug-in name to standard output, unlike Bukkit's plug-in
				// logger, which passes records to the server log.
				System.out.println(record.getLevel() + " [" + name + "] " + record.getMessage());
			}

			@Override
			public void flush()
			{
			}

			@Override
			public void close()
			{
			}
		});
	}

	public Server getServer()
	{
		return server;
	}

	public String getName()
	{
		return name;
	}

	public Logger getLogger()
	{
		return logger;
	}

	public void onEnable()
	{
	}

	public void onDisable()
	{
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{
		return false;
	}
}
