/*
 * Holds a BaseDependency and the cache named "common" from CacheFactory; both final fields are set
 * once, in the constructor.
 */
package app.store;

import app.cache.Cache;
import app.cache.CacheFactory;

import app.base.BaseDependency;

public final class CommonStore {

    private final BaseDependency dependency;
    private final Cache commonCache;


    public CommonStore(BaseDependency dependency) {
        Cache commonCache = CacheFactory.getCache("common");

        this.dependency = dependency;
        this.commonCache = commonCache;
    }
}
