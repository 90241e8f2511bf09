/*
 * Builds a fixed guide screen from the fragment_wml layout. It styles a title, a description,
 * three boxes and their labels with the AppConstants font helpers. It writes the value of
 * AppContext.getPhoneID() into the third label and gives every box a white background. No
 * listeners or fields are set up, so the screen is rebuilt from scratch on each onCreateView call.
 * The font helpers take assets from MainActivity.getInstance(), which must return a live activity
 * at that point.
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
import com.ixderio.app.AppContext;
import com.ixderio.util.AppConstants;

public class WmlGuideFragment extends Fragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false so the framework, not this call, adds the view to container.
		View rootView = inflater.inflate(R.layout.fragment_wml, container,
				false);
		
		TextView txtWmlGuideTitle = (TextView) rootView.findViewById(R.id.txtWmlGuideTitle);
		TextView txtWmlGuideDesc = (TextView) rootView.findViewById(R.id.txtWmlGuideDesc);
		
		AppConstants.fontOpenSansBold(txtWmlGuideTitle, "546a79", MainActivity.getInstance().getAssets());
		AppConstants.fontOpenSansRegular(txtWmlGuideDesc, "919293", MainActivity.getInstance().getAssets());
		
		// Each id must exist in fragment_wml as a LinearLayout; a missing id yields null and the
		// later setBackgroundResource call throws.
		LinearLayout btnWmlGuide1 = (LinearLayout) rootView.findViewById(R.id.btnWmlGuide1);
		LinearLayout btnWmlGuide2 = (LinearLayout) rootView.findViewById(R.id.btnWmlGuide2);
		LinearLayout btnWmlGuide3 = (LinearLayout) rootView.findViewById(R.id.btnWmlGuide3);
		
		TextView txtWmlGuide1 = (TextView) rootView.findViewById(R.id.txtWmlGuide1);
		TextView txtWmlGuide2 = (TextView) rootView.findViewById(R.id.txtWmlGuide2);
		TextView txtWmlGuide1Desc = (TextView) rootView.findViewById(R.id.txtWmlGuide1Desc);
		TextView txtWmlGuide2Desc = (TextView) rootView.findViewById(R.id.txtWmlGuide2Desc);
		TextView txtWmlGuide3 = (TextView) rootView.findViewById(R.id.txtWmlGuide3);
		// The identifier text is set once at creation; a later change in what
		// AppContext.getPhoneID() returns is not reflected until the view is recreated.
		txtWmlGuide3.setText(AppContext.getPhoneID());
		// The strings are hex colours without '#', interpreted by the helper rather than by
		// Color.parseColor.
		AppConstants.fontOpenSansBold(txtWmlGuide1, "e77979", MainActivity.getInstance().getAssets());
		AppConstants.fontOpenSansBold(txtWmlGuide2, "f9b64d", MainActivity.getInstance().getAssets());
		AppConstants.fontOpenSansBold(txtWmlGuide3, "556a78", MainActivity.getInstance().getAssets());
		AppConstants.fontOpenSansRegular(txtWmlGuide1Desc, "919293", MainActivity.getInstance().getAssets());
		AppConstants.fontOpenSansRegular(txtWmlGuide2Desc, "919293", MainActivity.getInstance().getAssets());
		
		// txtTransfer uses the same id name as in the other guide layouts, so each layout must
		// declare its own view with that id.
		TextView txtTransfer = (TextView) rootView.findViewById(R.id.txtTransfer);
		AppConstants.fontOpenSansRegular(txtTransfer, "89c45a", MainActivity.getInstance().getAssets());
		
		// getBackground() is read after setBackgroundResource so the cast acts on the newly set
		// drawable; it throws unless rounded_corner is a GradientDrawable.
		btnWmlGuide1.setBackgroundResource(R.drawable.rounded_corner);
		GradientDrawable drawable = (GradientDrawable) btnWmlGuide1.getBackground();
		drawable.setColor(Color.parseColor("#ffffff"));
		
		btnWmlGuide2.setBackgroundResource(R.drawable.rounded_corner);
		drawable = (GradientDrawable) btnWmlGuide2.getBackground();
		drawable.setColor(Color.parseColor("#ffffff"));
		
		// The third box takes solid_corner instead, yet is still cast to GradientDrawable and
		// filled white, so that resource must be a shape as well.
		btnWmlGuide3.setBackgroundResource(R.drawable.solid_corner);
		drawable = (GradientDrawable) btnWmlGuide3.getBackground();
		drawable.setColor(Color.parseColor("#ffffff"));
		
		return rootView;
	}

}
