/*
 * Empty subclass of the barcode scanner's capture screen; the reader activity launches it as its
 * capture activity.
 */
package ar.gob.telvizo.mobile.android.library.dnidigital.activities;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureActivityPortrait extends CaptureActivity {

}
