// Replacement for WorldEdit's BlockVector: a Vector used as a region's corner.
package com.sk89q.worldedit;

public class BlockVector extends Vector
{
	public BlockVector(int x, int y, int z)
	{
		super(x, y, z);
	}
}
