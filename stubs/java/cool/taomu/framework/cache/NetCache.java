package cool.taomu.framework.cache;

import cool.taomu.framework.inter.cache.ISetCache;
import cool.taomu.framework.spi.annotation.Spi;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 替身(stand-in)：代替 "net_cache" 所指的网络缓存服务器，只在内存中保存字符串集合，仅用于测试与示例。
 */
@Spi("net_cache")
public class NetCache implements ISetCache<String, String> {
    private final ConcurrentHashMap<String, Set<String>> cache = new ConcurrentHashMap<String, Set<String>>();

    @Override
    public void sadd(String key, String value) {
        cache.putIfAbsent(key, ConcurrentHashMap.newKeySet());
        cache.get(key).add(value);
    }

    @Override
    public Set<String> sget(String key) {
        return cache.getOrDefault(key, Collections.emptySet());
    }

    @Override
    public void sremove(String key, String value) {
        sget(key).remove(value);
    }
}
