/*
 * Builds the profile tab: it shows the stored phone, offers a logout row only while a token
 * exists, and sends address, password and avatar taps to login when no token is present. InitView
 * both sets the displayed state and registers the click listeners, so it is re-run after logout
 * and whenever Reflesh is set before onStart. Logging out clears the stored token and flags the
 * order tab to rebuild. The inflated view is cached and reused across onCreateView calls.
 */
package com.zenravik.c.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.zenravik.c.R;
import com.zenravik.c.activity.AboutActivity;
import com.zenravik.c.activity.AddressList;
import com.zenravik.c.activity.Base;
import com.zenravik.c.activity.Login;
import com.zenravik.c.activity.Password;
import com.zenravik.c.application.WashApplication;
import com.zenravik.c.utility.StringUtility;
import com.zenravik.c.utility.Utils;

public class Main_More extends Fragment {

	private View view;

	@InjectView(id = R.id.imgBack)
	private ImageView imgBack;

	@InjectView(id = R.id.tevTitle)
	private TextView tevTitle;
	
	@InjectView(id = R.id.tevPhone)
	private TextView tevPhone;
	
	@InjectView(id = R.id.imgUser)
	private ImageView imgUser;
	
	@InjectView(id = R.id.tarAddress)
	private TableRow tarAddress;
	
	@InjectView(id = R.id.tarPassword)
	private TableRow tarPassword;
	
	@InjectView(id = R.id.tarLogout)
	private TableRow tarLogout;
 
	@InjectView(id = R.id.about)
	private TableRow about;
	
	@InjectView(id = R.id.viwLogout)
	private View viwLogout;
	/**
	 * When true, the next onStart re-runs InitView and clears the flag.
	 */
	public static boolean Reflesh = false;
 
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			
			view = inflater.inflate(R.layout.fragment_main_more, container,
					false);
			Injector.injectInto(this, view);

			InitView(); 
		}
		

		// Detaches the reused view from any previous container before returning it.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	/**
	 * Calling this again replaces each listener rather than adding another, because each setter
	 * holds a single listener.
	 */
	private void InitView() {
		imgBack.setVisibility(View.GONE);
		tevTitle.setText("个人中心");

		// The phone shown depends on the stored "Token" value, while logout visibility uses
		// getToken(); both are read fresh on each call.
		if (!StringUtility.isNullOrEmpty(WashApplication.getStorage("Token"))) {
			tevPhone.setText(WashApplication.getStorage("Phone"));
		} else {
			tevPhone.setText("");
		} 
		
		if(StringUtility.isNullOrEmpty(WashApplication.getToken()))
		{
			tarLogout.setVisibility(View.GONE);
			viwLogout.setVisibility(View.GONE);
		}else{
			tarLogout.setVisibility(View.VISIBLE);
			viwLogout.setVisibility(View.VISIBLE);
			tarLogout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) { 
					new AlertDialog.Builder(getActivity()).setTitle("提示")
					.setMessage("确定注销账号吗？")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int i) { 
							// Clearing the token and then re-running InitView hides the logout row
							// and blanks the phone; Main_Order.Reflesh makes the order tab rebuild
							// on its next onStart.
							WashApplication.setStorage("Token", "");
							InitView();
							Main_Order.Reflesh=true;
						}

					}).setNegativeButton("否", null).show();
				}
			});
		}
		
		
		tarAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					// Requires a network connection; without a token, the tap goes to login
					// instead of the address list.
					if (!WashApplication.checkNetwork()) {
						((Base)getActivity()).showToast(getString(R.string.no_net));	
					} else {
						if(StringUtility.isNullOrEmpty(WashApplication.getToken())){
							Intent intent = new Intent();
							intent.setClass(getActivity(), Login.class);
							startActivity(intent);
						}else{
							Intent intent = new Intent();
							intent.setClass(getActivity(), AddressList.class);
							startActivity(intent);
						} 
					}
				}
			} 
		});
		
		tarPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					if (!WashApplication.checkNetwork()) {
						((Base)getActivity()).showToast(getString(R.string.no_net));	
					} else { 
						// Same routing as the address row, with the password screen as the target.
						if(StringUtility.isNullOrEmpty(WashApplication.getToken())){
							Intent intent = new Intent();
							intent.setClass(getActivity(), Login.class);
							startActivity(intent);
						}else{
							Intent intent = new Intent();
							intent.setClass(getActivity(), Password.class);
							startActivity(intent);
						} 
					}
				}
			} 
		});

		
		imgUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the avatar does nothing when a token is present.
				if(StringUtility.isNullOrEmpty(WashApplication.getToken())){
					Intent intent = new Intent();
					intent.setClass(getActivity(), Login.class);
					startActivity(intent);
				}
			} 
		});
		
		
		about.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Opens the about screen without any network or login check.
				Intent intent = new Intent();
				intent.setClass(getActivity(), AboutActivity.class);
				startActivity(intent);
			} 
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();  
		// Rebuilds the view state once each time the flag is set, then clears it so later starts
		// skip the work.
		if (Reflesh) {
			Reflesh = false; 
			InitView();
		}
	}

	
	
}
