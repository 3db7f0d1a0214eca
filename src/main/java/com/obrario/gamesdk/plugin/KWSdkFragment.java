/*
 * Base fragment for screens hosted in ProxyAct. It inflates its layout once, looks views up in its
 * own root before the host activity, reads the host's intent, and forwards resume and pause to
 * KW9665Sdk. Its startActivity variants switch screens by launching a new ProxyAct with a fragment
 * type and finishing the current host.
 */
package com.obrario.gamesdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrario.gamesdk.KW9665Sdk;

public abstract class KWSdkFragment extends Fragment implements IKWActFgmt{
	protected Activity that;
	protected  View rootView;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host is captured here, so startActivity, getIntent and findViewById need onCreate to
		// have run first.
		that=getActivity();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so initView runs only on the first
		// onCreateView.
		if(rootView==null){
			rootView = inflater.inflate(getLayoutResId(), container, false);
			 initView();
		}
		return rootView;
	}
	
	public void startActivity(int type) {
		that.startActivity(new Intent(that, ProxyAct.class).putExtra(ProxyAct.KEY_FGMT_TYPE, type));
		// ProxyAct closes at once on the type it already shows, so passing the current type ends
		// this screen without opening a new one.
		that.finish();
	}
	
	public void startActivity(int type,Intent intent) {
		// The caller's intent is reused and retargeted at ProxyAct, so its other extras reach the
		// next screen.
		that.startActivity(intent.putExtra(ProxyAct.KEY_FGMT_TYPE, type).setClass(that, ProxyAct.class));
		that.finish();
	}
	
	@Override
	public View findViewById(int id){
		View view= rootView.findViewById(id);
		if(view==null){
			// Falls back to the host activity for views outside the fragment's own layout.
			view=that.findViewById(id);	
		}
		return view;
	}

	@Override
	public Intent getIntent(){
		return that.getIntent();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		KW9665Sdk.onResume(that);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		KW9665Sdk.onPause(that);
	}
	
	/**
	 * @param hasFocus 
	 * @see android.app.Activity#onWindowFocusChanged(boolean) onWindowFocusChanged(boolean)
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
	}
	
}
