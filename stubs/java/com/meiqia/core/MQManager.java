/*
 * Stand-in for the Meiqia customer-chat SDK (com.meiqia.core), which no registry here serves; the app reaches it once,
 * to close the chat service when the main screen goes. A chat service needs Meiqia's servers: this one holds no
 * connection, so closing it has nothing to end.
 */
package com.meiqia.core;

import android.content.Context;

public class MQManager {

    private static MQManager instance;

    public static MQManager getInstance(Context context) {
        if (instance == null) instance = new MQManager();
        return instance;
    }

    public void closeMeiqiaService() {
    }
}
