package obvalin.utility;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;

/**
 * Opens the vendor screen (Xiaomi, Huawei, Oppo, Vivo, ...) where the user lets the app start in the background
 */
public class AutoStartPermissionHelper {
    private static final AutoStartPermissionHelper ourInstance = new AutoStartPermissionHelper();

    // {package, activity} of the known vendor auto-start screens
    private static final String[][] AUTO_START_SCREENS = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"},
            {"com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"},
            {"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"},
            {"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"},
            {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"com.asus.mobilemanager", "com.asus.mobilemanager.autostart.AutoStartActivity"},
            {"com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"},
            {"com.evenwell.powersaving.g3", "com.evenwell.powersaving.g3.exception.PowerSaverExceptionActivity"},
            {"com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"},
            {"com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"}
    };

    public static AutoStartPermissionHelper getInstance() {
        return ourInstance;
    }

    private AutoStartPermissionHelper() {
    }

    public boolean isAutoStartPermissionAvailable(Context context) {
        return findAutoStartScreen(context) != null;
    }

    /**
     * Opens the device's auto-start screen
     *
     * @return true if a screen was opened
     */
    public boolean getAutoStartPermission(Context context) {
        Intent intent = findAutoStartScreen(context);
        if (intent == null) return false;
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Asks the user to allow auto start, then opens the device's screen for it
     */
    public void showAlert(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(Restring.getString(context, R.string.please_grant_permission))
                .setPositiveButton(Restring.getString(context, R.string.ok_text), (dialog, which) -> getAutoStartPermission(context))
                .setNegativeButton(Restring.getString(context, R.string.cancel_text), null)
                .show();
    }

    private Intent findAutoStartScreen(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (String[] screen : AUTO_START_SCREENS) {
            Intent intent = new Intent().setComponent(new ComponentName(screen[0], screen[1]));
            if (!packageManager.queryIntentActivities(intent, 0).isEmpty()) {
                return intent;
            }
        }
        return null;
    }
}
