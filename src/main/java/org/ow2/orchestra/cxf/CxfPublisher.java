package org.ow2.orchestra.cxf;

/**
 * CXF publisher extension, registered with the engine's extension service by its class.
 */
public class CxfPublisher {
}
