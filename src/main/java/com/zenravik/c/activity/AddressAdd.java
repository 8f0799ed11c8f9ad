/*
 * Collects a contact name, address and mobile number for a new saved address and posts them on a
 * background task. A tap on the top-right text runs the checks, then AddressSubmitTask calls the
 * address-submit API with the session token and an empty id. On success it raises the static
 * AddressList.Reflesh flag, so the list screen reloads when it next starts, and closes itself.
 */
package com.zenravik.c.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.zenravik.c.R;
import com.zenravik.c.api.APICall;
import com.zenravik.c.api.Response;
import com.zenravik.c.application.WashApplication;
import com.zenravik.c.utility.StringUtility;
import com.zenravik.c.utility.Utils;

public class AddressAdd extends Base {

    @InjectView(id = R.id.tevTitle)
    TextView tevTitle;

    @InjectView(id = R.id.imgBack)
    ImageView imgBack;

    @InjectView(id = R.id.tevOp)
    TextView tevOp;

    @InjectView(id = R.id.edtUserName)
    EditText edtUserName;

    @InjectView(id = R.id.edtAddress)
    EditText edtAddress;

    @InjectView(id = R.id.edtPhone)
    EditText edtPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_add);
        Injector.injectInto(this);
        tevTitle.setText("添加地址");
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AddressAdd.this.finish();
            }
        });

        tevOp.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Taps that Utils.isFastDoubleClick flags are ignored before any check or request
                // is made.
                if (Utils.isFastDoubleClick()) {
                    return;
                }

                if (!WashApplication.checkNetwork()) {
                    showToast(getString(R.string.no_net));
                    return;
                }
                // The name is read but never checked, so an empty name goes out as an empty
                // string; only address and phone are required, and the phone must also pass
                // isMobileNO.
                String UserName = edtUserName.getText().toString().trim();
                String UserAddress = edtAddress.getText().toString().trim();
                if (StringUtility.isNullOrEmpty(UserAddress)) {
                    showToast("请输入地址");
                    return;
                }
                String UserPhone = edtPhone.getText().toString().trim();
                if (StringUtility.isNullOrEmpty(UserPhone)) {
                    showToast("请输入联系手机");
                    return;
                }
                if (!StringUtility.isMobileNO(UserPhone)) {
                    showToast("手机号码不正确,请重新输入");
                    return;
                }

                AddressSubmitTask task = new AddressSubmitTask();
                task.execute(UserName,UserAddress,UserPhone);
            }
        });
    }

    class AddressSubmitTask extends AsyncTask<String, Void, Response<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Response<String> doInBackground(String... params) {
            // AddressUpdate makes the same call but passes the record id in this second argument;
            // here it is empty. params keeps the order given to execute: name, address, phone.
            return APICall.User_AddressSubmit(WashApplication.getToken(),
                    "",
                    params[0],
                    "",
                    params[1],
                    params[2]);
        }

        @Override
        protected void onPostExecute(Response<String> result) {
            super.onPostExecute(result);
            // A null response or null data leaves the screen open with the input intact and shows
            // no message.
            if (result != null && result.data != null) {
                AddressList.Reflesh = true;
                showToast("添加成功");
                AddressAdd.this.finish();
            }
        }
    }

}
