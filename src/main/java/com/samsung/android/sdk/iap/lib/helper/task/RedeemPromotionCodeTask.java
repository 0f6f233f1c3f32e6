/*
 * Redeems a promotion code in the background. It builds a JSON parameter holding the code and
 * mode, sends it with the package name through the connector, and records the returned status in
 * the shared error object. When that status is 0, it parses the result text into a PromotionCodeVo
 * stored on the RedeemPromotionCode given to the constructor.
 */
package com.samsung.android.sdk.iap.lib.helper.task;

import a1.a_2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.sdk.iap.lib.R;
import com.samsung.android.sdk.iap.lib.service.RedeemPromotionCode;
import com.samsung.android.sdk.iap.lib.vo.PromotionCodeVo;

import org.json.JSONObject;

public class RedeemPromotionCodeTask extends BaseTask {
    private static final String TAG = RedeemPromotionCodeTask.class.getSimpleName();

    private String promoCode;
    private RedeemPromotionCode redeemPromotionCode;

    public RedeemPromotionCodeTask(RedeemPromotionCode redeemPromotionCode, a_2 listener, Context context, String promoCode, boolean isIapServiceAvailable, int mode, String packageName) {
        super(redeemPromotionCode, listener, context, isIapServiceAvailable, mode, packageName);
        this.promoCode = promoCode;
        this.redeemPromotionCode = redeemPromotionCode;
    }

    @Override
    protected Boolean doInBackground(String...  params) {
        Log.i(TAG, "doInBackground: start");
        try {
            JSONObject paramObj = new JSONObject();
            paramObj.put("promoCode", promoCode);
            paramObj.put("mode", mMode);
            String param = paramObj.toString();

            // If the bundle is null, the next branch turns that into error code -1002 with the
            // unknown-error message.
            Bundle bundle = mIapConnector.g(mPackageName, "10006", param);

            if (bundle != null) {
                mErrorVo.setError(bundle.getInt("STATUS_CODE"), bundle.getString("ERROR_STRING"));
            } else {
                mErrorVo.setError(-1002, mContext.getString(R.string.mids_sapps_pop_unknown_error_occurred));
            }

            // A nonzero status stops here with true. So true does not by itself mean success: the
            // error code tells the two cases apart.
            if (mErrorVo.getErrorCode() != 0) {
                Log.e(TAG, mErrorVo.getErrorString());
                return true;
            }

            // When the status is 0 but there is no result text, the method still returns true and
            // stores no value.
            if(bundle == null || TextUtils.isEmpty(bundle.getString("RESULT_OBJECT"))) {
                Log.w(TAG, "bundle or RESULT_OBJECT is null");
            } else {
                String packageVoList = bundle.getString("RESULT_OBJECT");
                JSONObject jsonObject = new JSONObject(packageVoList);
                PromotionCodeVo promotionCodeVo = new PromotionCodeVo(jsonObject);
                redeemPromotionCode.setPromotionCodeVo(promotionCodeVo);
            }

        } catch (Exception e) {
            // Any exception, including a malformed RESULT_OBJECT, ends here: the status is set to
            // -1002 and the method returns false.
            mErrorVo.setError(-1002, mContext.getString(R.string.mids_sapps_pop_unknown_error_occurred));
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
