package ir.tortetra.gonahankabire.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ir.tortetra.gonahankabire.R;

/**
 * This Activity provides the welcome screen for the user and provides
 * a few options for them to start the app and see about our app and the
 * book of the app.
 */

public class FirstActivity extends AppCompatActivity {

    /**
     * True only during the 2000 ms window after the first back press.
     */
    public boolean exitPending;

    public void AboutApp(View view){
        Intent intent = new Intent(this,AboutActivity.class);
        intent.putExtra("aboutType","App");
        startActivity(intent);
    }

    public void AboutBook(View view){
        Intent intent = new Intent(this,AboutActivity.class);
        intent.putExtra("aboutType","Book");
        startActivity(intent);
    }

    public void GotoMainActivity(View view){
        startActivity(new Intent(this,MainActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
    }

    @Override
    public void onBackPressed() {
        // A second back press inside the window closes the screen.
        if(exitPending){
            finish();
            return;
        }
        Toast.makeText(this,getString(R.string.exit_msg),Toast.LENGTH_SHORT).show();
        exitPending = true;
        // After 2000 ms a later back press only shows the exit message again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                exitPending = false;
            }
        }, 2000);
    }
}
