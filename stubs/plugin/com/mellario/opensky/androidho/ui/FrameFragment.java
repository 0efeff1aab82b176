/*
 * Part of the stand-in for the shipped business plugin: the fragment that shows a frame, here
 * just the frame's name.
 */
package com.mellario.opensky.androidho.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FrameFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(getActivity());
		text.setText("frame: " + getActivity().getIntent().getStringExtra(UIPluginFacade.FRAME_EXTRA));
		text.setTextSize(24);
		return text;
	}
}
