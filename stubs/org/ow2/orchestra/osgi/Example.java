/*
 * Does the host engine's part: binds an extension service, starts the component, then unbinds.
 */
package org.ow2.orchestra.osgi;

import java.util.Collections;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.ow2.orchestra.cxf.osgi.OrchestraCxfActivator;

public class Example {

    public static void main(String[] args) throws Exception {
        Framework framework = new FrameworkFactory().newFramework(
                Collections.singletonMap(Constants.FRAMEWORK_STORAGE, "target/felix-cache"));
        framework.start();
        OrchestraExtensionService service = new OrchestraExtensionService();
        OrchestraCxfActivator activator = new OrchestraCxfActivator(framework.getBundleContext());
        activator.setOrchestraExtensionService(service);
        activator.start();
        System.out.println("Engine started with extensions: " + activator.getStartedExtensions());
        activator.unsetOrchestraExtensionService(service);
        System.out.println("Extensions after unset: " + service.getExtensions());
        framework.stop();
        framework.waitForStop(0);
    }
}
