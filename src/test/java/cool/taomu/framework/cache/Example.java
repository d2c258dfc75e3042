/*
 * Loads each cache by name, stores, removes and reads values, and prints what remains. The
 * key-value cache should print year=null because "year" was removed, and each set cache prints
 * "cache" and 42, in whatever order its set iterates.
 */
package cool.taomu.framework.cache;

import cool.taomu.framework.inter.cache.ICache;
import cool.taomu.framework.inter.cache.ISetCache;
import cool.taomu.framework.spi.SpiLoader;

import java.io.Serializable;

/**
 * 示例：按 @Spi 名称取得三种缓存，存入、移除数据并打印其内容。
 */
public class Example {
    @SuppressWarnings("unchecked")
    public static void main(String[] args) {
        ICache<String, Serializable> kvCache = SpiLoader.load(ICache.class, "kvCache");
        kvCache.put("name", "taomu");
        kvCache.put("year", 2026);
        kvCache.remove("year");
        System.out.println("kvCache: name=" + kvCache.get("name") + ", year=" + kvCache.get("year"));
        for (String name : new String[] {"set_cache", "set_kv_Cache"}) {
            ISetCache<String, Serializable> setCache = SpiLoader.load(ISetCache.class, name);
            setCache.sadd("tags", "cache");
            setCache.sadd("tags", 42);
            setCache.sadd("tags", "spi");
            setCache.sremove("tags", "spi");
            System.out.println(name + ": tags=" + setCache.sget("tags"));
        }
    }
}
