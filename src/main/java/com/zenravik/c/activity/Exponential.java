/*
 * Shows the static layout titled 洗衣指数 with a back image that finishes the screen; it fetches
 * nothing, so all content comes from the layout.
 */
package com.zenravik.c.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.zenravik.c.R;

public class Exponential extends Base {

    @InjectView(id = R.id.tevTitle)
    TextView tevTitle;

    @InjectView(id = R.id.imgBack)
    ImageView imgBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exponential);
        // The views are used right after, so this must follow setContentView.
        Injector.injectInto(this);
        tevTitle.setText("洗衣指数");
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Exponential.this.finish();
            }
        });
    }
}
