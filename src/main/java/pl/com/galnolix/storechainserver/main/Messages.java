/*
 * Lazily created singleton that supplies translated interface strings from the messages bundle in
 * this package.
 */
package pl.com.galnolix.storechainserver.main;

import unnamed.LocalizedMessages;

/**
 * Tłumaczenia (czyta je z pliku messages*.properties)
 */
class Messages
        extends LocalizedMessages {
    //******************************************************************************************************************
    // Dane składowe
    //******************************************************************************************************************

    private static Messages instance = null;

    private Messages() {
    }

    static Messages getInstance() {
        if (instance == null) {
            instance = new Messages();
        }
        // createBundle runs on every getInstance call, not only on first creation, so each string
        // lookup made through getInstance() repeats it.
        instance.createBundle();
        return instance;
    }

    @Override
    public String getBundleNameJar() {
        return "pl.com.galnolix.storechainserver.main.messages";
    }
}
