/*
 * Keeps the server's record of this device's push registration id in step with the current user.
 * setRegIdToServer and clearRegIdOfServer first work out from shared preferences whether a request
 * is needed, then send one request under TAG. On both success and error they store the reg id,
 * user id and a state code (0 clear failed, 1 cleared, 2 set failed, 3 set). A failed call is
 * therefore retried on the next invocation, and a successful one is not repeated. The single
 * instance is created lazily under the class lock.
 */
package com.xiaomi.shop2;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xiaomi.shop2.io.http.RequestQueueManager;
import com.xiaomi.shop2.io.http.ShopJSONRequest;
import com.xiaomi.shop2.util.Coder;
import com.xiaomi.shop2.util.Device;
import com.xiaomi.shop2.util.DeviceUtil;
import com.xiaomi.shop2.util.Log;
import com.xiaomi.shop2.util.PreferenceUtil;

import java.util.HashMap;

public class MiPushRegIdManager {
    private static MiPushRegIdManager sMiPushRegIdManager;

    public static synchronized MiPushRegIdManager getInstance(){
        if (sMiPushRegIdManager == null){
            sMiPushRegIdManager = new MiPushRegIdManager();
        }
        return sMiPushRegIdManager;
    }

    private static final String TAG = "MiPushRegIdManager";

    private static final String URL_SET_REGID = "https://api.shop.example/v1/msg_center/collect_regid";
    private static final String URL_CLEAR_REGID = "https://api.shop.example/v1/msg_center/cancel_regid";

    private static final String PREF_MIPUSH_REGID_KEY = "pref_mipush_regid";
    private static final String PREF_MIPUSH_USERID_KEY = "pref_mipush_userid";
    private static final String PREF_REGID_STATE_KEY = "pref_mipush_regid_set_state";

    private static final String PARAM_KEY_REGID = "regId";
    private static final String PARAM_KEY_DEVICE = "device";
    private static final String PARAM_KEY_PRODUCT = "product";
    private static final String PARAM_KEY_APPOTHERS = "appOthers";

    /**
     * State codes stored under PREF_REGID_STATE_KEY; a missing value reads as 0, the same as a
     * failed clear.
     */
    private static final int REG_ID_CLEAR_SUCCESS = 1;
    private static final int REG_ID_CLEAR_FAILED = 0;
    private static final int REG_ID_SET_SUCCESS = 3;
    private static final int REG_ID_SET_FAILED = 2;

    /**
     * Takes the latest reg id and user id, either of which may be null or empty; nothing is sent
     * when getRegIdToSet returns null or empty.
     */
    public void setRegIdToServer(final String regId,final String finalUid){
        final String finalRegId = getRegIdToSet(regId, finalUid);
        if(TextUtils.isEmpty(finalRegId)){
            //TODO 需要提交的regId为空。不操作
            Log.d(TAG, "no need to set regid.finalRegId is null.");
            return;
        }
        Log.d(TAG, "setRegIdToServer will set regid. %s. %s",finalRegId,finalUid);
        //TODO 需要提交的regId不为空
        ShopJSONRequest shopJSONRequest = ShopJSONRequest
                .builder()
                .setUrl(URL_SET_REGID)
                .addParams(getRegIdMapParams(finalRegId))
                .setShouldCache(false)
                .setTag(TAG)
                .setClass(String.class)
                .setListner(
                    new Response.SimpleListener<String>() {
                        @Override
                        public void onSuccess(String shopIndex, boolean isFromCache) {
                            // Success stores the pair with state 3, so a later call with the same
                            // values sends nothing.
                            setRegInfoToPref(finalRegId,finalUid);
                            setRegIdStateToPref(REG_ID_SET_SUCCESS);
                            Log.d(TAG, "setRegIdToServer, onSuccess");
                        }

                        @Override
                        public void onError(VolleyError e) {
                            //TODO 无论成功失败都要把regid设置到pref，还有一个状态标示位
                            setRegInfoToPref(finalRegId,finalUid);
                            // Error still stores the pair, but with state 2, so a later call with
                            // the same values resends the stored reg id.
                            setRegIdStateToPref(REG_ID_SET_FAILED);
                            Log.d(TAG, "setRegIdToServer, onError,, %s.", e);
                        }
                }).build();
        RequestQueueManager manager = RequestQueueManager.getInstance();
        // Set and clear requests share TAG, so clearing by that tag reaches pending requests of
        // either kind before this one is added.
        manager.clearRequest(TAG);
        manager.addRequest(shopJSONRequest);
    }

