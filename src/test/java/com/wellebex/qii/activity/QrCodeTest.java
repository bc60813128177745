/*
 * Drives the QR-code flows end to end inside one app run. Tests open the saved-code list from the
 * discover tab's first collected entry, hand the camera shadow a built preview frame, and take
 * each newly started screen with AppRun.follow. The saved-code store is a static singleton on
 * QiiQrCodeIndexActivity.DBHelper, so each database test clears it first. The image test instead
 * decodes the rendered bitmap back through ZXing.
 */
package com.wellebex.qii.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.wellebex.qii.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * QR codes: the saved-code list (QII_QR_CODE_INDEX, the discover tab's 扫一扫), its scanner on the
 * camera Robolectric gives, the result page that saves a code, and the QR image of a text.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class QrCodeTest {

    @Test
    public void aScannedCodeIsSavedWithItsLabelAndListed() throws Exception {
        // Nulling the field before the app starts makes getInstance build a fresh helper, so rows
        // left by another test cannot shift the list positions asserted below.
        ReflectionHelpers.setStaticField(QiiQrCodeIndexActivity.DBHelper.class, "instance", null); // the last test's database
        try (AppRun app = new AppRun()) {
            QIIActivity main = app.start();
            AppRun.tab(main, "发现");
            ListView collected = main.findViewById(R.id.qii_app_collect_list);
            // Position 0 of the collected list is the entry that opens the saved codes; the row
            // view is built from the adapter because performItemClick needs a view to pass along.
            collected.performItemClick(collected.getAdapter().getView(0, null, collected), 0, 0);
            // The cast fixes which screen the click must have started; any other screen fails here
            // with a ClassCastException.
            QiiQrCodeIndexActivity index = (QiiQrCodeIndexActivity) AppRun.follow(5);
            index.findViewById(R.id.share_button).performClick(); // 扫一扫
            QiiOtherCaptureActivity capture = (QiiOtherCaptureActivity) AppRun.follow(5);

            // a preview frame whose Y plane holds the code
            Camera camera = ReflectionHelpers.getField(capture, "mCamera");
            Camera.Size size = camera.getParameters().getPreviewSize();
            // The code is drawn as a square on the preview's shorter side so that it fits in the
            // frame; a 640x480 preview, for example, gives a 480x480 code in the top-left corner.
            int side = Math.min(size.width, size.height);
            BitMatrix code = new QRCodeWriter().encode("http://127.0.0.1:18769/apps/ipo/index.html?d=5", BarcodeFormat.QR_CODE, side, side);
            // The buffer has the size of a YUV 4:2:0 frame: width*height luma bytes plus half as
            // many chroma bytes, so 640x480 needs 460800 bytes. Only the luma plane is written,
            // and the chroma bytes stay zero.
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    // Dark modules get luma 0 and everything else, including the strip beyond the
                    // square, gets 255 (stored as byte -1), so the scanner sees a black code on
                    // white.
                    frame[y * size.width + x] = (byte) (x < side && y < side && code.get(x, y) ? 0 : 255);
                }
            }
            // The shadow hands the frame to the preview callback the capture screen registered, as
            // if the camera had produced it.
            shadowOf(camera).invokePreviewCallback(frame);

            QiiOtherScanBarCodeShowActivity result = (QiiOtherScanBarCodeShowActivity) AppRun.follow(5);
            // All of the page's texts are compared, so any extra text on the result page also
            // fails this check.
            assertEquals("[扫描结果, http://127.0.0.1:18769/apps/ipo/index.html?d=5]", AppRun.texts(result.getWindow().getDecorView()).toString());
            result.findViewById(R.id.qii_qr_code_add_link).performClick();
            // The add-link click shows a dialog; the label typed into its input is stored with the
            // code when its save button is pressed.
            Dialog save = ShadowDialog.getLatestDialog();
            ((EditText) save.findViewById(R.id.qii_qr_code_input)).setText("新股");
            save.findViewById(R.id.qii_qr_code_save).performClick();
            // After the save, the result page itself shows the label, before any return to the
            // list.
            assertEquals("新股", ((android.widget.TextView) result.findViewById(R.id.qii_qr_code_label)).getText().toString());

            // onResume is called directly, as on returning to the list, so the existing list
            // activity rereads the store.
            index.onResume(); // back on the list
            // Entry 0 of the list's texts is a header row, so the newly saved code sits at index
            // 1.
            assertEquals("[http://127.0.0.1:18769/apps/ipo/index.html?d=5]",
                    AppRun.texts(index.findViewById(R.id.refresh_list)).get(1));
        }
    }

    @Test
    public void fortySavedCodesPageOnTenAtATime() throws Exception {
        ReflectionHelpers.setStaticField(QiiQrCodeIndexActivity.DBHelper.class, "instance", null); // the last test's database
        try (AppRun app = new AppRun()) {
            QIIActivity main = app.start();
            // Inserted as d=1 to d=40 in that order, so d=40 is the newest and heads the first
            // page, which runs from d=40 down to d=31.
            for (int i = 1; i <= 40; i++) {
                QiiQrCodeIndexActivity.DBHelper.getInstance(main).insertData("http://127.0.0.1:18769/apps/ipo/index.html?d=" + i, 0, "d" + i);
            }
            AppRun.tab(main, "发现");
            ListView collected = main.findViewById(R.id.qii_app_collect_list);
            collected.performItemClick(collected.getAdapter().getView(0, null, collected), 0, 0);
            ListView list = AppRun.follow(5).findViewById(R.id.refresh_list);
            // The last adapter position is the footer row; its first child is the load-more
            // control clicked below.
            View more = ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);

            // newest first: the second ten, then the third (header and footer rows around them)
            more.performClick();
            List<String> rows = AppRun.texts(list);
            // Twelve rows are ten codes plus the header and footer, so a click replaces the shown
            // page rather than appending to it.
            assertEquals(12, rows.size());
            // After the first page d=40..d=31, the next ten start at d=30 in row 1 and end at d=21
            // in row 10.
            assertEquals("[http://127.0.0.1:18769/apps/ipo/index.html?d=30]", rows.get(1));
            assertEquals("[http://127.0.0.1:18769/apps/ipo/index.html?d=21]", rows.get(10));
            more.performClick();
            rows = AppRun.texts(list);
            assertEquals(12, rows.size());
            // A second click moves on to d=20 down to d=11, again exactly ten code rows.
            assertEquals("[http://127.0.0.1:18769/apps/ipo/index.html?d=20]", rows.get(1));
            assertEquals("[http://127.0.0.1:18769/apps/ipo/index.html?d=11]", rows.get(10));
        }
    }

    @Test
    public void theQrImageKeepsChineseText() throws Exception {
        // The non-ASCII part of the text must survive encoding into the image and decoding back,
        // so the exact comparison checks the character handling end to end.
        String text = "http://127.0.0.1:18769/apps/ipo/index.html?t=新股日历";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QiiTwoCodeInfoAcitivity.class).putExtra("code", text);
        ImageView image = Robolectric.buildActivity(QiiTwoCodeInfoAcitivity.class, intent).setup().get().findViewById(R.id.qii_twocode_img);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap read = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals(text, new QRCodeReader().decode(read).getText());
    }
}
