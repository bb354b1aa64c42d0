/*
 * Registers the CXF invoker and publisher as engine extensions before the inherited start runs,
 * and removes them when the extension service is unset. Each overridden lifecycle method checks a
 * flag. If the flag is set, it wraps the private work method in the instance manager's onEntry,
 * onExit and onError calls. Otherwise it calls that work method directly. The flags are set only
 * in setInstanceManager, from the method names the manager reports.
 */
package org.ow2.orchestra.cxf.osgi;

import java.util.Set;

import org.apache.felix.ipojo.ComponentInstance;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;
import org.osgi.framework.BundleContext;
import org.ow2.orchestra.cxf.CxfInvoker;
import org.ow2.orchestra.cxf.CxfPublisher;
import org.ow2.orchestra.osgi.OrchestraExtensionService;
import org.ow2.orchestra.osgi.OrchestraWSEngineActivator;

/**
 * Decorates the {@link OrchestraWSEngineActivator} to allow extensions registration.
 */
public class OrchestraCxfActivator extends OrchestraWSEngineActivator implements
        Pojo {

    /** The instance manager if the instance is a POJO, null otherwise. */
    private InstanceManager instanceManager;

    /** Start Method Interceptor **/

    /** True if onEntry and onExit methods must be called. **/
    private boolean startIntercepted;

    /** unsetOrchestraExtensionService Method Interceptor **/

    /** True if onEntry and onExit methods must be called. **/
    private boolean unsetOrchestraExtensionServiceIntercepted;

    /**
     * Passes a null manager, so both flags stay false and calls run without the instance manager's
     * hooks.
     */
    public OrchestraCxfActivator(BundleContext context) {
        this(null, context);
    }

    private OrchestraCxfActivator(InstanceManager manager, BundleContext context) {
        super(context);
        setInstanceManager(manager);
    }

    /**
     * Registers the CXF extensions, then starts the engine.
     */
    @Override
    public void start() throws Exception {
        if (!startIntercepted) {
            doStart();
            return;
        }

        try {
            // An empty argument array is passed because start takes no parameters.
            instanceManager.onEntry(this, "start", new Object[] {});
            doStart();
            instanceManager.onExit(this, "start", null);
            return;
        } catch (Throwable e) {
            // onError receives the failure and the same Throwable is rethrown; onExit is reached
            // only when doStart completes.
            instanceManager.onError(this, "start", e);
            throw e;
        }
    }

    private void doStart() throws Exception {
        // Both extensions are added before super.start so they are registered when the engine
        // starts.
        orchestraExtensionService.addExtension(CxfInvoker.class);
        orchestraExtensionService.addExtension(CxfPublisher.class);
        super.start();
    }

    @Override
    public void unsetOrchestraExtensionService(
            OrchestraExtensionService orchestraExtensionService) {
        if (!unsetOrchestraExtensionServiceIntercepted) {
            doUnsetOrchestraExtensionService(orchestraExtensionService);
            return;
        }

        try {
            // This key joins the method name and its parameter type; it must match the string
            // tested in setInstanceManager or the hooks never fire.
            instanceManager.onEntry(this,
                    "unsetOrchestraExtensionService$org_ow2_orchestra_osgi_OrchestraExtensionService",
                    new Object[] { orchestraExtensionService });
            doUnsetOrchestraExtensionService(orchestraExtensionService);
            instanceManager
                    .onExit(this,
                            "unsetOrchestraExtensionService$org_ow2_orchestra_osgi_OrchestraExtensionService",
                            null);
            return;
        } catch (Throwable e) {
            instanceManager
                    .onError(this,
                            "unsetOrchestraExtensionService$org_ow2_orchestra_osgi_OrchestraExtensionService",
                            e);
            throw e;
        }
    }

    private void doUnsetOrchestraExtensionService(
            OrchestraExtensionService orchestraExtensionService) {
        // With no service currently held, removal is skipped but the superclass is still told to
        // unset.
        if (this.orchestraExtensionService != null) {
            this.orchestraExtensionService.removeExtension(CxfInvoker.class);
            this.orchestraExtensionService.removeExtension(CxfPublisher.class);
        }
        // Delegation comes after removal so the extensions are taken off the service that is being
        // unset.
        super.unsetOrchestraExtensionService(orchestraExtensionService);
    }

    private void setInstanceManager(InstanceManager manager) {
        // A null manager leaves the field null and both flags false.
        if (manager == null) {
            return;
        }

        this.instanceManager = manager;

        // A null set from the manager also leaves both flags false.
        Set registredMethods = instanceManager.getRegistredMethods();
        if (registredMethods != null) {

            if (registredMethods.contains("start")) {
                this.startIntercepted = true;
            }

            if (registredMethods
                    .contains("unsetOrchestraExtensionService$org_ow2_orchestra_osgi_OrchestraExtensionService")) {
                this.unsetOrchestraExtensionServiceIntercepted = true;
            }
        }
    }

    /**
     * Gets the {@link ComponentInstance}. This method is used to access
     * {@link ComponentInstance} of the service provider.
     * 
     * @return the {@link ComponentInstance}
     */
    public ComponentInstance getComponentInstance() {
        // This is null for instances built through the public constructor.
        return instanceManager;
    }
}
