/*
 * Tests caches fetched by @Spi name through SpiLoader and built directly, covering overwrite,
 * removal, clearing, per-key sets, state shared between loads and concurrent adds.
 */
package cool.taomu.framework.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cool.taomu.framework.inter.cache.ICache;
import cool.taomu.framework.inter.cache.ISetCache;
import cool.taomu.framework.spi.SpiLoader;

import java.io.Serializable;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

public class CacheTest {
    @SuppressWarnings("unchecked")
    @Test
    public void kvCache() {
        ICache<String, Serializable> cache = SpiLoader.load(ICache.class, "kvCache");
        assertNull(cache.get("a"));
        cache.put("a", 1);
        cache.put("b", "二");
        // Overwriting "a" replaces the earlier 1, so the next get must return the Long 3.
        cache.put("a", 3L);
        assertEquals(3L, cache.get("a"));
        assertEquals("二", cache.get("b"));
        cache.remove("a");
        assertNull(cache.get("a"));
        cache.clear();
        assertNull(cache.get("b"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void setCache() {
        ISetCache<String, Serializable> cache = SpiLoader.load(ISetCache.class, "set_cache");
        // For "set_cache" a missing key gives null, while "set_kv_Cache" below must give an empty
        // set instead.
        assertNull(cache.sget("a"));
        cache.sadd("a", 1);
        cache.sadd("a", "二");
        cache.sadd("b", 3);
        cache.sremove("a", 1);
        assertEquals(Set.of("二"), cache.sget("a"));
        assertEquals(Set.of(3), cache.sget("b"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void setKvCache() {
        ISetCache<String, Serializable> cache = SpiLoader.load(ISetCache.class, "set_kv_Cache");
        assertEquals(Set.of(), cache.sget("a"));
        cache.sadd("a", 1);
        cache.sadd("a", "二");
        assertEquals(Set.of(1, "二"), cache.sget("a"));
        cache.sadd("a", 3L);
        assertEquals(Set.of(1, "二", 3L), cache.sget("a"));
        cache.sremove("a", 1);
        assertEquals(Set.of("二", 3L), cache.sget("a"));
        // A second load of "set_kv_Cache" already sees both remaining values, so separate
        // instances share their data.
        ISetCache<String, Serializable> other = SpiLoader.load(ISetCache.class, "set_kv_Cache");
        assertEquals(Set.of("二", 3L), other.sget("a"));
    }

    @Test
    public void setKvCacheLocal() {
        ExtendSetCache cache = new ExtendSetCache();
        assertEquals(Set.of(), cache.sget("a"));
        cache.sadd("a", 1);
        cache.sadd("a", "二");
        cache.sremove("a", 1);
        // Creating another ExtendSetCache must leave the first instance's contents untouched.
        new ExtendSetCache();
        assertEquals(Set.of("二"), cache.sget("a"));
    }

    @Test
    public void concurrentSadd() {
        for (int n = 0; n < 5; n++) {
            for (ISetCache<String, Serializable> cache : List.of(new SetCache(), new ExtendSetCache())) {
                // 200000 distinct ints are added from parallel threads, so the size reaches 200000
                // only if no add is lost; each of the five rounds uses fresh instances.
                IntStream.range(0, 200000).parallel().forEach(i -> cache.sadd("a", i));
                assertEquals(200000, cache.sget("a").size());
            }
        }
    }

    @Test
    public void unknownName() {
        // An unregistered name yields null instead of throwing.
        assertNull(SpiLoader.load(ICache.class, "none"));
    }
}
