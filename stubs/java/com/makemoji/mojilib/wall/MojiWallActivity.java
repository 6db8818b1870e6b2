// Stand-in for com.makemoji.mojilib.wall.MojiWallActivity (Makemoji mojilib), which is not served:
// there is no wall of emoji to pick from, so it finishes at once with RESULT_CANCELED and the caller
// reads nothing.
package com.makemoji.mojilib.wall;

import android.app.Activity;
import android.os.Bundle;

public class MojiWallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
