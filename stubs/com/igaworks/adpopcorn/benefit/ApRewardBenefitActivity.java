package com.igaworks.adpopcorn.benefit;

import android.app.Activity;
import android.os.Bundle;

/**
 * Placeholder, not a stand-in for outside code: the class that AdPopcornManager starts for a
 * benefit placement, while the project's benefit screen (src/main/java/.../benefit/
 * ApRewardBenefitActivity.java) is left out of the build. It closes at once; delete this file when
 * the benefit screen comes in.
 */
public class ApRewardBenefitActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
