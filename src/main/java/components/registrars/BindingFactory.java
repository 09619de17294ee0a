/*
 * Stateless singleton factory that wraps the container's BaseDependency in a new WrappedComponent
 * on each create call.
 */
package components.registrars;

import components.ComponentContainer;
import components.ComponentFactory;
import platform.BaseDependency;
import wrapper.WrappedComponent;

public final class BindingFactory implements ComponentFactory {
    public static final BindingFactory instance = new BindingFactory();

    private BindingFactory() {
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        // Uses get rather than getProvider, so the dependency is resolved at creation time.
        return new WrappedComponent(componentContainer.get(BaseDependency.class));
    }
}
