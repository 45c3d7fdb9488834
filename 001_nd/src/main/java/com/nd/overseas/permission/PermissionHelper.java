/*
 * Checks and requests the read and write external storage permissions. requestPermission either
 * calls request at once or first shows a non-cancelable system AlertDialog whose OK button calls
 * request. request adds a RequestFragment holding the callback; the fragment asks in onCreate,
 * turns the answer into Permission entries, removes itself and then calls back. The callback lives
 * only in that fragment's field.
 */
package com.nd.overseas.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.nd.overseas.r.Res;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage permission checks and requests of the guest flow. A request may first show a page that
 * explains why; the answer comes back through a headless fragment of the activity.
 */
public class PermissionHelper {
    /**
     * Tag under which each headless request fragment is added.
     */
    private static final String FRAGMENT_TAG = "nd_permission_request";
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public interface PermissionCallback {
        void onResult(List<Permission> list);
    }

    /**
     * True when every storage permission is granted.
     */
    public static boolean hasPermission(Context context) {
        // Stops at the first missing permission, so true needs both granted.
        for (String permission : STORAGE) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(final Activity activity, String tip, boolean showPrePage,
                                         final PermissionCallback callback) {
        // Without the explain page the system request starts at once.
        if (!showPrePage) {
            request(activity, callback);
            return;
        }
        // Not cancelable, so back or an outside touch cannot dismiss it; OK is the only way on,
        // and it starts the request.
        new AlertDialog.Builder(activity)
                .setTitle(Res.string.nd_apply_permission)
                .setMessage(tip)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request(activity, callback);
                    }
                })
                .show();
    }

    private static void request(Activity activity, PermissionCallback callback) {
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        // commitAllowingStateLoss lets the add go through even after the activity saved its state,
        // at the cost that the add may be lost on restore.
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * Asks for the storage permissions when added and removes itself once answered.
     */
    public static class RequestFragment extends Fragment {
        /**
         * Matched in onRequestPermissionsResult so answers to other requests are ignored.
         */
        private static final int REQUEST_CODE = 0x6e64;
        /**
         * Set by request before the fragment is added; a fragment the system recreates comes back
         * with it null, hence the null check before calling back.
         */
        PermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Asking in onCreate starts the system prompt as soon as the fragment is attached;
            // both STORAGE entries are asked together.
            requestPermissions(STORAGE, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            List<Permission> list = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                // Granted only when a matching result exists and equals PERMISSION_GRANTED; an
                // empty grantResults marks every entry denied. Example: two permissions with
                // results [GRANTED] give read true, write false.
                list.add(new Permission(permissions[i],
                        i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED));
            }
            // Removes itself before calling back, so the fragment is gone once answered.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback != null) {
                callback.onResult(list);
            }
        }
    }
}
