/*
 * Gives the package one lazily created message source. Every getInstance call re-runs createBundle
 * and supplies pl.com.galnolix.dbpos.messages as the jar bundle name.
 */
package pl.com.galnolix.dbpos;

import unnamed.LocalizedMessages;

public class  MessagesBundle extends LocalizedMessages
{
        private static MessagesBundle instance = null;
        
        private MessagesBundle(){		
        }

        public static MessagesBundle getInstance(){
                if (instance == null){
                        instance = new MessagesBundle();
                }
                instance.createBundle();
                return instance;
        }
        
        @Override
        public String getBundleNameJar(){
                return "pl.com.galnolix.dbpos.messages";
        }
}
