package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Shows the string resource of that name as a short toast.
     */
    public static void toastByResName(Context context, String resName) {
        Toast.makeText(context, ResourceUtils.getStringId(context, resName), Toast.LENGTH_SHORT).show();
    }
}
