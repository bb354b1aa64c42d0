/*
 * Checks that the CXF activator adds CxfInvoker and CxfPublisher to the bound extension service
 * when started, and removes exactly those two when the service is unset. The first test uses the
 * plain BundleContext constructor, so no instance manager is attached. The other two build the
 * activator through the InstanceManager constructor, using a mock manager. For those, each method
 * whose id the manager reports as registered is expected to call onEntry, then onExit on success
 * or onError on failure, while unregistered methods make no callbacks. The service keeps insertion
 * order, so the list comparisons depend on order.
 */
package org.ow2.orchestra.cxf.osgi;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.felix.ipojo.InstanceManager;
import org.junit.Test;
import org.mockito.InOrder;
import org.osgi.framework.BundleContext;
import org.ow2.orchestra.cxf.CxfInvoker;
import org.ow2.orchestra.cxf.CxfPublisher;
import org.ow2.orchestra.osgi.OrchestraExtensionService;

public class OrchestraCxfActivatorTest {

    /**
     * This is the id iPOJO gives a method with parameters: the method name, '$', then the
     * parameter's class name with its dots turned into underscores. start takes no parameters, so
     * its id is just "start".
     */
    private static final String UNSET_ID =
            "unsetOrchestraExtensionService$org_ow2_orchestra_osgi_OrchestraExtensionService";

    private final OrchestraExtensionService service = new OrchestraExtensionService();

    private final InstanceManager manager = mock(InstanceManager.class);

    /** Built as iPOJO does it. */
    private OrchestraCxfActivator managed(String... methods) throws Exception {
        // Only the listed ids count as registered, so only those methods should call the manager.
        // The constructor is not public, hence the reflection.
        when(manager.getRegistredMethods()).thenReturn(new HashSet<String>(Arrays.asList(methods)));
        Constructor<OrchestraCxfActivator> constructor = OrchestraCxfActivator.class
                .getDeclaredConstructor(InstanceManager.class, BundleContext.class);
        constructor.setAccessible(true);
        return constructor.newInstance(manager, mock(BundleContext.class));
    }

    @Test
    public void startRegistersBothExtensionsThenUnsetRemovesThem() throws Exception {
        // No manager is attached here, so there are no callbacks and getComponentInstance gives
        // null.
        OrchestraCxfActivator activator = new OrchestraCxfActivator(mock(BundleContext.class));
        assertNull(activator.getComponentInstance());
        // A foreign extension goes in first: it should stay ahead of the two CXF classes after
        // start and survive the unset.
        service.addExtension(String.class);
        activator.setOrchestraExtensionService(service);

        activator.start();
        assertEquals(Arrays.asList(String.class, CxfInvoker.class, CxfPublisher.class),
                Arrays.asList(activator.getStartedExtensions().toArray()));

        // Unset takes out only the classes the activator added, so String.class stays.
        activator.unsetOrchestraExtensionService(service);
        assertEquals(Arrays.asList(String.class), Arrays.asList(service.getExtensions().toArray()));

        // Nothing is bound now.
        service.addExtension(CxfInvoker.class);
        // A second unset with nothing bound must change nothing, so the CxfInvoker added by hand
        // stays.
        activator.unsetOrchestraExtensionService(service);
        assertTrue(service.getExtensions().contains(CxfInvoker.class));
    }

    @Test
    public void managedCallsRunBetweenEntryAndExit() throws Exception {
        OrchestraCxfActivator activator = managed("start", UNSET_ID);
        assertSame(manager, activator.getComponentInstance());
        activator.setOrchestraExtensionService(service);

        activator.start();
        activator.unsetOrchestraExtensionService(service);

        InOrder order = inOrder(manager);
        // onEntry gets the call's arguments, an empty array for start. onExit gets null because
        // both methods return void.
        order.verify(manager).onEntry(activator, "start", new Object[] {});
        order.verify(manager).onExit(activator, "start", null);
        order.verify(manager).onEntry(activator, UNSET_ID, new Object[] { service });
        order.verify(manager).onExit(activator, UNSET_ID, null);
        assertNotNull(activator.getStartedExtensions());
        assertTrue(service.getExtensions().isEmpty());
    }

    @Test
    public void managedFailureGoesToOnErrorAndIsRethrown() throws Exception {
        // No service is set, so start is expected to throw NullPointerException.
        OrchestraCxfActivator activator = managed("start");
        try {
            activator.start();
            fail();
        } catch (NullPointerException e) {
            // The same exception object must reach onError before the test sees it rethrown.
            verify(manager).onError(activator, "start", e);
        }
        verify(manager, never()).onExit(any(), anyString(), any());

        // Not registered: no callbacks.
        activator.unsetOrchestraExtensionService(service);
        // The unset id is not registered, so this call makes no onEntry callback.
        verify(manager, never()).onEntry(any(), eq(UNSET_ID), any());
    }
}
