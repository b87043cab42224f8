/*
 * The one callback through which a caller receives the finished check's EsLivingDetectResult.
 */
package com.valmeza.livingdetection.biz;

import com.valmeza.livingdetection.bean.EsLivingDetectResult;

public interface EsLivingDetectCallback {

    void onFinish(EsLivingDetectResult result);
}
