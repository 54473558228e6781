package com.symetor.cpc.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.symetor.cpc.BaseActivity;

import java.util.Map;
import java.util.UUID;

/**
 * The cloud face check (liveness through the activity's CloudAuthenticationController; its result comes back to
 * MainActivity as request 3). The ids of the current check are read by the page (getUUID, getSysEvtTraceID).
 */
public class ScanFace {
    /** This check's id at the cloud platform. */
    public static String Apl_Exmp_ID_UUID;
    public static String Cst_ID;
    public static String Cst_Nm;
    public static String Crdt_No;
    public static String MobileNo;
    /** The trace id of this check's event. */
    public static String SYS_EVT_TRACE_ID;
    private static Context context;

    /**
     * Starts a check of the named person: with the camera permission at once, otherwise after the user grants
     * it (request 4570, on which MainActivity calls initFace).
     */
    public static void myface(Context context, String background, String name, String certificate) throws Exception {
        ScanFace.context = context;
        Map<String, String> user = LoginUtils.getUser(context);
        Apl_Exmp_ID_UUID = UUID.randomUUID().toString().replace("-", "");
        Cst_ID = user.get("USERID");
        Cst_Nm = name;
        Crdt_No = certificate;
        MobileNo = user.get("PHONE");
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            initFace(Apl_Exmp_ID_UUID, Cst_ID, Cst_Nm, Crdt_No, MobileNo);
        } else {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, 4570);
        }
    }

    /**
     * Opens the liveness capture of the check for result 3.
     */
    public static void initFace(String uuid, String cstId, String cstNm, String crdtNo, String mobile) {
        Apl_Exmp_ID_UUID = uuid;
        SYS_EVT_TRACE_ID = UUID.randomUUID().toString().replace("-", "");
        ((BaseActivity) context).getController().startLivenessActivity(context, 3);
    }
}
