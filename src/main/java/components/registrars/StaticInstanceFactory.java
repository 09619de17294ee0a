/*
 * Stateless singleton factory that hands the container the DefaultRegistrar from its static
 * getInstance accessor.
 */
package components.registrars;

import components.ComponentContainer;
import components.ComponentFactory;
import platform.DefaultRegistrar;

public final class StaticInstanceFactory implements ComponentFactory {
    public static final StaticInstanceFactory instance = new StaticInstanceFactory();

    private StaticInstanceFactory() {
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        // Nothing is constructed here; whatever getInstance returns is passed through.
        return DefaultRegistrar.getInstance();
    }
}
