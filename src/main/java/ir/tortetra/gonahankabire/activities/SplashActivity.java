/*
 * Shows the splash layout and initializes an SDK, then replaces itself with FirstActivity: at once
 * when a PlayerNotificationService instance already exists, otherwise after a 1500 ms delay.
 */
package ir.tortetra.gonahankabire.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.seldanix.sdk.SeldaNix;

import ir.tortetra.gonahankabire.R;
import ir.tortetra.gonahankabire.service.PlayerNotificationService;

public class SplashActivity extends AppCompatActivity
{
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		SeldaNix.initialize(this, true);
		
		if (PlayerNotificationService.instance != null)
		{
			finish();
			
			Intent intent = new Intent(this, FirstActivity.class);
			startActivity(intent);
		}
		else
		{
			// The delay is posted on the main thread; finish runs before startActivity, so the
			// splash does not stay on the back stack.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					finish();
					
					Intent intent = new Intent(SplashActivity.this, FirstActivity.class);
					startActivity(intent);
				}
			}, 1500);
		}
	}
}
