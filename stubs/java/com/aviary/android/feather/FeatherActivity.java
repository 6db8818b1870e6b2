// Stand-in for com.aviary.android.feather.FeatherActivity (Aviary photo-editor SDK), which is not
// served: the editor stands aside and returns the picture it was started with (RESULT_OK, the same
// data Uri) at once.
package com.aviary.android.feather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FeatherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().setData(getIntent().getData()));
        finish();
    }
}
