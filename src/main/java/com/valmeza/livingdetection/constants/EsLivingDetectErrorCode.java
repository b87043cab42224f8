package com.valmeza.livingdetection.constants;

public class EsLivingDetectErrorCode {

    public static final int ELD_SUCCESS = 0;
    // the front camera can't be used, or the engine answered with an error
    public static final int ELD_EXCEPTION = 1;
    public static final int ELD_PERMISSION = 2;
    public static final int ELD_TIMEOUT = 3;
    // the user left the check
    public static final int ELD_CANCLE = 4;
}
