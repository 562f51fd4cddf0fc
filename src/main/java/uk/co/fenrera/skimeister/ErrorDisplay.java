/*
 * Shows a crash prompt that offers to email an error report, using the crash text passed in the
 * "error" extra. onCreate stores that text and asks for external storage permission. If the
 * permission is already held, the dialog shows at once. Otherwise the system prompt appears, and
 * onRequestPermissionsResult shows the dialog on grant or finishes on denial. Both dialog buttons
 * end the process with System.exit(1).
 */
package uk.co.fenrera.skimeister;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.File;

public class ErrorDisplay extends AppCompatActivity
{
    /**
     * Becomes null if the starting intent has no "error" extra, since getStringExtra then returns
     * null.
     */
    private String errorMessage = "";

    /**
     * ErrorReportWriter writes the report first. Only when it reports success does EmailSender
     * attach the zip expected at the root of external storage.
     */
    private void sendReport(String errorMessage)
    {
        ErrorReportWriter reporter = new ErrorReportWriter(this);
        boolean saved = reporter.saveErrorReport(errorMessage);

        if(saved)
        {
            EmailSender sender = new EmailSender(this);
            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            filePath += "/Skimeister_errorReport.zip";
            File attachment = new File(filePath);
            sender.sendErrorReport(attachment);
        }
    }

    /**
     * Both branches of the rationale check issue the same single-permission request, so no
     * explanation is shown. The answer comes back in onRequestPermissionsResult with this
     * requestCode.
     */
    private void requestPermission(final String permission, final int requestCode)
    {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
            {
                String[] permissions = new String[1];
                permissions[0] = permission;
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            }
            else
            {
                // No explanation needed, we can request the permission.
                String[] permissions = new String[1];
                permissions[0] = permission;
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            }
        }
        else
        {
            //Already have permission
            showErrorMessage();
        }
    }

    private void showErrorDialog(final String errorMsg)
    {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Error");
        dialogBuilder.setMessage("Skimeister unexpectedly closed down.  Do you want to send an error report?");
        // Back presses and outside touches do not dismiss it, so the user must choose one of the
        // two buttons.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                sendReport(errorMsg);
                // Exits as soon as sendReport returns, ending the whole process.
                System.exit(1);
            }
        });
        dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                //  Nothing to do.
                System.exit(1);
            }
        });
        dialogBuilder.setOnCancelListener( new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
            }
        });
        dialogBuilder.show();
    }

    private void requestStoragePermission()
    {
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
    }

    private void showErrorMessage()
    {
        showErrorDialog(errorMessage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps a touch outside a floating window from finishing the activity before the user
        // answers.
        setFinishOnTouchOutside(false);
        Intent intent = getIntent();
        errorMessage = intent.getStringExtra("error");

        // The dialog is shown once the storage permission is held.
        requestStoragePermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 1)
        {
            // Rechecks the live permission state instead of reading grantResults[0]. An empty
            // result array, as from an interrupted request, counts as denied.
            boolean permissionGranted =
                    ((grantResults.length > 0) &&
                     (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED));

            if (permissionGranted)
            {
                showErrorMessage();
                Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(this, "Permission denied - will be unable to save and restore data from Skimeister", Toast.LENGTH_LONG).show();
                // Finishing on this path shows no dialog, so no report is saved.
                finish();
            }
        }
    }
}
