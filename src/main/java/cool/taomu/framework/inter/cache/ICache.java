/*
 * Key-value cache contract; SpiLoader picks an implementation by its @Spi name.
 */
package cool.taomu.framework.inter.cache;

/**
 * 键值缓存接口。
 */
public interface ICache<K, V> {
    void put(K key, V value);

    V get(K key);

    void remove(K key);

    void clear();
}
