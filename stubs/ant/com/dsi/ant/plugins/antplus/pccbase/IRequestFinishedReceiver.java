/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Receiver of a request's result.
 */
package com.dsi.ant.plugins.antplus.pccbase;

import com.dsi.ant.plugins.antplus.pcc.defines.RequestStatus;

public interface IRequestFinishedReceiver {
    void onNewRequestFinished(RequestStatus result);
}
