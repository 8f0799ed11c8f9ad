/*
 * Shows the fixed about layout with a title and a back image that closes the screen; nothing is
 * loaded or saved, so all content comes from the layout resource.
 */
package com.zenravik.c.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.zenravik.c.R;

public class AboutActivity extends Base {

    @InjectView(id = R.id.tevTitle)
    TextView tevTitle;

    @InjectView(id = R.id.imgBack)
    ImageView imgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // The injected views are used on the next lines, so injection has to follow
        // setContentView.
        Injector.injectInto(this);
        tevTitle.setText("关于我们");
        imgBack.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });
    }
}
