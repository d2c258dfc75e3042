/*
 * Holds sets of Serializable values per String key in a bounded Guava loading cache, optionally
 * backed by a string-set ISetCache in netCache. With netCache non-null, sadd and sremove send it
 * the Base64 text of the serialized value and invalidate the key. The loader then rebuilds the set
 * by decoding every non-null string from netCache.sget. Without netCache, sets are created on
 * demand and changed in place inside the local cache.
 */
package cool.taomu.framework.cache;

import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import cool.taomu.framework.crypto.Base64;
import cool.taomu.framework.inter.cache.ISetCache;
import cool.taomu.framework.spi.annotation.Spi;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import lombok.SneakyThrows;

import org.apache.commons.lang3.SerializationUtils;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Spi("set_kv_Cache")
public class ExtendSetCache implements ISetCache<String, Serializable> {
    private static final Logger LOG = LoggerFactory.getLogger(ExtendCache.class);
    
    private LoadingCache<String, Optional<Set<Serializable>>> cache;
    @Spi(value = "net_cache", singleton = true)
    private ISetCache<String, String> netCache;
    public ExtendSetCache(){
        CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder()
                .concurrencyLevel(Runtime.getRuntime().availableProcessors())
                .initialCapacity(100)
                .maximumSize(200);
        // The loader never returns absent, so sget on an unknown key caches and returns an empty
        // set rather than null.
        cache = builder.build(new CacheLoader<String, Optional<Set<Serializable>>>() {
            @Override
            public Optional<Set<Serializable>> load(String key) throws Exception{
                if (netCache != null){
                    LOG.debug("从网络缓存中获取数据.");
                    Set<String> result = netCache.sget(key);
                    // A plain HashSet, unlike the synchronized set of the local branch. It is
                    // rebuilt after each invalidation, and this code writes no changes made to it
                    // back to netCache.
                    HashSet<Serializable> results = new HashSet<Serializable>();
                    IterableExtensions.filterNull(result).forEach(new Consumer<String>(){
                        @Override
                        public void accept(final String text) {
                            byte[] bytes = text.getBytes();
                            Base64 base64 = new Base64(bytes);
                            byte[] decoded = base64.decode();
                            Serializable item = SerializationUtils.deserialize(decoded);
                            results.add(item);
                        }
                    });
                    return Optional.of(results);
                }
                return Optional.of(Collections.synchronizedSet(new HashSet<Serializable>()));
            }
        });
    }

    @SneakyThrows
    @Override
    public void sadd(final String key, final Serializable value) {
        if (netCache != null){
            byte[] serialize = SerializationUtils.serialize(value);
            Base64 base64 = new Base64(serialize);
            byte[] encode = base64.encode();
            String text = new String(encode,"UTF-8");
            netCache.sadd(key, text);
            cache.invalidate(key);
        }else{
            // Used only when the key has no entry; the new set already holds value, so a first
            // sadd("k", v) yields {v}.
            Callable<Optional<Set<Serializable>>> newSet = new Callable<Optional<Set<Serializable>>>(){
                @Override
                public Optional<Set<Serializable>> call() throws Exception {
                    Set<Serializable> results = Collections.synchronizedSet(new HashSet<Serializable>());
                    results.add(value);
                    return Optional.of(results);
                }
            };
            // On a miss, Guava get(key, callable) runs newSet instead of the loader. Adding value
            // again to the returned set is harmless because a set ignores the duplicate, and put
            // stores the same set instance back.
            Optional<Set<Serializable>> result = cache.get(key, newSet);
            if (result != null){
                Set<Serializable> r = result.get();
                r.add(value);
                cache.put(key,Optional.of(r));
            }else{
                cache.put(key, result);
            }
        }
    }

    @Override
    public Set<Serializable> sget(String key) {
        // In net mode the first call after an invalidation decodes a fresh set. In local mode the
        // cached set itself is returned, so edits to it change the cache.
        return cache.getUnchecked(key).get();
    }

    @SneakyThrows
    @Override
    public void sremove(final String key, final Serializable value) {
        if (netCache != null){
            byte[] serialize = SerializationUtils.serialize(value);
            Base64 base64 = new Base64(serialize);
            byte[] encode = base64.encode();
            String text = new String(encode,"UTF-8");
            netCache.sremove(key, text);
            cache.invalidate(key);
        }else{
            // Removes from the cached set in place. For an unknown key the loader first caches an
            // empty set, so nothing is removed but an entry is created.
            sget(key).remove(value);
        }
    }
}
