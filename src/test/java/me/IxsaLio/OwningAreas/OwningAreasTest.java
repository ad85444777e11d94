/*
 * Drives the OwningAreas plug-in through the console server: each test types lines (ops, commands,
 * block places and breaks, moves) and compares what players and the console were told with the
 * expected answers. System.out is swapped for a buffer before the server loads, so the enable log,
 * chat and warnings land in one stream that run splits into lines. Most tests start from the
 * CLAIMS setup, and run checks its seven answers and then cuts them off. Saved regions are checked
 * by polling the YAML file, as a save may land after the command's output.
 */
package me.IxsaLio.OwningAreas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;

import console.ConsoleServer;

/** Loads the plug-in as the console server does, types lines, and reads what was printed. */
public class OwningAreasTest
{
	/** alice owns A (gold at 0) and B (iron at 15, overlapping A) and D (iron at 37); carol's C (iron at 26) touches B and D. */
	private static final String[] CLAIMS = {"op alice", "op bob", "op carol", "alice /acm claim", "carol /acm claim",
			"alice place 0 64 0 41", "alice place 15 64 0 42", "carol place 26 64 0 42", "alice place 37 64 0 42",
			"bob /acm claim"};

	/**
	 * RegionManager.save writes the world named world to this path; one test turns it into a
	 * folder for a while.
	 */
	private static final File REGIONS = new File("plugins/WorldGuard/worlds/world/regions.yml");
	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private ConsoleServer server;

	@Before
	public void load() throws Exception
	{
		// Set before the server is built, so load's enable log is captured too.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		server = new ConsoleServer();
		server.load(new File("target/classes"));
	}

	@After
	public void restore()
	{
		System.setOut(stdout);
	}

	/** Runs the lines (after the claims, if asked) and gives back what players and the console were told, without colours or logs. */
	private List<String> run(boolean claims, String... lines) throws Exception
	{
		// Copied, as the list from Arrays.asList is fixed-size and addAll on it would throw.
		List<String> all = new ArrayList<String>(claims ? Arrays.asList(CLAIMS) : new ArrayList<String>());
		all.addAll(Arrays.asList(lines));
		out.reset();
		// The server reads until the joined text ends and then disables the plug-ins, so each run
		// ends with a disable.
		server.run(new BufferedReader(new StringReader(String.join("\n", all))));
		List<String> told = new ArrayList<String>();
		for(String line: out.toString("UTF-8").split("\n"))
		{
			// INFO log lines are dropped and warnings stay; each section sign and the letter after
			// it (a colour code) is stripped.
			if(line.startsWith("INFO") == false)
				told.add(line.replaceAll("\u00a7.", ""));
		}
		// The CLAIMS lines answer seven times: alice and carol enter Claim Mode, four new areas
		// are made, then bob enters; the op lines print nothing.
		if(claims)
			assertEquals(Arrays.asList("[alice] You are now in Claim Mode", "[carol] You are now in Claim Mode",
					"[alice] This is now your area.", "[alice] This is now your area.", "[carol] This is now your area.",
					"[alice] This is now your area.", "[bob] You are now in Claim Mode"), told.subList(0, 7));
		return claims ? told.subList(7, told.size()) : told;
	}

	@Test
	public void enablesFromPluginYmlAndDisablesAtEndOfInput() throws Exception
	{
		// Checked before run, since run resets the buffer that holds load's enable line.
		assertTrue(out.toString("UTF-8").contains("INFO [OwningAreas] has been enabled"));
		run(false);
		assertTrue(out.toString("UTF-8").contains("INFO [OwningAreas] has been disabled"));
	}

	@Test
	public void claimModeNeedsThePermissionAndToggles() throws Exception
	{
		assertEquals(Arrays.asList("[bob] You do not have the permissions to do that!", "[bob] You are now in Claim Mode",
				"[bob] You have quitted Claim Mode", "[bob] You are now in Claim Mode", "[bob] You have quitted Claim Mode",
				"[bob] /AreaClaimMode {Claim/Normal}"),
				run(false, "bob /acm", "op bob", "bob /areaclaimmode claim", "bob /acm normal", "bob /acm", "bob /acm", "bob /acm foo"));
	}

