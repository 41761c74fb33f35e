/*
 * Base fragment that puts each subclass layout inside a shared container that also holds a
 * StateView. getViewLayoutResId fixes the shared layout, and initView inflates getFragmentLayout,
 * scales it with MultireSolutionManager, adds it at full size and passes it to initFragmentView.
 * onActCreated then calls initFragment. Because these methods are final, subclasses can only fill
 * in the three abstract hooks.
 */
package com.lansano.fly.base;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lansano.fly.R;
import com.garrivan.loadingview.StateView;
import com.garrivan.loadingview.StateViewListener;
import com.garrivan.multiresolution.MultireSolutionManager;

public abstract class HitFragment extends AbstractFragment implements StateViewListener {

	private FrameLayout fragmentLayout = null;
	private StateView stateView = null;

	@Override
	public final int getViewLayoutResId() {
		return R.layout.base_fragment_layout;
	}

	@Override
	public final void initView(View view) {
		stateView = (StateView) view.findViewById(R.id.stateView);
		stateView.setOnStateViewListener(this);
		fragmentLayout = (FrameLayout) view.findViewById(R.id.fragmentLayout);
		// Inflated with no parent, so the root's XML layout params are dropped; the MATCH_PARENT
		// params added below supply them instead.
		View childView = LayoutInflater.from(getContext()).inflate(getFragmentLayout(), null, false);
		MultireSolutionManager.scale(childView);
		fragmentLayout.addView(childView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		initFragmentView(childView);
	}

	@Override
	public final void onActCreated() {
		initFragment();
	}

	@Override
	public void onReload() {
	}

	public final FrameLayout getFragmentContainer() {
		return fragmentLayout;
	}

	public final StateView getStateView() {
		return stateView;
	}

	public abstract int getFragmentLayout();

	public abstract void initFragmentView(View fragmentView);

	public abstract void initFragment();

}
