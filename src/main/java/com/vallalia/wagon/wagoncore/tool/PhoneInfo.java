/*
 * Singleton giving build properties and the telephony device id. init must be called with a
 * context before getIMEI, because the TelephonyManager is obtained only there.
 */
package com.vallalia.wagon.wagoncore.tool;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class PhoneInfo
{
    private static PhoneInfo mPhoneInfo = null;

    private Context mContext = null;

    private TelephonyManager tm = null;

    private PhoneInfo(){}

    public static PhoneInfo getInstance()
    {
        if ( null == mPhoneInfo )
        {
            mPhoneInfo = new PhoneInfo();
        }

        return mPhoneInfo;
    }

    public void init( Context context )
    {
        mContext = context;

        tm = ( TelephonyManager ) mContext.getSystemService( Context.TELEPHONY_SERVICE );
    }

    public String getIMEI()
    {
        // Asks the system on every call and caches nothing, unlike MobileUtil.getImei.
        return tm.getDeviceId();
    }

    public String getFingerPrint()
    {
        return Build.FINGERPRINT;
    }

    public String getModel()
    {
        return Build.MODEL;
    }

    public String getManufacturer()
    {
        return Build.MANUFACTURER;
    }

}
