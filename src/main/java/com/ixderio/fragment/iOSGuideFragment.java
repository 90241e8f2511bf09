/*
 * Builds a fixed guide screen from the fragment_ios layout. It styles a title, a description,
 * three boxes and their labels with the AppConstants font helpers. It fills the third label with
 * the value of AppContext.getPhoneID() and paints every box white. Nothing is clickable and
 * nothing is stored between calls; every onCreateView call inflates and styles a new tree. Each
 * font call fetches assets through MainActivity.getInstance(), so that call must return a live
 * activity.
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

public class iOSGuideFragment extends Fragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the framework attaches the returned root to container
		// itself.
		View rootView = inflater.inflate(R.layout.fragment_ios, container,
				false);
		
		TextView txtiOSGuideTitle = (TextView) rootView.findViewById(R.id.txtiOSGuideTitle);
		TextView txtiOSGuideDesc = (TextView) rootView.findViewById(R.id.txtiOSGuideDesc);
		
		AppConstants.fontOpenSansBold(txtiOSGuideTitle, "546a79", MainActivity.getInstance().getAssets());
		AppConstants.fontOpenSansRegular(txtiOSGuideDesc, "919293", MainActivity.getInstance().getAssets());
		
		// These casts need LinearLayout views under these ids in fragment_ios; a missing id gives
		// null and the background call below throws.
		LinearLayout btniOSGuide1 = (LinearLayout) rootView.findViewById(R.id.btniOSGuide1);
		LinearLayout btniOSGuide2 = (LinearLayout) rootView.findViewById(R.id.btniOSGuide2);
		LinearLayout btniOSGuide3 = (LinearLayout) rootView.findViewById(R.id.btniOSGuide3);

		TextView txtiOSGuide1 = (TextView) rootView.findViewById(R.id.txtiOSGuide1);
		TextView txtiOSGuide2 = (TextView) rootView.findViewById(R.id.txtiOSGuide2);
		TextView txtiOSGuide1Desc = (TextView) rootView.findViewById(R.id.txtiOSGuide1Desc);
		TextView txtiOSGuide2Desc = (TextView) rootView.findViewById(R.id.txtiOSGuide2Desc);
		TextView txtiOSGuide3 = (TextView) rootView.findViewById(R.id.txtiOSGuide3);
		// Colours go in as hex strings without '#'; the helper decides how they are parsed.
		AppConstants.fontOpenSansBold(txtiOSGuide1, "e77979", MainActivity.getInstance().getAssets());
		AppConstants.fontOpenSansBold(txtiOSGuide2, "f9b64d", MainActivity.getInstance().getAssets());
		AppConstants.fontOpenSansBold(txtiOSGuide3, "556a78", MainActivity.getInstance().getAssets());
		// The text is read from AppContext.getPhoneID() once per view creation and overwrites
		// whatever the layout declared.
		txtiOSGuide3.setText(AppContext.getPhoneID());
		AppConstants.fontOpenSansRegular(txtiOSGuide1Desc, "919293", MainActivity.getInstance().getAssets());
		AppConstants.fontOpenSansRegular(txtiOSGuide2Desc, "919293", MainActivity.getInstance().getAssets());
		
		TextView txtTransfer = (TextView) rootView.findViewById(R.id.txtTransfer);
		AppConstants.fontOpenSansRegular(txtTransfer, "89c45a", MainActivity.getInstance().getAssets());
		
		// The drawable is fetched after being set so the recolour applies to this box; the cast
		// fails unless rounded_corner is a GradientDrawable.
		btniOSGuide1.setBackgroundResource(R.drawable.rounded_corner);
		GradientDrawable drawable = (GradientDrawable) btniOSGuide1.getBackground();
		drawable.setColor(Color.parseColor("#ffffff"));
		
		btniOSGuide2.setBackgroundResource(R.drawable.rounded_corner);
		drawable = (GradientDrawable) btniOSGuide2.getBackground();
		drawable.setColor(Color.parseColor("#ffffff"));
		
		// solid_corner replaces rounded_corner for the third box, but the same cast and white fill
		// follow, so it must also be a GradientDrawable.
		btniOSGuide3.setBackgroundResource(R.drawable.solid_corner);
		drawable = (GradientDrawable) btniOSGuide3.getBackground();
		drawable.setColor(Color.parseColor("#ffffff"));
		
		return rootView;
	}

}
