package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.dialog.CustomDialogFragment;
import strava.StravaClient;

/**
 * The sTracks server account (user name, password, live tracking) with its login and password
 * reset, and the Strava account.
 */
public abstract class sTracksAccount extends sTracksDialog
{
    boolean liveTracking;
    String password;
    StravaClient stravaClient;
    long stravaExpiresAt;
    TextView stravaExpiryView;
    Button stravaLoginButton;
    Button stravaRefreshButton;
    String stravaRefreshToken;
    TextView stravaStatusView;
    TextView stravaUserView;
    String emptyNameMessage = "Please enter a user name.";
    String passwordSentMessage = "A new password was sent by e-mail.";
    String serverKey = "sTracks";
    float serverOptions = 0;

    /** The OK of the password reset dialog: asks the server for the account's e-mail address. */
    class PasswordResetListener implements DialogInterface.OnClickListener
    {
        final sTracksAccount outer = sTracksAccount.this;
        final EditText input;

        PasswordResetListener(EditText input)
        {
            this.input = input;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            new BackgroundTask(this).start();
        }
    }

    void showError(String message)
    {
        showMessage(message);
    }

    /**
     * The login dialog for the sTracks server, with the password reset; an account name that is
     * already set is logged out.
     */
    void removeAccount(String user)
    {
        final CustomDialogFragment dialog = new CustomDialogFragment(this, loginText);
        final EditText name = dialog.createEditText();
        name.setHint("User");
        name.setText(user);
        final EditText key = dialog.createEditText();
        key.setHint("Password");
        key.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        android.widget.LinearLayout layout = new android.widget.LinearLayout(this);
        layout.setOrientation(android.widget.LinearLayout.VERTICAL);
        layout.addView(name);
        layout.addView(key);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.setRightButton(okText, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface d, int which)
            {
                String user = name.getText().toString().trim().toLowerCase();
                if (user.equals(""))
                {
                    showMessage(emptyNameMessage);
                    return;
                }
                new LoginTask(sTracksAccount.this, dialog, user, key.getText().toString()).start();
            }
        });
        dialog.setMiddleButton("Reset", new PasswordResetListener(name));
        dialog.setLeftButton(cancelText, new DialogCloseListener((sTracksConfig) this, dialog));
        dialog.show();
    }

    /** The Strava account's name and expiry on the accounts page, read in the background. */
    void updateStravaStatus()
    {
        if (stravaStatusView == null) return;
        new ConfigOwner((sTracksConfig) this).start();
    }
}
