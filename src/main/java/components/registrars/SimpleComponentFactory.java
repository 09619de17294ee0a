/*
 * Stateless singleton factory that returns a new SessionStore on every create call.
 */
package components.registrars;

import components.ComponentContainer;
import components.ComponentFactory;
import platform.SessionStore;

public final class SimpleComponentFactory implements ComponentFactory {
    public static final SimpleComponentFactory instance = new SimpleComponentFactory();

    private SimpleComponentFactory() {
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        // Needs nothing from the container, so the argument is ignored.
        return new SessionStore();
    }
}
