/*
 * Common superclass for the app's screens. Each instance registers with WashApplication in
 * onCreate and is passed to WashApplication.finishActivity in onDestroy, and it offers toast, SMS
 * and progress-dialog helpers that subclasses call from UI code and AsyncTask callbacks.
 */
package com.zenravik.c.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.zenravik.c.application.WashApplication;
import com.zenravik.c.ui.CustomProgressDialog;

import java.util.ArrayList;

public class Base extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WashApplication.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WashApplication.finishActivity(this);
    }

    public void showToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }

    public void SMS(String to, String content) {
        // Trailing zeros of a decimal are stripped first, then divideMessage splits the text into
        // parts that each fit one SMS; null intent lists mean no sent or delivery callback.
        content = subZeroAndDot(content);
        SmsManager smsMgr = SmsManager.getDefault();
        ArrayList<String> messages = smsMgr.divideMessage(content);
        smsMgr.sendMultipartTextMessage(to, null, messages, null, null);
    }

    public static String subZeroAndDot(String s){
        // Example: "12.0" and "12.00" become "12"; "12.05" is kept. A string with no dot, or whose
        // first dot is its first character, is returned unchanged.
        if(s.indexOf(".") > 0){
            s = s.replaceAll("\\.0+(?!\\d)", "");
        }
        return s;
    }

    /**
     * Uses the given activity, not this, and an empty message; the dialog is already showing on
     * return and the caller must dismiss it, as the AsyncTasks do in onPostExecute.
     */
    public CustomProgressDialog showProgressDialog(Activity activity) {
        CustomProgressDialog dialog = new CustomProgressDialog(activity, "");
        dialog.show();
        return dialog;
    }

    public CustomProgressDialog showProgressDialog(String message) {
        CustomProgressDialog dialog = new CustomProgressDialog(this, message);
        dialog.show();
        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
