/*
 * Shows a static contact screen whose only action is closing itself when its back label is tapped.
 */
package com.synetec.demo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.synetec.demo.R;

public class ConnectionOurs extends Activity implements OnClickListener {

    private TextView collection_ours_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtivity_connection_ours);
        collection_ours_back = (TextView)findViewById(R.id.collection_ours_back);
        // The listener is attached by hand because this screen does not use xUtils view injection.
        collection_ours_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.collection_ours_back:
            // Finishing returns to whichever activity launched this one, with no result set.
            this.finish();
            break;

        default:
            break;
        }
    }
}
