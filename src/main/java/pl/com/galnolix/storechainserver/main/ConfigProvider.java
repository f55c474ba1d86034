/*
 * Supplies configuration text, failing with a server start exception.
 */
package pl.com.galnolix.storechainserver.main;

import unnamed.ServerStartException;

interface ConfigProvider {
    
    String getText() throws ServerStartException;
    
}
