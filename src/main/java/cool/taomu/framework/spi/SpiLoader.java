/*
 * Walks the ServiceLoader providers of a type and instantiates the first one whose class carries
 * @Spi with the requested name. Each @Spi field declared on that class is then filled by
 * recursively loading the field's type under the field's own name. Singleton fields draw on a
 * static map shared by all loads, and the whole recursion runs under the one class lock.
 */
package cool.taomu.framework.spi;

import cool.taomu.framework.spi.annotation.Spi;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 按 @Spi 名称加载 META-INF/services 中登记的扩展，并注入其标有 @Spi 的字段。
 */
public class SpiLoader {
    private static final Logger LOG = LoggerFactory.getLogger(SpiLoader.class);

    private static final Map<String, Object> singletons = new HashMap<String, Object>();

    /**
     * SneakyThrows lets field.set's checked IllegalAccessException escape unchecked.
     */
    @SneakyThrows
    public static synchronized <T> T load(Class<T> type, String name) {
        Iterator<ServiceLoader.Provider<T>> providers = ServiceLoader.load(type).stream().iterator();
        while (providers.hasNext()) {
            ServiceLoader.Provider<T> provider = providers.next();
            Spi spi = provider.type().getAnnotation(Spi.class);
            if (spi != null && spi.value().equals(name)) {
                LOG.debug("加载扩展:{}", name);
                T instance = provider.get();
                // Only fields declared on the provider class itself are scanned, not inherited
                // ones.
                for (Field field : provider.type().getDeclaredFields()) {
                    Spi inject = field.getAnnotation(Spi.class);
                    if (inject != null) {
                        // Non-singleton fields always get a fresh instance; a singleton whose load
                        // returned null is stored as null and so is loaded again next time.
                        Object value = inject.singleton() ? singletons.get(inject.value()) : null;
                        if (value == null) {
                            LOG.debug("注入扩展:{}", inject.value());
                            value = load(field.getType(), inject.value());
                            if (inject.singleton()) {
                                singletons.put(inject.value(), value);
                            }
                        }
                        field.setAccessible(true);
                        field.set(instance, value);
                    }
                }
                return instance;
            }
        }
        // No provider matched the name, so the caller gets null rather than an exception.
        return null;
    }
}
