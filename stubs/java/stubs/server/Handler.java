package stubs.server;

import nav.sdk.DataNode;
import nav.sdk.XmlElement;

/**
 * Stand-in service: computes the reply to one request of the name it is registered under.
 */
public interface Handler {
    /**
     * @param request the request element, as the SDK wrote it
     * @return the root of the reply, as the SDK's parser of that request reads it
     * @throws ServiceError to refuse the request with a protocol error code
     */
    XmlElement reply(DataNode request) throws ServiceError;
}
