/*
 * Runs one PDF417 barcode scan and returns the parsed document data to the caller through a small
 * state machine driven by onResume. On the first resume the state is pending, so the scanner is
 * launched. When the scanner returns, onActivityResult parses the result and sets the state to ok
 * or cancel. Android delivers that result before the activity resumes again, so the next onResume
 * reads the new state, sets this activity's result and finishes. The parsed info and the image
 * path are kept in fields between those two callbacks.
 */
package ar.gob.telvizo.mobile.android.library.dnidigital.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ar.gob.telvizo.mobile.android.library.dnidigital.R;
import ar.gob.telvizo.mobile.android.library.dnidigital.model.DNIInfo;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class DNIDigitalReaderActivity extends AppCompatActivity {

    /**
     * Result-intent extra key for the parsed DNIInfo, which is null when no known layout matched.
     */
    public static final String DNI_INFO = "DNI_INFO";
    /**
     * Result-intent extra key for the scanned barcode image path, which may be null.
     */
    public static final String DNI_PHOTO = "PDF417Photo";

    private DNIInfo mDNIInfo;
    private String mPDF417Photo;

    private static final int state_pending = 0;
    private static final int state_ok = 1;
    private static final int state_cancel = 2;
    /**
     * Starts pending so the first onResume opens the scanner; onActivityResult always moves it to
     * ok or cancel before the next onResume.
     */
    private int state = state_pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dnidigital_reader);
    }

    @Override
    protected void onResume() {
        super.onResume();
        switch (state) {
            case state_pending:
                // Restricts decoding to PDF_417 and asks for the barcode image, so the result
                // carries an image path for DNI_PHOTO.
                new IntentIntegrator(this)
                        .setCameraId(0)
                        .setOrientationLocked(true)
                        .setBeepEnabled(true)
                        .setBarcodeImageEnabled(true)
                        .setCaptureActivity(CaptureActivityPortrait.class)
                        .setPrompt(getString(R.string.centrar_dni_en_recuadro))
                        .setDesiredBarcodeFormats("PDF_417")
                        .initiateScan();
                break;
            case state_ok:
                Intent intent = new Intent();
                // Passing the Parcelable DNIInfo relies on its CREATOR to rebuild it on the
                // receiving side.
                intent.putExtra(DNI_INFO, mDNIInfo);
                intent.putExtra(DNI_PHOTO, mPDF417Photo);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case state_cancel:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if ((resultCode == RESULT_OK) && (result != null)) {
            mPDF417Photo = result.getBarcodeImagePath();
            // Requires the raw SCAN_RESULT extra; an OK result without scanned text is treated as
            // a cancel.
            if (data != null && data.getExtras() != null && data.getExtras().get("SCAN_RESULT")!= null){
                String pdf417Scanned = String.valueOf(data.getExtras().get("SCAN_RESULT"));

                // Falls back to the raw image-path extra when the integrator reports no path and
                // the extra is there.
                if(mPDF417Photo == null && data.getExtras().get("SCAN_RESULT_IMAGE_PATH") != null)
                    mPDF417Photo = String.valueOf(data.getExtras().get("SCAN_RESULT_IMAGE_PATH"));

                // Parsing can yield null if the text matches none of the known layouts, yet the
                // state still becomes ok.
                mDNIInfo = DNIInfo.parsePDF417(pdf417Scanned);
                state = state_ok;
                // Returning here skips the super call, because the scan result has been handled.
                return;
            }
        }
        // Reached on a user cancel, a non-OK result code or a missing scan result, so the caller
        // gets RESULT_CANCELED.
        state = state_cancel;
        super.onActivityResult(requestCode, resultCode, data);
    }
}
