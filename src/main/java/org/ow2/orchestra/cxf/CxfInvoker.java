package org.ow2.orchestra.cxf;

/**
 * CXF invoker extension, registered with the engine's extension service by its class.
 */
public class CxfInvoker {
}
