/*
 * Stateless singleton factory that makes a DependentRegistrar wrapping the container's
 * DefaultRegistrar.
 */
package components.registrars;

import components.ComponentContainer;
import components.ComponentFactory;
import platform.DefaultRegistrar;
import platform.DependentRegistrar;

public final class DependentFactory implements ComponentFactory {

    public static final DependentFactory instance = new DependentFactory();

    private DependentFactory() {
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        // Resolves the DefaultRegistrar first, so that dependency exists before the new registrar
        // is built around it.
        return new DependentRegistrar(componentContainer.get(DefaultRegistrar.class));
    }
}
