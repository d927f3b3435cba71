/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Receiver of product information (no events in the stand-in).
 */
package com.dsi.ant.plugins.antplus.pccbase;

public interface IProductInformationReceiver {
}
