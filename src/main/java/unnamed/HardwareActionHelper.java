/*
 * Keeps two preference values, a game-action flag and the app version code at which the hardware
 * action was last completed, and decides from the stored version whether the hardware action still
 * has to be done.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mivinex.wifiplus.activity.HardwarePointActivity;

public class HardwareActionHelper {

    public static int maxHardwarePoints = 100;
    public static int maxGamePoints = 100;

    public static synchronized void setGameAction(Context context, boolean isGameAction){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean("GAME_ACTION",isGameAction).commit();
    }

    /**
     * Returns false when no version is stored (0). When the stored version is older than the
     * running one, it clears the point-finished flag and the download info. If the POINT meta-data
     * is yes, it also stores 0 and returns false; otherwise it returns true but keeps the old
     * version, so the clearing repeats on each call. Example: stored 5, running 7, POINT yes gives
     * false until saveHardwareVersion stores 7.
     */
    public static boolean checkHardwareAction(Context context){//true过关
        boolean result = false;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int version = sp.getInt("HARDWARE_ACTION_VERSION", 0);
        if ( version != 0){
            if (version < DeviceInfo.versionCode){
                String pointFlag = CommonUtils.getMetaDataString(context, "POINT");
                HardwarePointActivity.savePointFinished(context,false);
                HardwarePointActivity.saveDownloadInfo(context,"");
                if( pointFlag != null && pointFlag.equals("yes")){
                    sp.edit().putInt("HARDWARE_ACTION_VERSION",0).commit();//版本号不一致，需要重新检查
                }else result = true;
            }else result = true;
        }
        return result;
    }

    public static synchronized void saveHardwareVersion(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt("HARDWARE_ACTION_VERSION",DeviceInfo.versionCode).commit();
    }

    public static boolean isGameAction(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("GAME_ACTION", false);
    }
}
