/*
 * Cache contract mapping each key to a set of values.
 */
package cool.taomu.framework.inter.cache;

import java.util.Set;

/**
 * 集合缓存接口，一个键对应一个集合。
 */
public interface ISetCache<K, V> {
    void sadd(K key, V value);

    Set<V> sget(K key);

    void sremove(K key, V value);
}
