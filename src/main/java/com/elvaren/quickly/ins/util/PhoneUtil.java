/*
 * Static helpers for device and locale details, plus a reusable two-button confirmation dialog.
 * Most telephony readers check READ_PHONE_STATE themselves and fall back to "NoSim" or an empty
 * string instead of throwing. requestPhoneStatePermission starts the runtime request and records
 * the current grant state in AppConfig.
 */
package com.elvaren.quickly.ins.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.MyApplication;

import java.util.Locale;

public class PhoneUtil {
    /**
     * Joins the default locale's language and country with an underscore, e.g. "en_US"; a locale
     * without a country yields "en_".
     */
    public static String getLocale() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * Returns "NoSim" both when the permission is missing and when the SIM country code is empty,
     * so callers cannot tell those cases apart.
     */
    public static String getSimCountry(Context context) {
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "NoSim";
        }
        String sim = getTelephonyManager(context).getSimCountryIso();
        if (TextUtils.isEmpty(sim)) {
            return "NoSim";
        }
        return sim;
    }

    /**
     * The dialog is non-cancelable, so back presses and outside taps do nothing. Only the close
     * icon or the OK button end it; each dismisses first and then calls the listener, which must
     * not be null.
     */
    public static void showConfirmDialog(Context context, String upMessage, DialogListener listener) {
        View layout = LayoutInflater.from(context).inflate(R.layout.b1, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(layout).setCancelable(false).show();
        // Clearing the window background lets the inflated layout's own background show without
        // the default dialog frame behind it.
        dialog.getWindow().setBackgroundDrawable(null);
        TextView upTextView = (TextView) layout.findViewById(R.id.oq);
        Button btnOk = (Button) layout.findViewById(R.id.op);
        ImageView close = (ImageView) layout.findViewById(R.id.c3);
        upTextView.setText(upMessage);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onCancel();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onConfirm();
            }
        });
    }

    /**
     * On API 23+ without the permission, this requests it with requestCode, and
     * returns false right away; the answer arrives later in onRequestPermissionsResult.
     * AppConfig.setPhoneStateGranted mirrors the return value. Below API 23 permissions are granted at
     * install, so the result is always true.
     */
    public static boolean requestPhoneStatePermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(MyApplication.getInstance(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.READ_PHONE_STATE}, requestCode);
                AppConfig.setPhoneStateGranted(false);
                return false;
            }
            AppConfig.setPhoneStateGranted(true);
            return true;
        }
        AppConfig.setPhoneStateGranted(true);
        return true;
    }


    /**
     * Without the permission this returns an empty string; from O on it reads getImei, on earlier
     * versions getDeviceId.
     */
    public static String getDeviceImei(Context context) {
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return getTelephonyManager(context).getImei();
        }
        else {//below O
            return getTelephonyManager(context).getDeviceId();
        }
    }

    public static boolean isUsRegion(){
        // Substring match in lower or upper case only. For example the SIM code "us" matches, but
        // "Us" would not.
        return AppConfig.simCountry.contains("us") || AppConfig.simCountry.contains("US");
    }

    /**
     * Unlike the other readers this checks no permission; a missing telephony service or an empty
     * operator name both give "NoSim".
     */
    public static String getCarrierName(Context context) {
        String carrierName = "";
        TelephonyManager carrierTM = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (carrierTM != null) {
            carrierName = carrierTM.getNetworkOperatorName();
        }
        if (carrierName == null || carrierName.length() == 0) {
            return "NoSim";
        }
        return carrierName;
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public interface DialogListener {
        void onConfirm();

        void onCancel();
    }
}
