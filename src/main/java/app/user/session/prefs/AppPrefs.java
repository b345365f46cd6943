/*
 * Reads and writes two boolean settings through one shared instance. The agreement flag lives in
 * the "app_config" store via SPUtils, and the personal push flag goes through EMmkvUtil.
 */
package app.user.session.prefs;

import com.blankj.utilcode.util.SPUtils;
import com.valnoto.memorandum.everyday.util.EMmkvUtil;

public final class AppPrefs {

    public static final AppPrefs instance = new AppPrefs();

    public void setAgreementStatus(boolean status) {
        SPUtils.getInstance("app_config").put("agreement_status", status);
    }


    public boolean getPersonPush(){
        return EMmkvUtil.getBoolean("person_push");
    }

    public void setPersonPush(boolean status){
        EMmkvUtil.set("person_push",status);
    }

    public boolean getAgreementStatus() {
        // Returns false until setAgreementStatus has stored a value.
        return SPUtils.getInstance("app_config").getBoolean("agreement_status", false);
    }
}
