package ir.tortetra.gonahankabire.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ir.tortetra.gonahankabire.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * About App Activity class handles the display of App or Book description.
 * App Description is displayed,if you pass the key "aboutType" to the intent with value "App"
 * and if the value is "Book" then the Book Description is displayed instead.
 */

public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Without extras nothing is loaded and the text view keeps its layout text.
        if (getIntent().getExtras() != null) {
            String aboutType = getIntent().getExtras().getString("aboutType");
            TextView aboutText = (TextView) findViewById(R.id.about_text);
            InputStream inputStream;
            StringBuilder builder = new StringBuilder();
            try {
                // A missing "aboutType" extra gives the asset name "texts/null.txt".
                inputStream = getAssets().open("texts/"+aboutType+".txt");
                InputStreamReader isr = new InputStreamReader(inputStream);
                BufferedReader reader = new BufferedReader(isr);
                String line;
                while ((line = reader.readLine()) != null) builder.append(line).append("\n");
                reader.close();
            } catch (IOException e) {
                // On a read failure the text shows whatever lines were read before it, possibly
                // nothing.
                e.printStackTrace();
            }
            aboutText.setText(builder.toString());
        }
    }
}
