/*
 * One entry of ModelPrivilege's list, pairing a service name and a service id, both strings, with
 * a TurnOn flag.
 */
package com.drarevel.expresscash.Model2.SystemServices.Privilege;

import com.google.gson.annotations.SerializedName;

public class Privilages {

    /**
     * A primitive boolean, so an absent or null TurnOn reads as false. The getter is named
     * getTurnOn rather than isTurnOn.
     */
    @SerializedName("TurnOn")
    private boolean TurnOn;

    @SerializedName("ServiceName")
    private String ServiceName;

    @SerializedName("ServiceId")
    private String ServiceId;

    public boolean getTurnOn() {
        return TurnOn;
    }

    public void setTurnOn(boolean TurnOn) {
        this.TurnOn = TurnOn;
    }

    public String getServiceName() {
        return ServiceName;
    }

    public void setServiceName(String ServiceName) {
        this.ServiceName = ServiceName;
    }

    public String getServiceId() {
        return ServiceId;
    }

    public void setServiceId(String ServiceId) {
        this.ServiceId = ServiceId;
    }

    @Override
    public String toString() {
        return "ClassPojo [TurnOn = "+TurnOn+", ServiceName = "+ServiceName+", ServiceId = "+ServiceId+"]";
    }
}
