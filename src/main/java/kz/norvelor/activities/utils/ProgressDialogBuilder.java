/*
 * Wraps a single ProgressDialog in a fluent builder: each setter applies its value to that dialog
 * at once and returns the builder. getProgressDialog hands the dialog out without showing it.
 */
package kz.norvelor.activities.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogBuilder
{
	private final ProgressDialog mProgressDialog;

	private ProgressDialogBuilder(Context cntx)
	{
		mProgressDialog = new ProgressDialog(cntx);
	}

	public static ProgressDialogBuilder Create(Context cntx)
	{
		return new ProgressDialogBuilder(cntx);
	}

	public ProgressDialogBuilder setCancelable(boolean flag)
	{
		mProgressDialog.setCancelable(flag);
		return this;
	}

	public ProgressDialogBuilder setMessage(String message)
	{
		mProgressDialog.setMessage(message);
		return this;
	}

	public ProgressDialogBuilder setProgressStyle(int style)
	{
		mProgressDialog.setProgressStyle(style);
		return this;
	}

	public ProgressDialogBuilder setProgress(int value)
	{
		mProgressDialog.setProgress(value);
		return this;
	}

	public ProgressDialogBuilder setMax(int value)
	{
		mProgressDialog.setMax(value);
		return this;
	}

	/**
	 * Showing the dialog is left to the caller, and setters called afterwards still change this
	 * same instance.
	 */
	public ProgressDialog getProgressDialog()
	{
		return mProgressDialog;
	}
}
