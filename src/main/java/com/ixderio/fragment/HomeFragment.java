/*
 * Builds the home screen from fragment_home and turns three boxes into navigation entries. It
 * styles the title, description and three labels with the AppConstants font helpers, and gives
 * each box a white GradientDrawable background. It then wires each box to MainActivity.displayView
 * with index 1, 2 or 3. The handlers call MainActivity.getInstance() when tapped, not when the
 * view is built, so navigation goes through whichever instance exists at that moment.
 */
package com.ixderio.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsanor.R;
import com.ixderio.activity.MainActivity;
import com.ixderio.util.AppConstants;

public class HomeFragment extends Fragment {

	/**
	 * Assigned in onCreateView and kept afterwards; btniOSGuide is bound to the btnMacGuide id and
	 * btnWinGuide to btnPCGuide.
	 */
	LinearLayout btnAndroidGuide, btniOSGuide, btnWinGuide;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		// attachToRoot stays false because the framework attaches the returned view to container.
		View rootView = inflater.inflate(R.layout.fragment_home, container,
				false);

		TextView txtQuickGuideTitle = (TextView) rootView.findViewById(R.id.txtQuickGuideTitle);
		AppConstants.fontOpenSansBold(txtQuickGuideTitle, "546a79", MainActivity.getInstance().getAssets());
		TextView txtQuickGuideDesc = (TextView) rootView.findViewById(R.id.txtQuickGuideDesc);
		AppConstants.fontOpenSansRegular(txtQuickGuideDesc, "919293", MainActivity.getInstance().getAssets());

		TextView txtAndroidGuide = (TextView) rootView.findViewById(R.id.txtAndroidGuide);
		TextView txtiOSGuide = (TextView) rootView.findViewById(R.id.txtiOSGuide);
		TextView txtPCGuide = (TextView) rootView.findViewById(R.id.txtPCGuide);
		
		// All three labels share one colour string, so they look alike.
		AppConstants.fontOpenSansBold(txtAndroidGuide, "556a78", MainActivity.getInstance().getAssets());
		AppConstants.fontOpenSansBold(txtiOSGuide, "556a78", MainActivity.getInstance().getAssets());
		AppConstants.fontOpenSansBold(txtPCGuide, "556a78", MainActivity.getInstance().getAssets());

		// For two of the boxes the field name and the layout id differ; a rename must change both
		// sides together.
		btnAndroidGuide = (LinearLayout)rootView.findViewById(R.id.btnAndroidGuide);
		btniOSGuide = (LinearLayout)rootView.findViewById(R.id.btnMacGuide);
		btnWinGuide = (LinearLayout)rootView.findViewById(R.id.btnPCGuide);
		
		// rounded_corner must inflate to a GradientDrawable, or the cast on the next line throws
		// ClassCastException.
		btnAndroidGuide.setBackgroundResource(R.drawable.rounded_corner);
		GradientDrawable drawable = (GradientDrawable) btnAndroidGuide.getBackground();
		drawable.setColor(Color.parseColor("#ffffff"));
		
		btniOSGuide.setBackgroundResource(R.drawable.rounded_corner);
		drawable = (GradientDrawable) btniOSGuide.getBackground();
		drawable.setColor(Color.parseColor("#ffffff"));
		
		btnWinGuide.setBackgroundResource(R.drawable.rounded_corner);
		drawable = (GradientDrawable) btnWinGuide.getBackground();
		drawable.setColor(Color.parseColor("#ffffff"));

		// Indices 1, 2 and 3 are the only values sent from here; displayView decides what each one
		// shows.
		btnAndroidGuide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.getInstance().displayView(1);

			}
		});

		btniOSGuide.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View v) {
				MainActivity.getInstance().displayView(2);

			}
		});

		btnWinGuide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.getInstance().displayView(3);

			}
		});
		return rootView;
	}
}
