// Stand-in for com.aviary.android.feather.common.AviaryIntent (Aviary photo-editor SDK), which is
// not served: the init intent names the stand-in AviaryCdsService, which does nothing.
package com.aviary.android.feather.common;

import android.content.Context;
import android.content.Intent;

import com.aviary.android.feather.cds.AviaryCdsService;

public class AviaryIntent {

    public static Intent createCdsInitIntent(Context context, String apiKey, String apiSecret) {
        return new Intent(context, AviaryCdsService.class);
    }
}
