/*
 * Shows the in-time and address saved under the keys time and address in the app's preferences,
 * beneath a toolbar titled Attendance. The toolbar's back arrow and the back key both return to
 * MainActivity. When a key is unset, its text shows empty.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import utils.StatusBarColor;
import utils.YourPreference;

/**
 * Today's attendance: the in-time and address that the fingerprint login saved.
 */
public class MarkAttendanceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_attendance);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        StatusBarColor.setStatusBarColor(this);
        // getSupportActionBar is non-null here only because setSupportActionBar ran just before;
        // moving these calls above it would throw.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setTitle("Attendance");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        YourPreference yourPreference = YourPreference.getInstance(this);
        ((TextView) findViewById(R.id.tv_in_time)).setText(yourPreference.getData("time"));
        ((TextView) findViewById(R.id.tv_address)).setText(yourPreference.getData("address"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // MainActivity is started as well as this screen being finished. Back therefore reaches
        // MainActivity even when MainActivity is not beneath this screen in the task.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
