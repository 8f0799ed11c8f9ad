/*
 * Cancels the order given by the OrderId extra, using a reason the user types. CancleTask sends
 * the token, order id and reason. On success it flags OrderDetail and Main to refresh and closes
 * the screen.
 */
package com.zenravik.c.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.zenravik.c.R;
import com.zenravik.c.api.APICall;
import com.zenravik.c.api.Response;
import com.zenravik.c.application.WashApplication;
import com.zenravik.c.ui.CustomProgressDialog;
import com.zenravik.c.utility.StringUtility;
import com.zenravik.c.utility.Utils;

public class OrderCancle extends Base {
    /**
     * Filled from the intent's OrderId extra by Injector.injectInto in onCreate, so callers must
     * put it as a long.
     */
    @InjectExtra(key = "OrderId")
    private long OrderId;

    @InjectView(id = R.id.edtReason)
    EditText edtReason;

    @InjectView(id = R.id.tevTitle)
    TextView tevTitle;

    @InjectView(id = R.id.imgBack)
    ImageView imgBack;

    @InjectView(id = R.id.tevOp)
    TextView tevOp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_cancle);
        Injector.injectInto(this);

        tevTitle.setText("订单取消");

        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The reason is trimmed before the empty check, so a reason made only of spaces is
        // rejected and never sent.
        tevOp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                if (!WashApplication.checkNetwork()) {
                    showToast(getString(R.string.no_net));
                    return;
                }

                String reason = edtReason.getText().toString().trim();
                if (StringUtility.isNullOrEmpty(reason)) {
                    showToast("请输入取消原因");
                    return;
                }

                new CancleTask().execute(reason);
            }
        });
    }

    /**
     * Success means a non-null result that carries data. On failure no message is shown and the
     * screen stays open with the reason intact, so the user can try again.
     */
    class CancleTask extends AsyncTask<String, Void, Response<String>> {
        private CustomProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = showProgressDialog(OrderCancle.this);
        }

        @Override
        protected Response<String> doInBackground(String... strings) {
            return APICall.Lanudry_Cancle(WashApplication.getToken(), OrderId, strings[0]);
        }

        @Override
        protected void onPostExecute(Response<String> result) {
            super.onPostExecute(result);
            if (result != null && result.data != null) {
                OrderDetail.Reflesh = true;
                Main.Reflesh = true;

                showToast("取消成功");
                finish();
            }
            // This runs on both paths, including after finish, so the dialog never outlives a
            // failed request.
            dialog.dismiss();
        }
    }
}
