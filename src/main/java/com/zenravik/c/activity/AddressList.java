/*
 * Lists the user's saved addresses and leads to adding or editing one. onCreate loads the list
 * once through AddressListTask; the add and edit screens set the static Reflesh flag after a
 * change, and onStart reloads when it finds the flag set. Tapping a row opens AddressUpdate with
 * that address's fields as intent extras.
 */
package com.zenravik.c.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.zenravik.c.R;
import com.zenravik.c.adapter.UserAddressAdapter;
import com.zenravik.c.api.APICall;
import com.zenravik.c.api.Response;
import com.zenravik.c.application.WashApplication;
import com.zenravik.c.model.GX_UserAddress;
import com.zenravik.c.ui.CustomProgressDialog;
import com.zenravik.c.utility.Utils;

import java.util.List;

public class AddressList extends Base {

    @InjectView(id = R.id.tevTitle)
    TextView tevTitle;

    @InjectView(id = R.id.imgBack)
    ImageView imgBack;

    @InjectView(id = R.id.imgOp)
    ImageView imgOp;

    @InjectView(id = R.id.livAddresses)
    ListView livAddresses;

    /**
     * Built anew on each successful load; null until the first one succeeds.
     */
    private UserAddressAdapter adapter;

    /**
     * Static so other screens can set it without a reference to this activity; it lives as long as
     * the process, across instances of this screen.
     */
    public static boolean Reflesh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addresslist);
        Injector.injectInto(this);
        tevTitle.setText("常用地址");
        imgBack.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                AddressList.this.finish();
            }
        });

        imgOp.setImageResource(R.drawable.add);
        imgOp.setVisibility(View.VISIBLE);
        imgOp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddressList.this,AddressAdd.class));
            }
        });

        livAddresses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }

                if (!WashApplication.checkNetwork()) {
                    showToast(getString(R.string.no_net));
                    return;
                }

                // Rows exist only once an adapter has been set, so adapter is not null when a row
                // is tapped.
                GX_UserAddress address = adapter.getItem(position);
                Intent intent = new Intent();
                intent.setClass(AddressList.this,AddressUpdate.class);
                intent.putExtra("UserAddressId",address.UserAddressId);
                intent.putExtra("UserName",address.UserName);
                // Community and room number are joined with no separator, e.g. "Block A" and "101"
                // give "Block A101", and that single string is what AddressUpdate shows and can
                // submit back.
                intent.putExtra("UserAddress",address.UserCommunity+address.UserRoomNo);
                intent.putExtra("UserPhone",address.UserPhone);
                startActivity(intent);
            }
        });

        new AddressListTask().execute();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Reflesh) {
            // Cleared before the reload so a later onStart, such as returning from another app,
            // does not fetch again.
            Reflesh = false;
            new AddressListTask().execute();
        }
    }

    class AddressListTask extends AsyncTask<Void, Void, Response<List<GX_UserAddress>>> {
        private CustomProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = showProgressDialog(AddressList.this);
        }

        @Override
        protected Response<List<GX_UserAddress>> doInBackground(Void... params) {
            return APICall.User_AddressList(WashApplication.getToken());
        }

        @Override
        protected void onPostExecute(Response<List<GX_UserAddress>> result) {
            super.onPostExecute(result);
            // On a failed load the previous adapter, if any, stays in place.
            if (result != null && result.data != null) {
                adapter = new UserAddressAdapter(AddressList.this, result.data);
                livAddresses.setAdapter(adapter);
            }
            // The dialog is dismissed on every outcome, failure included.
            dialog.dismiss();
        }
    }
}
