/*
 * Lets a reference field be filled by scanning a barcode with the camera. Each ReferenceField
 * added to the form gets a DataBinder as its reference, and that binder is released when the field
 * is removed. When the binder issues a command that is not a check, handleCommand makes sure the
 * camera permission is granted on Android 6 and later, registers a result listener on MainActivity
 * and starts the ZXing capture screen. The text of a successful scan is written into a LinkField
 * obtained from dataSource. Commands still reach the base handler, except when a permission
 * request is made.
 */
package app.controller

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.database.DatabaseHelper
import app.database.StoreRegistry
import binding.DataBinder
import com.alsator.template.MainActivity
import com.google.zxing.client.android.CaptureActivity
import forms.FormItem
import forms.LinkField
import forms.ReferenceField
import support.StringUtils

class QrScanHandler(
    model: StoreRegistry,
    database: DatabaseHelper,
    context: Context,
    dataSource: DataSource
) : BaseController(model, database, context, dataSource) {

    override fun onContainerAdded(container: FormItem, flag: Boolean) {

        super.onContainerAdded(container, flag)

        // Only reference fields get a binder; handleCommand matches commands against it by identity.
        if (container is ReferenceField) {
            container.reference = DataBinder(this, container)
        }

    }

    override fun handleCommand(command: DataBinder, value: Any?, check: Boolean): Boolean {

        val field = command.context

        if (field is ReferenceField) {

            // Only this field's own binder starts a scan, and a check does not start it; every
            // other command falls through to the base handler.
            if (command === field.reference && !check) {


                // Runtime permissions apply from Android 6. Without the camera grant, no scan
                // starts and the command waits for the permission answer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                        // The listener is set before the request so the answer reaches
                        // ScanPermissionCallback. Returning false here skips the base handler.
                        MainActivity.getInstance()!!.setResultListener(ScanPermissionCallback(field))
                        ActivityCompat.requestPermissions(MainActivity.getInstance()!!, arrayOf(Manifest.permission.CAMERA), 0)
                        return false
                    }
                }


                MainActivity.getInstance()!!.setResultListener(object : MainActivity.ResultListener {
                    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {

                        // A cancelled or failed scan changes nothing, and a null from the helper
                        // ends the listener without writing.
                        if (resultCode == Activity.RESULT_OK) {

                            val barcodeText: String = StringUtils.INSTANCE.firstNonBlank(intent?.getStringExtra("SCAN_RESULT"))
                                ?: return

                            // The scanned text goes into the link while the placeholder and error
                            // are cleared. All of this happens on a LinkField attached to
                            // dataSource, which is released afterwards.
                            val link = dataSource.attachCommands(LinkField()) as LinkField

                            link.placeholder?.invalidate(null)
                            link.link?.invalidate(barcodeText)
                            link.error?.invalidate(null)

                            dataSource.releaseCommands(link)
                        }

                    }
                })

                val intent = Intent(context, CaptureActivity::class.java)
                intent.action = "com.google.zxing.client.android.SCAN"
                // SAVE_HISTORY false asks the ZXing scanner not to keep this scan in its history.
                // The result listener does not check request code 0.
                intent.putExtra("SAVE_HISTORY", false)

                MainActivity.getInstance()?.startActivityForResult(intent, 0)

            }
        }

        return super.handleCommand(command, value, check)
    }

    override fun onContainerRemoved(container: FormItem, flag: Boolean) {
        super.onContainerRemoved(container, flag)

        if (container is ReferenceField) {
            // Pairs with onContainerAdded, so each binder lasts only as long as its field stays in
            // the form.
            container.reference?.release()
        }
    }

    private class ScanPermissionCallback(
        private val container: ReferenceField
    ) : MainActivity.ResultListener {

        /**
         * Only a granted first result acts. An empty result, which Android gives when the request
         * is interrupted, changes nothing.
         */
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            val integer = grantResults.firstOrNull()
            if (integer != null) {
                if (integer == PackageManager.PERMISSION_GRANTED) {
                    container.reference?.invalidate(null)
                }
            }
        }
    }
}
