/*
 * Keeps an unbounded map from String keys to synchronized sets of Serializable values in a
 * ConcurrentHashMap. Entries are never expired or removed, even after their set empties.
 */
package cool.taomu.framework.cache;

import cool.taomu.framework.inter.cache.ISetCache;
import cool.taomu.framework.spi.annotation.Spi;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 本地集合缓存，基于 ConcurrentHashMap 实现，不处理数据过期。
 */

@Spi("set_cache")
public class SetCache implements ISetCache<String, Serializable> {
    private static final Logger LOG = LoggerFactory.getLogger(SetCache.class);

    private final ConcurrentHashMap<String,Set<Serializable>> cache = new ConcurrentHashMap<String,Set<Serializable>>();

    @Override
    public Set<Serializable> sget(String key) {
        LOG.info("从本地缓存中获取数据,key:{}",key);
        boolean present = cache.containsKey(key);
        if (present){
            return cache.get(key);
        }
        // An unknown key yields null, so callers must check the result before iterating it.
        return null;
    }

    @Override
    public void sadd(String key, Serializable value) {
        LOG.info("将数据压入本地缓存中,key:{}",key);
        boolean present = cache.containsKey(key);
        if (present){
            cache.get(key).add(value);
        }else{
            LOG.info("创建一个HashSet");
            Set<Serializable> set = Collections.synchronizedSet(new HashSet<Serializable>());
            // putIfAbsent followed by get makes concurrent first adds share whichever set was
            // stored first, so no value lands in a set that another thread replaced.
            cache.putIfAbsent(key,set);
            cache.get(key).add(value);
        }
    }

    @Override
    public void sremove(String key, Serializable value) {
        LOG.info("将数据{}从本地缓存中移除",key);
        boolean present = cache.containsKey(key);
        if (present){
            // A key that was never added is a no-op.
            cache.get(key).remove(value);
        }
    }
}
