/*
 * Base fragment that builds its root view once and reuses it. onCreate stores the host activity,
 * an inflater and the resources for subclasses. onCreateView inflates through the inflateMainView
 * hook only while no view is cached, runs view injection on it, and returns it. onActivityCreated
 * then calls the initView hook, so subclasses set up views after injection has filled their
 * fields.
 */
package com.torvavia.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pc.util.Handler_Inject;

public class BaseFragment extends Fragment {
	protected LayoutInflater mInflater;
	protected Resources mResources;
	protected FragmentActivity mActivity;

	public Fragment mFragment;

	public View mTitleView;
	public View mMainlay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mActivity = getActivity();
		this.mInflater = LayoutInflater.from(mActivity);
		this.mResources = getResources();
		this.mFragment = this;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mMainlay == null) {
			this.mMainlay = inflateMainView(inflater, container);
		} else {
			// On a later view cycle the cached view can still be attached to its old container,
			// and adding a view that already has a parent throws, so it is detached first.
			ViewGroup parent = (ViewGroup) mMainlay.getParent();
			if (parent != null) {
				parent.removeView(mMainlay);
			}
		}

		// IOC注入
		Handler_Inject.injectFragment(this, mMainlay);

		// Subclasses that keep the default inflateMainView get an empty placeholder View.
		return mMainlay != null ? mMainlay : new View(mActivity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	public View inflateMainView(LayoutInflater inflater, ViewGroup container) {
		return null;
	}

	public void initView() {
	}

}
