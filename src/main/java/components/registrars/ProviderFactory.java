/*
 * Stateless singleton factory that builds a ProviderRegistrar holding a provider for SessionStore.
 */
package components.registrars;

import components.ComponentContainer;
import components.ComponentFactory;
import platform.ProviderRegistrar;
import platform.SessionStore;

public final class ProviderFactory implements ComponentFactory {
    public static final ProviderFactory instance = new ProviderFactory();

    private ProviderFactory() {
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        // getProvider passes a handle rather than the SessionStore itself, leaving resolution to
        // the registrar.
        return new ProviderRegistrar(componentContainer.getProvider(SessionStore.class));
    }
}
