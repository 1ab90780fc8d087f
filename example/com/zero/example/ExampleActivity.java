package com.zero.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.zero.ta.api.config.HippoAd;

/**
 * The example app: inits the SDK, then shows the format named by the runner.
 */
public class ExampleActivity extends Activity {
    FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);
        // Init runs in onCreate, so the runner's setup() has already started the SDK when it waits
        // for the stored config.
        HippoAd.init(this, new HippoAd.AdConfigBuilder()
                .setAppId(1029)
                .setAppToken("example-token")
                .setDebug(true)
                .build());
    }
}
