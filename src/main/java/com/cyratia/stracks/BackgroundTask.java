/*
 * Runs one of seven jobs off the UI thread, chosen by kind, which each constructor sets together
 * with the owner object that the job reads from. doWork casts owner back to the type that matches
 * kind, so the two must always be set as a pair. The jobs restore a long-pressed button after a
 * one-second wait, send a password request, look up an account for a password reset and build its
 * dialog, download the checked tile levels, clear the track data, or open the home page. UI work
 * is handed back through a handler post or runOnUiThread.
 */
package com.cyratia.stracks;

import app.dialog.CustomDialogFragment;
import client.ServerClient;

class BackgroundTask extends task.BackgroundTask
{
	/**
	 * Selects the branch in doWork: the constructors use 0 to 6, and the no-argument constructor
	 * uses -1. Any value other than 0 to 5 reaches the default branch, which expects a HomeTask
	 * owner.
	 */
	public final int kind;
	/**
	 * The object that launched the task, read back in doWork with the cast that matches kind.
	 */
	final Object owner;

	/** For tasks that override run(). */
	public BackgroundTask()
	{
		this.kind = -1;
		this.owner = null;
	}

	public BackgroundTask(TileSelectListener tileSelectListener)
	{
		this.kind = 0;
		this.owner = tileSelectListener;
	}
	public BackgroundTask(sTracksAccount.PasswordResetListener resetListener)
	{
		this.kind = 3;
		this.owner = resetListener;
	}

	public BackgroundTask(MenuCancelListener listener)
	{
		this.kind = 1;
		this.owner = listener;
	}

	public BackgroundTask(PasswordConfirmListener confirmListener)
	{
		this.kind = 2;
		this.owner = confirmListener;
	}

	public BackgroundTask(TileDownloadOkListener c)
	{
		this.kind = 4;
		this.owner = c;
	}
	public BackgroundTask(sTracksDialog.TrackResetListener trackResetListener)
	{
		this.kind = 5;
		this.owner = trackResetListener;
	}

	public BackgroundTask(HomeTask homeTask)
	{
		kind = 6;
		owner = homeTask;
	}

	@Override
	public void doWork()
	{
		int i;
		int delay = 1000;
		switch (this.kind)
		{
		// Waits one second, then posts a kind-0 TaskRunnable that clears the tile button's
		// long-press flag and redraws it. An interrupt only cuts the wait short.
		case 0:
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException ex)
			{ }
			((TileSelectListener)this.owner).owner.handler.post(new TaskRunnable(this));
			return;
		// Same as case 0 for the menu button. The two-argument TaskRunnable constructor is what
		// selects kind 1 there.
		case 1:
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException ex2)	{ }
			((MenuCancelListener)this.owner).menu.handler.post(new TaskRunnable(this, null));
			return;

		case 2:
			// The request is sent, and the sent message shown, only when connect returns 0. Any
			// other result ends the task silently.
			if (((PasswordConfirmListener)this.owner).client.connect() == 0)
			{
				((PasswordConfirmListener)this.owner).client.sendRequest();
				((PasswordConfirmListener)this.owner).account.showError(((PasswordConfirmListener)this.owner).account.passwordSentMessage);
			}
			return;
		case 3:
			// The name is trimmed and lowercased, so " Anna " becomes "anna". An empty result
			// shows the empty-name message and stops before any connection is made.
			String user = ((sTracksAccount.PasswordResetListener)owner).input.getText().toString().trim().toLowerCase();
			if (user.equals(""))
			{
				((sTracksAccount.PasswordResetListener)owner).outer.showMessage(((sTracksAccount.PasswordResetListener)owner).outer.emptyNameMessage);
				return;
			}
			// The client takes its host, key and options from the account screen, while the port
			// and password are fixed literals.
			ServerClient client = new AccountServerClient(((sTracksAccount.PasswordResetListener)owner).outer, ((sTracksAccount.PasswordResetListener)owner).outer, null, ((sTracksAccount.PasswordResetListener)owner).outer.serverOptions);
			client.setHost(((sTracksAccount.PasswordResetListener)owner).outer.serverHost);
			client.setPort(9667);
			client.setKey(((sTracksAccount.PasswordResetListener)owner).outer.serverKey);
			client.setUser(user);
			client.setPassword("no_check");
			// A failed connect or an empty reply both leave an empty address, and the task then
			// ends without showing a dialog.
			String address = client.connect() == 0 ? client.getReply() : "";
			if (!address.equals(""))
			{
				CustomDialogFragment customDialogFragment = new CustomDialogFragment(((sTracksAccount.PasswordResetListener)owner).outer, "sTracks");
				StringBuilder sb = new StringBuilder();
				// Only the exact setting "Deutsch" gets the German text; every other language gets
				// English.
				if (((sTracksAccount.PasswordResetListener)owner).outer.language.equals("Deutsch"))
				{
					sb.append("Ein neues Passwort wird an ").append("folgende Adresse gesendet:\n").append("\n").append(address).append("\n");
					sb.append("\n");
					sb.append("Bitte sobald wie moeglich durch ").append("ein eigenes Passwort ersetzen.\n");
				}
				else
				{
					sb.append("A new password will be sent by email to").append("\n\n").append(address).append("\n");
					sb.append("\n");
					sb.append("Please replace it as soon as ").append("possible by a new password.\n");
				}
				customDialogFragment.setMessage(sb.toString());
				// OK passes this same connected client to PasswordConfirmListener, which later
				// drives case 2 with it.
				customDialogFragment.setRightButton(((sTracksAccount.PasswordResetListener)owner).outer.okText, new PasswordConfirmListener(((sTracksAccount.PasswordResetListener)owner).outer, client));
				customDialogFragment.setLeftButton(((sTracksAccount.PasswordResetListener)owner).outer.cancelText, null);
				// The dialog is shown through a handler post because this code runs off the UI
				// thread.
				customDialogFragment.setOnCancelListener(new ResetCancelListener(((sTracksAccount.PasswordResetListener)owner).outer));
				((sTracksAccount.PasswordResetListener)owner).outer.handler.post(new DialogShowTask(((sTracksAccount.PasswordResetListener)owner).outer, customDialogFragment));
				return;
			}
			return;
		case 4:
			((TileDownloadOkListener)this.owner).outer.runOnUiThread(new DialogTaskRunnable(this, 0));
			for (int level = 0; level <= 18; level++)
			{
				if (((TileDownloadOkListener)this.owner).checkBoxes[level] != null && ((TileDownloadOkListener)this.owner).checkBoxes[level].isChecked())
				{
					// The tile count is cast to int, then passed both to the progress update and
					// to loadTiles.
					i = (int)((TileDownloadOkListener)this.owner).values[level];
					((TileDownloadOkListener)this.owner).outer.runOnUiThread(new LongClickAction(this, i, level));
					((TileDownloadOkListener)this.owner).outer.mapView.loadTiles(level, i);
				}
			}
			// Waits delay (1000 ms) before ending the download and posting the closing update.
			try
			{
				Thread.sleep(delay);
			}
			catch (InterruptedException e)
			{ }
			((TileDownloadOkListener)this.owner).outer.endTileDownload();
			((TileDownloadOkListener)this.owner).outer.runOnUiThread(new DialogTaskRunnable(this, 1));
			return;
		case 5:
			((sTracksDialog.TrackResetListener) this.owner).outer.trackData.clear();
			((sTracksDialog.TrackResetListener) this.owner).outer.trackData.update(false, -1.0f);
			return;
		// Kind 6 opens the "Home" page without animation.
		default:
			((HomeTask) this.owner).parent.openPage("Home", false);
		}
	}
}
