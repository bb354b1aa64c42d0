/*
 * Stand-in for the host engine's type: keeps the extension classes in the order they were added.
 */
package org.ow2.orchestra.osgi;

import java.util.LinkedHashSet;
import java.util.Set;

public class OrchestraExtensionService {

    private final Set<Class<?>> extensions = new LinkedHashSet<Class<?>>();

    public void addExtension(Class<?> extension) {
        extensions.add(extension);
    }

    public void removeExtension(Class<?> extension) {
        extensions.remove(extension);
    }

    public Set<Class<?>> getExtensions() {
        return extensions;
    }
}
