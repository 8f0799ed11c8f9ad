/*
 * Shows the clothes chosen for a shop and passes the ShopId extra on to OrderCreate when the user
 * submits. ShopId is the only value this screen forwards.
 */
package com.zenravik.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.zenravik.c.R;

public class OrderCart extends Base {

    @InjectExtra(key = "ShopId")
    private int ShopId;

    @InjectView(id = R.id.tevTitle)
    TextView tevTitle;

    @InjectView(id = R.id.imgBack)
    ImageView imgBack;

    @InjectView(id = R.id.bunSubmit)
    Button bunSubmit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_cart);
        Injector.injectInto(this);

        tevTitle.setText("所选衣物");

        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bunSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // This screen is not finished here, so pressing back in OrderCreate returns to it.
                Intent intent = new Intent();
                intent.setClass(OrderCart.this, OrderCreate.class);
                intent.putExtra("ShopId", ShopId);
                startActivity(intent);
            }
        });

    }
}
