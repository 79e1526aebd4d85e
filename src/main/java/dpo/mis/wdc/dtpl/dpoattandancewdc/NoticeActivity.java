/*
 * Shows the notice layout under a toolbar titled Notice. The toolbar's back arrow and the back key
 * both finish this screen and start MainActivity.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import utils.StatusBarColor;

/**
 * The notice screen. No notice source is named anywhere, so it shows only its toolbar.
 */
public class NoticeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        StatusBarColor.setStatusBarColor(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setTitle("Notice");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow goes through onBackPressed, so both ways back take the same path.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // MainActivity is started again rather than relied on being beneath this screen, so back
        // lands there whatever opened this screen.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
