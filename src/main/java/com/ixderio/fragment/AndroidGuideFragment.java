/*
 * Builds a fixed, non-interactive screen from the fragment_android layout. It styles a title, a
 * description, three boxes and their labels through the AppConstants font helpers, writes the
 * value of AppContext.getPhoneID() into the third label, and gives every box a white background.
 * It keeps no fields and registers no listeners, so all work happens once per onCreateView call.
 * Each font call reads assets through MainActivity.getInstance(), which must return a live
 * activity before this view is built.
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

public class AndroidGuideFragment extends Fragment {

	/**
	 * Adds nothing to the framework default; all view setup lives in onCreateView.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the framework adds the returned view to container itself;
		// attaching here as well would give the view two parents.
		View rootView = inflater.inflate(R.layout.fragment_android, container,
				false);
		
		// Every id looked up below must exist in fragment_android; a missing id yields null and
		// the first call on that view throws.
		TextView txtAndroiodGuideTitle = (TextView) rootView.findViewById(R.id.txtAndroiodGuideTitle);
		TextView txtAndroiodGuideDesc = (TextView) rootView.findViewById(R.id.txtAndroiodGuideDesc);
		
		// Colours reach the helper as six-digit hex strings without '#'; the helper interprets
		// them, so new calls should keep that format.
		AppConstants.fontOpenSansBold(txtAndroiodGuideTitle, "546a79", MainActivity.getInstance().getAssets());
		AppConstants.fontOpenSansRegular(txtAndroiodGuideDesc, "919293", MainActivity.getInstance().getAssets());
		
		// The boxes are cast to LinearLayout, which fails if the layout declares another view type
		// under these ids.
		LinearLayout btnAndroidGuide1 = (LinearLayout) rootView.findViewById(R.id.btnAndroidGuide1);
		LinearLayout btnAndroidGuide2 = (LinearLayout) rootView.findViewById(R.id.btnAndroidGuide2);
		LinearLayout btnAndroidGuide3 = (LinearLayout) rootView.findViewById(R.id.btnAndroidGuide3);
		
		TextView txtAndroidGuide1 = (TextView) rootView.findViewById(R.id.txtAndroidGuide1);
		TextView txtAndroidGuide2 = (TextView) rootView.findViewById(R.id.txtAndroidGuide2);
		TextView txtAndroidGuide1Desc = (TextView) rootView.findViewById(R.id.txtAndroidGuide1Desc);
		TextView txtAndroidGuide2Desc = (TextView) rootView.findViewById(R.id.txtAndroidGuide2Desc);
		TextView txtAndroidGuide3 = (TextView) rootView.findViewById(R.id.txtAndroidGuide3);
		AppConstants.fontOpenSansBold(txtAndroidGuide1, "e77979", MainActivity.getInstance().getAssets());
		AppConstants.fontOpenSansBold(txtAndroidGuide2, "f9b64d", MainActivity.getInstance().getAssets());
		AppConstants.fontOpenSansBold(txtAndroidGuide3, "556a78", MainActivity.getInstance().getAssets());
		// The label shows whatever AppContext.getPhoneID() returns at creation time; it is read
		// once and not refreshed while the view lives.
		txtAndroidGuide3.setText(AppContext.getPhoneID());
		AppConstants.fontOpenSansRegular(txtAndroidGuide1Desc, "919293", MainActivity.getInstance().getAssets());
		AppConstants.fontOpenSansRegular(txtAndroidGuide2Desc, "919293", MainActivity.getInstance().getAssets());
		
		TextView txtTransfer = (TextView) rootView.findViewById(R.id.txtTransfer);
		AppConstants.fontOpenSansRegular(txtTransfer, "89c45a", MainActivity.getInstance().getAssets());
		
		// The resource is set first so that getBackground() returns the drawable to recolour; the
		// cast only holds if rounded_corner inflates to a GradientDrawable.
		btnAndroidGuide1.setBackgroundResource(R.drawable.rounded_corner);
		GradientDrawable drawable = (GradientDrawable) btnAndroidGuide1.getBackground();
		// Color.parseColor needs the leading '#', unlike the strings passed to the font helpers
		// above.
		drawable.setColor(Color.parseColor("#ffffff"));
		
		btnAndroidGuide2.setBackgroundResource(R.drawable.rounded_corner);
		drawable = (GradientDrawable) btnAndroidGuide2.getBackground();
		drawable.setColor(Color.parseColor("#ffffff"));
		
		// The third box uses solid_corner rather than rounded_corner but gets the same white fill,
		// so that resource must also inflate to a GradientDrawable.
		btnAndroidGuide3.setBackgroundResource(R.drawable.solid_corner);
		drawable = (GradientDrawable) btnAndroidGuide3.getBackground();
		drawable.setColor(Color.parseColor("#ffffff"));
		
		return rootView;
	}

}