    /**
     * Sends a clear for the stored reg id unless none is stored or the last clear succeeded;
     * either outcome writes the reg id back with a null user id.
     */
    public void clearRegIdOfServer(){
        final String finalRegId = getRegIdToClear();
        if(TextUtils.isEmpty(finalRegId)){
            // need not to clear this regid.
            Log.d(TAG, "no need to clear regid. %s.",finalRegId);
        }else{
            Log.d(TAG, "clearRegIdOfServer will clear regid. %s.",finalRegId);
            ShopJSONRequest shopJSONRequest = ShopJSONRequest
                    .builder()
                    .setUrl(URL_CLEAR_REGID)
                    .addParams(getRegIdMapParams(finalRegId))
                    .setShouldCache(false)
                    .setTag(TAG)
                    .setClass(String.class)
                    .setListner(
                    new Response.SimpleListener<String>() {
                        @Override
                        public void onSuccess(String shopIndex, boolean isFromCache) {
                            // Keeps the reg id but nulls the user id, so a later setRegIdToServer
                            // with a non-empty uid sees a user change and reports again.
                            setRegInfoToPref(finalRegId,null);
                            setRegIdStateToPref(REG_ID_CLEAR_SUCCESS);
                            Log.d(TAG, "clearRegIdOfServer, onSuccess");
                        }

                        @Override
                        public void onError(VolleyError e) {
                            //TODO 无论成功失败都要把regid设置到pref，还有一个状态标示位
                            setRegInfoToPref(finalRegId,null);
                            // State 0 keeps getRegIdToClear returning the stored reg id, so the
                            // next clear retries.
                            setRegIdStateToPref(REG_ID_CLEAR_FAILED);
                            Log.d(TAG, "clearRegIdOfServer, onError,, %s.", e);
                        }
                    }).build();
            RequestQueueManager manager = RequestQueueManager.getInstance();
            manager.clearRequest(TAG);
            manager.addRequest(shopJSONRequest);
        }
    }
    /**
     * 返回需要上报到服务器的regid，无需上报时返回null
     * @param regid
     * @param uid
     * @return
     */
    private String getRegIdToSet(String regid,String uid){

        // Example: stored reg id "a", uid "u1", state 2. Calling with (null, "u1") takes the first
        // branch and returns "a" for a retry; with state 3 it returns null. Calling with ("b",
        // "u1") or ("a", "u2") takes the else branch.
        String localRegId = getRegIdFromPref();
        String localUid = getUidFromPref();
        // The first branch means nothing new: the given reg id is empty or equals the stored one,
        // and the user id is unchanged.
        if((TextUtils.isEmpty(regid) || regid.equals(localRegId))
                && idIsEqual(localUid,uid)){
            if(TextUtils.isEmpty(localRegId)){
                Log.d(TAG, "getRegIdToSet, no local regId exist, return null.");
                return null;
            }
            int regIdState = getRegIdStateFromPref();
            if(regIdState == REG_ID_SET_SUCCESS){
                Log.d(TAG, "getRegIdToSet, regId has been set, return null.%s, %s",localRegId,regIdState);
                return null;
            }
            Log.d(TAG, "getRegIdToSet, local regId need been set..%s, %s",localRegId,regIdState);
            //此时是regid和uid都是惯的，但是之前服务器没有成功的，需要再次发起请求
            return localRegId;
        }else{
            Log.d(TAG, "getRegIdToSet, new regId or uid, must report.%s->%s, %s->%s",
                    localRegId,regid,localUid,uid);
            // A null regid with a changed uid reports the stored reg id instead. An empty non-null
            // regid is returned as is and then skipped by the caller's isEmpty check.
            return regid == null ? localRegId : regid;
        }
    }

    private boolean idIsEqual(String uid,String cuid){
        // A stored null uid matches null or empty; otherwise exact equality applies, so a stored
        // empty string does not match null.
        return uid == null ? TextUtils.isEmpty(cuid) : uid.equals(cuid);
    }


    //找到现网pref里的regid,如果为空，直接跳出，
    //否则，对比服务状态是不是清空操作,成功或不成功.都需要做删除操作
    private String getRegIdToClear(){
        //找到现网pref里的regid,如果为空，直接跳出，否则，对比状态是不是清空
        String localRegId = getRegIdFromPref();
        if(TextUtils.isEmpty(localRegId)){
            Log.d(TAG, "getRegIdToClear, no local regId exist, return null.");
            return null;
        }
        int regIdState = getRegIdStateFromPref();
        if(REG_ID_CLEAR_SUCCESS == regIdState){
            //服务器调用清空成功的，后续不需要重复调用。返回null;
            Log.d(TAG, "getRegIdToClear, regId has been cleared, return null.%s, %s",localRegId,regIdState);
            return null;
        }else{
            //未调用成功清空方法
            Log.d(TAG, "getRegIdToClear, local regId need been clear.%s, %s",localRegId,regIdState);
            return localRegId;
        }
    }

    private String getRegIdFromPref(){
        return PreferenceUtil.getStringPref(ShopApp.instance,PREF_MIPUSH_REGID_KEY, null);
    }

    private String getUidFromPref(){
        return PreferenceUtil.getStringPref(ShopApp.instance,PREF_MIPUSH_USERID_KEY, null);
    }

    private void setRegInfoToPref(String regId,String uid){
        PreferenceUtil.setStringPref(ShopApp.instance, PREF_MIPUSH_REGID_KEY, regId);
        // Both keys are overwritten together; the clear path passes a null uid to record that no
        // user owns the reg id.
        PreferenceUtil.setStringPref(ShopApp.instance, PREF_MIPUSH_USERID_KEY, uid);
    }

    private int getRegIdStateFromPref(){
        //保存一个regid状态在pref。0为清空失败，1为清空成功，2为提交失败，3为提交成功
        return PreferenceUtil.getIntPref(ShopApp.instance,PREF_REGID_STATE_KEY,0);
    }

    private void setRegIdStateToPref(int state){
        PreferenceUtil.setIntPref(ShopApp.instance, PREF_REGID_STATE_KEY, state);
    }

    /**
     * Request body for both endpoints: the reg id, the MD5 of Device.IMEI, Device.DEVICE and the
     * token from DeviceUtil.getDToken().
     */
    private HashMap<String,String> getRegIdMapParams(String finalRegId){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(PARAM_KEY_REGID, finalRegId);
        map.put(PARAM_KEY_DEVICE, Coder.encodeMD5(Device.IMEI));
        map.put(PARAM_KEY_PRODUCT, Device.DEVICE);
        map.put(PARAM_KEY_APPOTHERS, DeviceUtil.getDToken());
        return map;
    }

}
