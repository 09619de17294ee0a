/*
 * Stateless singleton factory that contributes one ComponentSetEntry, the kind AggregateSetFactory
 * collects into a ComponentSetHolder.
 */
package components.registrars;

import app.store.CommonStore;
import components.ComponentContainer;
import components.ComponentFactory;
import versioning.ComponentSetHolder;
import versioning.VersionedRegistrar;

public final class RegistrationFactory implements ComponentFactory {
    public static final RegistrationFactory instance = new RegistrationFactory();

    private RegistrationFactory() {
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        // Pairs the VersionedRegistrar class key with a CommonStore provider rather than a built
        // store.
        return new ComponentSetHolder.ComponentSetEntry(VersionedRegistrar.class, componentContainer.getProvider(CommonStore.class));
    }
}
