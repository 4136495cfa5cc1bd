// Stand-in for the ad SDK's helper, which no registry serves.
package com.zjsoft.funnyad.effects;

import android.content.Context;

public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
