package app.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

import java.io.InputStream;

/**
 * The picture picker: takes a picture with the camera (request 3) or picks one from the album
 * (request 5), shows it and writes it to ServiceProxy.modeFlag. OK returns kindEleven, cancel and
 * back return kindTwelve.
 */
public class dealph_new extends Activity
{

	Button okButton;
	Button cancelButton;
	View cameraLayout;
	View albumLayout;
	View galleryLayout;
	ImageView photoView;
	Bitmap bitmap;

	private View.OnClickListener clickListener = new AvatarClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_dealph);

		okButton = (Button) findViewById(R.id.dealph_ok);
		cancelButton = (Button) findViewById(R.id.dealph_cancel);
		cameraLayout = findViewById(R.id.dealph_camera);
		albumLayout = findViewById(R.id.dealph_album);
		galleryLayout = findViewById(R.id.dealph_gallery);
		photoView = (ImageView) findViewById(R.id.dealph_photo);

		okButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		cameraLayout.setOnClickListener(clickListener);
		albumLayout.setOnClickListener(clickListener);
		galleryLayout.setOnClickListener(clickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			// The camera has written its picture to modeFlag; the album hands it over as a Uri.
			if (requestCode == 3)
			{
				bitmap = Utils.loadBitmap(ServiceProxy.modeFlag, AppConstants.widthHigh);
			}
			if (requestCode == 5 && data != null && data.getData() != null)
			{
				try
				{
					InputStream in = getContentResolver().openInputStream(data.getData());
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				}
				catch (Exception e)
				{
				}
			}
			// Scaled, shown and written to modeFlag as a tap on galleryLayout does.
			clickListener.onClick(galleryLayout);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			clickListener.onClick(cancelButton);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
