/*
 * Runs a splash screen. It loads an animation, shows "V" plus the version name, and plays the
 * animation on the root layout. When the animation ends, it opens MainActivity and finishes
 * itself. The listener is attached in setListener, after setContent has started the animation, but
 * still within the same onCreate pass.
 */
package com.edu.pengclass.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edu.pengclass.R;
import com.edu.pengclass.ui.base.BaseActivity;
import com.edu.pengclass.update.UpdateVersion;

public class AnimActivity extends BaseActivity implements Animation.AnimationListener {
    private TextView animVersionTxt;

    private RelativeLayout animRl;

    private Animation alphaAnim = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anim);
        init();
        setContent();
        setListener();
    }

    @Override
    protected void getPageParams() {

    }

    @Override
    protected void init() {
        animVersionTxt = (TextView) findViewById(R.id.animVersionTxt);
        animRl = (RelativeLayout) findViewById(R.id.animRl);
    }

    @Override
    protected void setContent() {
        // The animation is loaded here, not in init. setListener must therefore run after
        // setContent, or alphaAnim is still null.
        alphaAnim = AnimationUtils.loadAnimation(this, R.anim.app_anim);
        String version = UpdateVersion.getCurrentVersionName(this);
        String animVersion = "V" + version;
        animVersionTxt.setText(animVersion);

        animRl.startAnimation(alphaAnim);
    }

    @Override
    protected void setListener() {
        alphaAnim.setAnimationListener(this);
    }


    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The activity finishes itself after starting MainActivity, so the splash is no longer on
        // the back stack and Back in MainActivity cannot return to it.
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
