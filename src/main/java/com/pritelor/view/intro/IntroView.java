package com.pritelor.view.intro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dratavan.telrivia.R;
import com.pritelor.view.SetupPageActivity;

/**
 * First screen for a user who is not signed in: a short intro that leads to the setup page.
 */
public class IntroView extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        findViewById(R.id.btnIntroStart).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent setupActivity = new Intent(this, SetupPageActivity.class);
        startActivity(setupActivity);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }
}
