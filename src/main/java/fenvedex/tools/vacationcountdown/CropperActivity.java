/*
 * Opens the system's image picker as soon as it is created. When the picker returns, it gives the
 * chosen Uri back as its own result, or RESULT_CANCELED if no Uri came back, and then closes.
 */
package fenvedex.tools.vacationcountdown;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// Picks a picture with the system's picker and hands its Uri back
public class CropperActivity extends Activity {
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            setResult(RESULT_OK, new Intent().setData(data.getData()));
        } else {
            setResult(RESULT_CANCELED);
        }
        // The activity finishes whether or not a picture was picked, so the screen that called it
        // gets control back either way.
        finish();
    }
}
