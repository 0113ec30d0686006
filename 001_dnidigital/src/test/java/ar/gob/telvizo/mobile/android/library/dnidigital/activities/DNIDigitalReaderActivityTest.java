/*
 * Robolectric tests that take the DNI reader activity through a full scan round trip. Setting up
 * the reader already starts the barcode scanner for a result. scanReturns takes that pending
 * request and feeds back a result code and data, pausing and resuming the reader around it. The
 * tests then check that the reader finishes and passes on what the scan gave, or passes on a
 * cancellation. A last test checks that the portrait capture screen inflates the scanner view.
 */
package ar.gob.telvizo.mobile.android.library.dnidigital.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import ar.gob.telvizo.mobile.android.library.dnidigital.R;
import ar.gob.telvizo.mobile.android.library.dnidigital.model.DNIInfo;

import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DNIDigitalReaderActivityTest {

    /**
     * setup() runs create, start and resume, so the scan request is already queued when each test
     * begins. JUnit builds a new instance for each test, so every test gets a fresh reader.
     */
    private final ActivityController<DNIDigitalReaderActivity> controller =
            Robolectric.buildActivity(DNIDigitalReaderActivity.class).setup();
    private final DNIDigitalReaderActivity activity = controller.get();

    /** Plays the scanner: the reader is paused while it is in front and resumed when it returns. */
    private ShadowActivity scanReturns(int resultCode, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        // getNextStartedActivityForResult removes the request from the queue, so only one scan
        // result can be played back per test.
        Intent scan = shadow.getNextStartedActivityForResult().intent;
        // The result is delivered while the reader is paused, so the reader handles it between
        // onPause and onResume, as when a covering activity closes.
        controller.pause();
        shadow.receiveResult(scan, resultCode, data);
        controller.resume();
        return shadow;
    }

    @Test
    public void scanReturnsTheParsedDniAndThePhotoPath() {
        // peek leaves the request queued, so scanReturns can still take it below.
        Intent scan = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(CaptureActivityPortrait.class.getName(), scan.getComponent().getClassName());
        assertEquals(activity.getString(R.string.centrar_dni_en_recuadro), scan.getStringExtra(Intents.Scan.PROMPT_MESSAGE));
        // Only the PDF_417 barcode format is requested.
        assertEquals("PDF_417", scan.getStringExtra(Intents.Scan.FORMATS));

        // Front-layout barcode text. By the rules DNIInfoTest checks, "PEREZ GOMEZ" comes back as
        // "Perez Gomez" and the fifth field stays "12345678".
        Intent data = new Intent()
                .putExtra(Intents.Scan.RESULT, "00123456789@PEREZ GOMEZ@JUAN@M@12345678@A@01/02/1980@03/04/2015@200")
                .putExtra(Intents.Scan.RESULT_BARCODE_IMAGE_PATH, "/data/barcode.jpg");
        ShadowActivity shadow = scanReturns(Activity.RESULT_OK, data);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The parsed info and the photo path travel as two separate extras of the result intent.
        DNIInfo info = shadow.getResultIntent().getParcelableExtra(DNIDigitalReaderActivity.DNI_INFO);
        assertEquals("Perez Gomez", info.getLastName());
        assertEquals("12345678", info.getDocumentId());
        assertEquals("/data/barcode.jpg", shadow.getResultIntent().getStringExtra(DNIDigitalReaderActivity.DNI_PHOTO));
    }

    @Test
    public void cancelledScanEndsCancelled() {
        // A null data intent is passed here, and the reader still finishes with RESULT_CANCELED.
        ShadowActivity shadow = scanReturns(Activity.RESULT_CANCELED, null);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
    }

    @Test
    public void captureScreenOpensWithItsLayout() {
        // Built on its own, outside the reader, so the test checks only that its layout inflates
        // with the scanner view id.
        CaptureActivityPortrait capture = Robolectric.buildActivity(CaptureActivityPortrait.class).setup().get();

        assertNotNull(capture.findViewById(com.google.zxing.client.android.R.id.zxing_barcode_scanner));
    }
}
