/*
 * Edits or deletes one saved address whose id and current values arrive as intent extras from
 * AddressList. The form is filled from those extras after injection; saving repeats AddressAdd's
 * checks and makes the same submit call but with the record id, and the delete icon asks for
 * confirmation before AddressDeleteTask removes the record. Either success raises
 * AddressList.Reflesh so the list reloads on its next start, then closes this screen; a failed
 * call leaves it open without a message.
 */
package com.zenravik.c.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.zenravik.c.utility.StringUtility;
import com.zenravik.c.utility.Utils;

public class AddressUpdate extends Base {

    @InjectView(id = R.id.tevTitle)
    TextView tevTitle;

    @InjectView(id = R.id.imgBack)
    ImageView imgBack;

    @InjectView(id = R.id.imgOp)
    ImageView imgOp;

    @InjectView(id = R.id.tevOp)
    TextView tevOp;

    @InjectView(id = R.id.edtUserName)
    EditText edtUserName;

    @InjectView(id = R.id.edtAddress)
    EditText edtAddress;

    @InjectView(id = R.id.edtPhone)
    EditText edtPhone;

    /**
     * Filled by Injector.injectInto from the intent; the other three extras only seed the form,
     * while this id is what both tasks pass to APICall.
     */
    @InjectExtra(key="UserAddressId")
    private String UserAddressId;

    @InjectExtra(key="UserName")
    private String UserName;

    @InjectExtra(key="UserAddress")
    private String UserAddress;

    @InjectExtra(key="UserPhone")
    private String UserPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_update);
        Injector.injectInto(this);
        tevTitle.setText("修改地址");
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressUpdate.this.finish();
            }
        });

        imgOp.setImageResource(R.drawable.delete);
        imgOp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddressUpdate.this);
                builder.setMessage("确定删除吗？");
                builder.setTitle("提示");
                // Only the 是 button starts deletion, dismissing the dialog first and then running
                // the task; 否 just closes it.
                builder.setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new AddressDeleteTask().execute();
                    }
                });

                builder.setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        });
        // Must follow injectInto, which fills both the views and these extras; before it both are
        // null.
        edtUserName.setText(UserName);
        edtAddress.setText(UserAddress);
        edtPhone.setText(UserPhone);
        tevOp.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }

                if (!WashApplication.checkNetwork()) {
                    showToast(getString(R.string.no_net));
                    return;
                }
                // These locals hide the same-named fields, so the edited text is sent while the
                // fields keep the values that came in.
                String UserName = edtUserName.getText().toString().trim();
                String UserAddress = edtAddress.getText().toString().trim();
                // Same rules as AddressAdd: name optional, address and phone required, phone must
                // pass isMobileNO.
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
                task.execute(UserName, UserAddress, UserPhone);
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
            // The non-empty UserAddressId is what sets this apart from the add call, which sends
            // an empty string here.
            return APICall.User_AddressSubmit(WashApplication.getToken(),
                    UserAddressId,
                    params[0],
                    "",
                    params[1],
                    params[2]);
        }

        @Override
        protected void onPostExecute(Response<String> result) {
            super.onPostExecute(result);
            // Reflesh is set only on success, so a failed save does not make the list reload.
            if (result != null && result.data != null) {
                AddressList.Reflesh = true;
                showToast("修改成功");
                AddressUpdate.this.finish();
            }
        }
    }

    class AddressDeleteTask extends AsyncTask<String, Void, Response<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Response<String> doInBackground(String... params) {
            // Needs only the token and the id; no form field is read, so unsaved edits are simply
            // dropped.
            return APICall.User_AddressDelete(WashApplication.getToken(),
                    UserAddressId);
        }

        @Override
        protected void onPostExecute(Response<String> result) {
            super.onPostExecute(result);
            // On failure nothing is shown and the screen stays, so delete can be tapped again.
            if (result != null && result.data != null) {
                AddressList.Reflesh = true;
                showToast("已删除");
                AddressUpdate.this.finish();
            }
        }
    }
}
