/*
 * Shows the credits screen: the content container runs the credits animation as soon as the
 * activity is created, and tapping the back image closes the activity.
 */
package com.selmevel.relaxingnaturesounds.ui.credits;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.util.IdentityInterpolator;

import butterknife.ButterKnife;

import com.selmevel.beachsounds.R;

public class CreditsActivity extends AppCompatActivity {
    LinearLayout linearLayout_credits_container;
    ImageView imageView_credits_back;
    Animation creditsAnimation;

    private void bindViews() {
        linearLayout_credits_container = (LinearLayout) findViewById(R.id.linearLayout_credits_container);
        imageView_credits_back = (ImageView) findViewById(R.id.imageView_credits_back);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits);
        ButterKnife.bind(this);
        // The two fields used below are set here by findViewById, in addition to the ButterKnife
        // binding above.
        bindViews();
        creditsAnimation= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.credits);
        // Set after loading, this replaces any interpolator the animation resource declares.
        creditsAnimation.setInterpolator(new IdentityInterpolator());
      linearLayout_credits_container.startAnimation(creditsAnimation);
      imageView_credits_back.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // Finishing returns the user to the previous screen in the task's back stack.
              finish();
          }
      });

    }
}
