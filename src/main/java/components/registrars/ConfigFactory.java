/*
 * Stateless singleton factory that builds a fresh CommonStore around the container's
 * BaseDependency each time create runs.
 */
package components.registrars;

import app.store.CommonStore;
import components.ComponentContainer;
import components.ComponentFactory;
import platform.BaseDependency;

public final class ConfigFactory implements ComponentFactory {
    /**
     * Single shared instance; the private constructor blocks any other.
     */
    public static final ConfigFactory instance = new ConfigFactory();

    private ConfigFactory() {
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        return new CommonStore(componentContainer.get(BaseDependency.class));
    }
}
