/*
 * Keeps String-keyed Serializable values in a bounded Guava loading cache that can sit in front of
 * a string-valued ICache held in netCache. When netCache is non-null, put stores a Base64 text of
 * the serialized value there and drops the local entry, so the next get reloads and deserializes
 * it. Otherwise values live only in the local cache. Entries are wrapped in Optional, so a key
 * with no value loads as absent and get returns null.
 */
package cool.taomu.framework.cache;

import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import cool.taomu.framework.crypto.Base64;
import cool.taomu.framework.inter.cache.ICache;
import cool.taomu.framework.spi.annotation.Spi;

import java.io.Serializable;

import lombok.SneakyThrows;

import org.apache.commons.lang3.SerializationUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Spi("kvCache")
public class ExtendCache implements ICache<String, Serializable> {
    private static final Logger LOG = LoggerFactory.getLogger(ExtendCache.class);
    
    private LoadingCache<String, Optional<Serializable>> cache;
    private ICache<String, String> netCache;
    public ExtendCache(){
        netCache = null;
        CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder()
                .concurrencyLevel(Runtime.getRuntime().availableProcessors())
                .initialCapacity(100)
                .maximumSize(200);
        // The loader runs on each get miss. Past 200 entries older ones are evicted, and without
        // netCache an evicted key loads back as absent, losing its value.
        cache = builder.build(new CacheLoader<String, Optional<Serializable>>() {
            @Override
            public Optional<Serializable> load(String key) throws Exception{
                LOG.debug("数据加载.");
                if (netCache != null){
                    LOG.debug("从网络缓存中获取数据.");
                    String result = netCache.get(key);
                    byte[] bytes = result.getBytes();
                    Base64 base64 = new Base64(bytes);
                    byte[] decoded = base64.decode();
                    Serializable value = SerializationUtils.deserialize(decoded);
                    return Optional.of(value);
                }
                // Guava rejects a null result from a loader, so absent marks a key with no stored
                // value.
                return Optional.absent();
            }
        });
    }

    @SneakyThrows
    @Override
    public void put(final String key, final Serializable value) {
        if (netCache != null){
            if (value == null){
                return;
            }
            byte[] serialize = SerializationUtils.serialize(value);
            Base64 base64 = new Base64(serialize);
            byte[] encode = base64.encode();
            String text = new String(encode,"UTF-8");
            netCache.put(key, text);
            // Drops the local copy so the next get reloads the value just written instead of a
            // stale one.
            cache.invalidate(key);
        }else{
            // Guava Optional.of throws NullPointerException on null, so a null value must not
            // reach this branch.
            cache.put(key, Optional.of(value));
        }
    }

    @Override
    public Serializable get(String key) {
        return cache.getUnchecked(key).orNull();
    }

    @Override
    public void remove(final String key) {
        if (netCache != null){
            netCache.remove(key);
        }
        cache.invalidate(key);
    }

    @Override
    public void clear(){
        if (netCache != null){
            netCache.clear();
        }
        cache.invalidateAll();
    }
}
