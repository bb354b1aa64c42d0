/*
 * Stand-in for the host engine's type: start() only records the extensions registered then.
 */
package org.ow2.orchestra.osgi;

import java.util.LinkedHashSet;
import java.util.Set;

import org.osgi.framework.BundleContext;

public class OrchestraWSEngineActivator {

    protected final BundleContext context;

    protected OrchestraExtensionService orchestraExtensionService;

    private Set<Class<?>> startedExtensions;

    public OrchestraWSEngineActivator(BundleContext context) {
        this.context = context;
    }

    public void setOrchestraExtensionService(OrchestraExtensionService orchestraExtensionService) {
        this.orchestraExtensionService = orchestraExtensionService;
    }

    public void unsetOrchestraExtensionService(OrchestraExtensionService orchestraExtensionService) {
        this.orchestraExtensionService = null;
    }

    public void start() throws Exception {
        startedExtensions = new LinkedHashSet<Class<?>>(orchestraExtensionService.getExtensions());
    }

    public Set<Class<?>> getStartedExtensions() {
        return startedExtensions;
    }
}
