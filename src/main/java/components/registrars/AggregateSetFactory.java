/*
 * Builds a ComponentSetHolder from every ComponentSetEntry the container can supply, as a
 * stateless singleton factory.
 */
package components.registrars;

import java.util.Set;

import components.ComponentContainer;
import components.ComponentFactory;
import versioning.ComponentSetHolder;

public final class AggregateSetFactory implements ComponentFactory {
    public static final AggregateSetFactory instance = new AggregateSetFactory();

    private AggregateSetFactory() {
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        // Gathers every registered entry of this type, including those RegistrationFactory
        // creates.
        Set entries = componentContainer.setOf(ComponentSetHolder.ComponentSetEntry.class);
        return new ComponentSetHolder(entries);
    }
}
