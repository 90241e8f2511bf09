/*
 * Shows the main menu: onCreate inflates the layout, applies two asset fonts and registers the
 * activity itself as the click listener for eight views, and onClick then maps each view id to the
 * screen it opens. Photos, videos and files each have an image button and a text label that open
 * the same activity, the quick guide label opens MainActivity and the settings label opens
 * SettingsActivity. The send and content labels only get a font and no listener.
 */
package com.ixderio.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelsanor.R;

public class SelectPageActivity extends Activity implements View.OnClickListener {
	
	private TextView txt_send, txt_content;
	private TextView txt_file, txt_video, txt_photo;
	private TextView txt_guide, txt_setting;
	private ImageButton img_file, img_video, img_photo;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select);
		
		Typeface mtype = Typeface.createFromAsset(this.getAssets(), "OpenSans-Regular.ttf");
		Typeface mtype_title = Typeface.createFromAsset(this.getAssets(), "HelveticaNeue.ttf");
		
		txt_file = (TextView) findViewById(R.id.txt_m_file);
		txt_photo = (TextView) findViewById(R.id.txt_m_photos);
		txt_video = (TextView) findViewById(R.id.txt_m_video);
		txt_send = (TextView) findViewById(R.id.txt_m_send);
		txt_content = (TextView) findViewById(R.id.txt_m_content);
		txt_guide = (TextView) findViewById(R.id.txt_quick_guide);
		txt_setting = (TextView) findViewById(R.id.txt_setting);
		
		img_photo = (ImageButton)findViewById(R.id.btn_m_picture);
		img_video = (ImageButton)findViewById(R.id.btn_m_video);
		img_file = (ImageButton)findViewById(R.id.btn_m_file);
		
		// Passing this for every view means all clicks arrive in onClick, which tells them apart
		// only by view id, so a new clickable view needs both a listener here and a case there.
		txt_photo.setOnClickListener(this);
		txt_video.setOnClickListener(this);
		txt_file.setOnClickListener(this);
		img_photo.setOnClickListener(this);
		img_video.setOnClickListener(this);
		img_file.setOnClickListener(this);
		txt_guide.setOnClickListener(this);
		txt_setting.setOnClickListener(this);
		
		// The title font goes on the three menu entry labels and the regular font on the other
		// four labels.
		txt_file.setTypeface(mtype_title);
		txt_photo.setTypeface(mtype_title);
		txt_video.setTypeface(mtype_title);
		txt_send.setTypeface(mtype);
		txt_content.setTypeface(mtype);	
		txt_guide.setTypeface(mtype);		
		txt_setting.setTypeface(mtype);	
	}

	@Override
	public void onClick(View v) {
		
		Intent intent;
		switch(v.getId())
		{
			// The image button and the text label of each pair start the same activity; they are
			// separate cases, so a change to one target must be made in both.
			case R.id.btn_m_picture:
				Intent intentPhotos = new Intent(SelectPageActivity.this, PhotoAlbumActivity.class);
				startActivity(intentPhotos);		
				break;
			case R.id.txt_m_photos:
				Intent intentPhotosText = new Intent(SelectPageActivity.this, PhotoAlbumActivity.class);
				startActivity(intentPhotosText);		
				break;
				
			case R.id.btn_m_video:
				Intent intentVideos = new Intent(SelectPageActivity.this, VideoAlbumActivity.class);
				startActivity(intentVideos);		
				break;	
			case R.id.txt_m_video:
				Intent intentVideosText = new Intent(SelectPageActivity.this, VideoAlbumActivity.class);
				startActivity(intentVideosText);		
				break;     
			case R.id.btn_m_file:
				Intent intentFiles = new Intent(SelectPageActivity.this, FilesActivity.class);
				startActivity(intentFiles);		
				break;
			case R.id.txt_m_file:
				Intent intentFilesText = new Intent(SelectPageActivity.this, FilesActivity.class);
				startActivity(intentFilesText);		
				break;

			case R.id.txt_quick_guide:
				intent = new Intent(SelectPageActivity.this, MainActivity.class);
				startActivity(intent);
				break;
				
			case R.id.txt_setting:
				intent = new Intent(SelectPageActivity.this, SettingsActivity.class);
				startActivity(intent);
				break;
			
			// Ids without a case, such as any other view later given this listener, are ignored.
			default:
				break;
		}
	}
}
