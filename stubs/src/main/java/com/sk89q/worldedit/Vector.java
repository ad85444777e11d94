// Replacement for WorldEdit's Vector: a block position.
package com.sk89q.worldedit;

/**
 * Stores ints; WorldEdit's Vector stores doubles.
 */
public class Vector
{
	private final int x, y, z;

	public Vector(int x, int y, int z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getBlockX()
	{
		return x;
	}

	public int getBlockY()
	{
		return y;
	}

	public int getBlockZ()
	{
		return z;
	}

	public BlockVector toBlockVector()
	{
		return new BlockVector(x, y, z);
	}
}