	@Test
	public void claimBlockMakesASavedRegionUnlessItOverlapsAnother() throws Exception
	{
		// Alice's first place comes before she is in Claim Mode and type 1 makes no claim, so
		// neither of them claims. Iron at 7 spans 2..12 across; carol's gold at 22 would span
		// 12..32 (gold reaches 10 each way), sharing x 12, so it is refused.
		assertEquals(Arrays.asList("[alice] You are now in Claim Mode", "[alice] This is now your area.",
				"[carol] You are now in Claim Mode", "[carol] You are too close to someone else's area."),
				run(false, "op alice", "op carol", "alice place 7 64 7 42", "alice /acm claim", "alice place 7 64 7 1",
						"alice place 7 64 7 42", "carol /acm claim", "carol place 22 64 7 41"));
		assertSaved("alice@Iron@7@64@7:\n    min: [2, 63, 2]\n    max: [12, 73, 12]\n    owners: [alice]");
		// A save that fails is reported, not retried forever.
		REGIONS.delete();
		// With a folder at that path the writer cannot open the file, so the save fails with an
		// IOException.
		REGIONS.mkdir();
		run(false, "alice place 40 64 40 42");
		// Polls up to 50 times, 100 ms apart, as the warning can come after run returns.
		for(int i = 0; i < 50 && out.toString("UTF-8").contains("WARNING [OwningAreas] Could not save the regions") == false; i++)
			Thread.sleep(100);
		REGIONS.delete();
		assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("WARNING [OwningAreas] Could not save the regions"));
	}

	/** Waits for the saved regions file to hold all the texts at once. */
	private void assertSaved(String... texts) throws Exception
	{
		String saved = "";
		// Starts from an empty text, so when any texts are given the file is read at least once; a
		// missing file counts as empty.
		for(int i = 0; i < 50 && holdsAll(saved, texts) == false; i++)
		{
			Thread.sleep(100);
			saved = REGIONS.isFile() ? new String(Files.readAllBytes(REGIONS.toPath()), "UTF-8") : "";
		}
		assertTrue(saved, holdsAll(saved, texts));
	}

	private static boolean holdsAll(String saved, String... texts)
	{
		for(String text: texts)
			if(saved.contains(text) == false)
				return false;
		return true;
	}

	@Test
	public void onlyTheOwnerRemovesAClaimByBreakingItsBlock() throws Exception
	{
		// With A gone, 0 64 0 lies outside B (10..20 across), so alice is in the wild.
		assertEquals(Arrays.asList("[bob] This is someone else's claim block, you can't remove it!", "The block at 0 64 0 stays.",
				"[alice] This block claim have been removed!", "[alice] You are in the wild!"),
				run(true, "bob break 0 64 0 41", "alice break 0 64 0 41", "alice /ai"));
	}

	@Test
	public void areaInfoTellsWildOwnerOrForeignRegion() throws Exception
	{
		WorldGuardPlugin worldGuard = (WorldGuardPlugin) server.getServer().getPluginManager().getPlugin("WorldGuard");
		worldGuard.getRegionManager(server.getWorld()).addRegion(
				new ProtectedCuboidRegion("spawn", new BlockVector(100, 0, 100), new BlockVector(110, 255, 110)));
		assertEquals(Arrays.asList("[bob] You are in alice plot!", "[bob] You have entered the wild", "[bob] You are in the wild!",
				"[bob] You are in an area that is not defined by this plugin, ask an administrator about it!"),
				run(true, "bob /ai", "bob move 50 64 50", "bob /areainfo", "bob move 105 64 105", "bob /ai"));
	}

	@Test
	public void shareSpreadsOverTheOwnersConnectedClaimsOnly() throws Exception
	{
		// Sharing A reaches B, which overlaps it at x 10, so bob may claim at 15; C is carol's,
		// and D touches A's group only through C, so his claims at 26 and 37 are refused.
		assertEquals(Arrays.asList("[alice] /AreaShare <player1> <player2>...", "[carol] This is not your plot!",
				"[bob] This is now your area.", "[bob] You are too close to someone else's area.",
				"[bob] You are too close to someone else's area.", "[alice] You have entered the wild",
				"[alice] You are not standing in an area!"),
				run(true, "alice /as", "carol /as bob", "alice /areashare bob", "bob place 15 64 0 42", "bob place 26 64 0 42",
						"bob place 37 64 0 42", "alice move 60 64 60", "alice /as bob"));
		assertSaved("bob@Iron@15@64@0");
		// This runs on the same server, so bob's share still holds; members are written in name
		// order.
		run(false, "alice move 0 64 0", "alice /as dave");
		assertSaved("members: [bob, dave]");
	}

	@Test
	public void removeShareTakesOnlyTheNamedPlayersOff() throws Exception
	{
		// With bob taken off, his claim at 15 is refused, while dave, who is still shared, may
		// claim there.
		assertEquals(Arrays.asList("[alice] /AreaRemoveShare <player1> <player2>...", "[bob] You are too close to someone else's area.",
				"[dave] You are now in Claim Mode", "[dave] This is now your area."),
				run(true, "alice /as bob dave", "alice /ars", "alice /arearemoveshare bob", "bob place 15 64 0 42",
						"op dave", "dave /acm claim", "dave place 15 64 0 42"));
		assertSaved("dave@Iron@15@64@0");
		run(false, "alice /ars dave");
		assertSaved("alice@Gold@0@64@0:\n    min: [-10, 63, -10]\n    max: [10, 83, 10]\n    owners: [alice]\n    members: []");
	}

	@Test
	public void movingTellsWhenTheOwnerChanges() throws Exception
	{
		// Moving from 50 to 60 stays in the wild and from 0 to 15 stays in alice's land, so
		// neither move prints anything.
		assertEquals(Arrays.asList("[bob] You have entered the wild", "[bob] You have entered alice area!",
				"[bob] You have entered carol area!", "[bob] You have entered the wild"),
				run(true, "bob move 50 64 50", "bob move 60 64 60", "bob move 0 64 0", "bob move 15 64 0", "bob move 26 64 0",
						"bob move 26 64 50"));
	}

	@Test
	public void consoleIsShownTheUsage() throws Exception
	{
		assertEquals(Arrays.asList("/ai", "Unknown command: /foo"), run(false, "/ai", "/foo"));
	}
}
