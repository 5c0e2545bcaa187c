// Stand-in for a Minecraft server's worlds (the host's part): chunks that hold dropped items and XP orbs.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class StandInWorld implements World {

    private final String name;
    private final Map<String, StandInChunk> chunks = new LinkedHashMap<>();

    public StandInWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The chunk at these chunk coordinates, loaded on first use. */
    public StandInChunk chunkAt(int x, int z) {
        return chunks.computeIfAbsent(x + "," + z, key -> new StandInChunk(this, x, z));
    }

    @Override
    public Chunk[] getLoadedChunks() {
        // Chunks are never unloaded here, so this returns every chunk ever touched through
        // chunkAt, even one only read. A server unloads chunks that nothing keeps loaded.
        return chunks.values().toArray(new Chunk[0]);
    }

    @Override
    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        List<T> found = new ArrayList<>();
        for (StandInChunk chunk : chunks.values()) {
            for (Entity entity : chunk.entities) {
                if (cls.isInstance(entity)) {
                    found.add(cls.cast(entity));
                }
            }
        }
        return found;
    }

    public static class StandInChunk implements Chunk {

        private final World world;
        private final int x;
        private final int z;
        private final List<Entity> entities = new ArrayList<>();

        StandInChunk(World world, int x, int z) {
            this.world = world;
            this.x = x;
            this.z = z;
        }

        @Override
        public Entity[] getEntities() {
            return entities.toArray(new Entity[0]);
        }

        @Override
        public World getWorld() {
            return world;
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getZ() {
            return z;
        }
    }

    /** An entity lying in a chunk until it is removed. */
    private abstract static class ChunkEntity implements Entity {

        private final StandInChunk chunk;

        ChunkEntity(StandInChunk chunk) {
            this.chunk = chunk;
        }

        void addToChunk() {
            chunk.entities.add(this);
        }

        @Override
        public void remove() {
            chunk.entities.remove(this);
        }
    }

    public static class DroppedItem extends ChunkEntity implements Item {

        private final ItemStack stack;

        public DroppedItem(StandInChunk chunk, ItemStack stack) {
            super(chunk);
            this.stack = stack;
        }

        @Override
        public ItemStack getItemStack() {
            return stack;
        }
    }

    public static class Orb extends ChunkEntity implements ExperienceOrb {

        public Orb(StandInChunk chunk) {
            super(chunk);
        }
    }
}
