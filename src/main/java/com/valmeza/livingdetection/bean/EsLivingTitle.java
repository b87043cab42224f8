package com.valmeza.livingdetection.bean;

import android.content.Context;

public class EsLivingTitle {

    // "blink" gives the string living_title_blink; an unknown key stays as it is
    public static String getTitleWithTitleEnum(Context context, String titleKey) {
        int id = context.getResources().getIdentifier("living_title_" + titleKey, "string", context.getPackageName());
        return id == 0 ? titleKey : context.getString(id);
    }
}
