package util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceInfo {
    /**
     * True when the device has a phone radio.
     */
    public static boolean isPhone(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
}
