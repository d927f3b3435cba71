package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

import j0.p_2;

/**
 * Kind selects the sensor: 0 temperature, 1 heart rate, 2 power, and anything else cadence. The
 * kind has to match the type of handle the plugin returns, or the cast in a throws.
 */
class ConnectHandler implements com.dsi.ant.plugins.antplus.pccbase.e_2.b_2 {
    final AntSensorManager owner;
    final AsyncScanController.AsyncScanResultDeviceInfo deviceInfo;

    public final int kind;


    /**
     * Every branch stores the same two fields; the kind only matters later, in a.
     */
    public ConnectHandler(AntSensorManager owner, AsyncScanController.AsyncScanResultDeviceInfo deviceInfo, int kind) {
        super();
        this.kind = kind;
        switch (kind) {
            case 1: {
                this.owner = owner;
                this.deviceInfo = deviceInfo;
                break;
            }
            case 2: {
                this.owner = owner;
                this.deviceInfo = deviceInfo;
                break;
            }
            case 3: {
                this.owner = owner;
                this.deviceInfo = deviceInfo;
                break;
            }
            default: {
                this.owner = owner;
                this.deviceInfo = deviceInfo;

            }
        }
    }


    @Override  // com.dsi.ant.plugins.antplus.pccbase.e_2.b_2
    public void a(com.dsi.ant.plugins.antplus.pccbase.e_2 result, k0.d_2 resultCode, k0.b_2 initialDeviceState) {
        switch (kind) {

            case 0: {
                p_2 pcc = (p_2) result;
                // On failure the handle is cleared and the id is taken from the scan result, since
                // no handle exists yet.
                if (resultCode != k0.d_2.SUCCESS) {
                    owner.temperaturePcc = null;
                    int id = deviceInfo.a();
                    owner.reportDeviceState("ant_temperature", id, "connect_failed", resultCode.toString());
                } else {
                    // The handle is stored before any listeners are attached, so that callbacks
                    // which read it through the owner find it already set.
                    owner.temperaturePcc = pcc;
                    owner.temperaturePcc.j();
                    int id = owner.temperaturePcc.h();

                    owner.reportDeviceState("ant_temperature", id, "connected", initialDeviceState.toString());

                    // PowerListener's a casts its owner to ConnectHandler and its b casts to
                    // AntSensorManager. Because this one is built with a ConnectHandler, a
                    // calibration event through b would throw.
                    owner.temperaturePcc.J(new PowerListener(this, id));
                }
                break;
            }
            case 1: {
                com.dsi.ant.plugins.antplus.pcc.k_2 pcc = (com.dsi.ant.plugins.antplus.pcc.k_2) result;
                if (resultCode != k0.d_2.SUCCESS) {
                    owner.hrPcc = null;
                    int id = deviceInfo.a();
                    owner.reportDeviceState("ant_hrate", id, "connect_failed", resultCode.toString());
                } else {
                    owner.hrPcc = pcc;
                    owner.hrPcc.j();
                    int id = owner.hrPcc.h();

                    owner.reportDeviceState("ant_hrate", id, "connected", initialDeviceState.toString());

                    // The numbers 0 to 2 only select a constructor branch; all three listeners
                    // behave the same.
                    owner.hrPcc.H(new HeartRateDataListener(this, id, 0));
                    owner.hrPcc.G(new HeartRateDataListener(this, id, 1));
                    owner.hrPcc.C(new HeartRateDataListener(this, id, 2));
                    owner.hrPcc.D(new NoOpDataListener(this, 0));
                    owner.hrPcc.E(new NoOpDataListener(this, 1));
                }
                break;
            }

            case 2: {
                AntPlusBikePowerPcc pcc = (AntPlusBikePowerPcc) result;
                if (resultCode != k0.d_2.SUCCESS) {
                    owner.powerPcc = null;
                    int id = deviceInfo.a();
                    owner.reportDeviceState("ant_power", id, "connect_failed", resultCode.toString());
                } else {
                    owner.powerPcc = pcc;
                    owner.powerPcc.j();
                    int id = owner.powerPcc.h();

                    owner.reportDeviceState("ant_power", id, "connected", initialDeviceState.toString());

                    owner.powerPcc.R(new PowerDataListener(this, id, 2));
                    owner.powerPcc.S(new PowerDataListener(this, id, 3));
                    // The speed and distance listeners get the wheel circumference that is current
                    // at connect time.
                    owner.powerPcc.U(new SpeedListener(this, owner.wheelCircumference, id));
                    owner.powerPcc.T(new DistanceListener(this, owner.wheelCircumference, id));
                    owner.powerPcc.Q(new PowerEventListener(this, 5));
                    owner.powerPcc.X(new PowerDataListener(this, id, 4));
                    owner.powerPcc.e0(new PowerEventListener(this, 6));

                    owner.powerPcc.Y(new PowerEventListener(this, 7));
                    owner.powerPcc.Z(new PowerEventListener(this, 8));
                    owner.powerPcc.a0(new PowerEventListener(this, 0));
                    owner.powerPcc.V(new PowerEventListener(this, 1));
                    owner.powerPcc.P(new PowerDataListener(this, id, 0));
                    owner.powerPcc.W(new PowerEventListener(this, 2));
                    owner.powerPcc.F(new PowerDataListener(this, id, 1));
                    owner.powerPcc.G(new PowerEventListener(this, 3));
                    owner.powerPcc.H(new PowerEventListener(this, 4));
                }
                break;
            }

            default: {
                j0.b_2 pcc = (j0.b_2) result;
                if (resultCode != k0.d_2.SUCCESS) {
                    owner.cadencePcc = null;
                    int id = deviceInfo.a();
                    owner.reportDeviceState("ant_cadence", id, "connect_failed", resultCode.toString());
                } else {
                    owner.cadencePcc = pcc;
                    owner.cadencePcc.j();
                    int id = owner.cadencePcc.h();

                    owner.reportDeviceState("ant_cadence", id, "connected", initialDeviceState.toString());

                    owner.cadencePcc.I(new SensorDataListener(this, id, 0));
                    owner.cadencePcc.C(new SensorDataListener(this, id, 1));
                }
            }
        }
    }
}
