/*
 * Static helpers that build and show Android dialogs: alerts with optional OK and Cancel
 * callbacks, OK/Cancel confirmations, and progress dialogs. Each int overload turns its string
 * resource IDs into text through the Context and hands off to the String overload, so each dialog
 * kind is built in one place. Every helper that builds a dialog shows it at once on the given
 * Context.
 */
package com.dallanex.huafubao.plugin.android.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dallanex.huafubao.plugin.android.R;

public class DialogUtil
{
	public interface ContactDialogCallBack
	{
		void callBack(String value);
	}
	/**
	 * Gets the clicked dialog so the callback can dismiss it or read its state.
	 */
	public interface DialogCallBack
	{
		void callBack(DialogInterface dialog);
	}
	
	public static void showAlertDialog(Context context, int nTitleID, int nMessageID, DialogCallBack okCallback, DialogCallBack cancelCallback)
	{
		String strTitle = context.getString(nTitleID);
		String strMessage = context.getString(nMessageID);
		showAlertDialog(context, strTitle, strMessage, okCallback, cancelCallback);
	}
	
	/**
	 * A button is added only when its callback is non-null, so passing null for both gives a
	 * dialog with a title and message but no buttons; the button labels are fixed text, not
	 * resources.
	 */
	public static void showAlertDialog(Context context, String strTitle, String strMessage, final DialogCallBack okCallback, final DialogCallBack cancelCallback)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(strMessage).setTitle(strTitle);
		if(okCallback != null)
		{
			builder.setPositiveButton(
						"确定",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialogInterface, int which)
							{
								okCallback.callBack(dialogInterface);
							}
						}
			);
		}
		if(cancelCallback != null)
		{
			builder.setNegativeButton(
					"取消",					 
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							cancelCallback.callBack(dialog);
						}
					}
			);
		}
		
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The positive button uses the caller's label and listener; the negative button's label comes
	 * from resources and it has no listener, so tapping it only closes the dialog.
	 */
	public static void showAlertDialogOKCancel(Context context, String okString, String message, DialogInterface.OnClickListener onClickListener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message).setTitle(R.string.title_dialog);
		builder.setPositiveButton(okString, onClickListener);
		builder.setNegativeButton(R.string.dialog_cancel, null);
		builder.create().show();
	}
	

	public static void showAlertDialogOKCancel(Context context, int nOKStringID, int nMessageID, DialogInterface.OnClickListener onClickListener)
	{
		showAlertDialogOKCancel(context, context.getString(nOKStringID), context.getString(nMessageID), onClickListener);
	}
	
    public static void showOperateFailureDialog(Context context, int nWhyID)
    {
    }
    
    public static void showOperateFailureDialog(Context context, String whyString)
    {
    }
    
    public static void showOperateSuccessDialog(Context context, int nWhyID, DialogCallBack callback)
    {
    }
    
    public static void showOperateSuccessDialog(Context context, String whyString, DialogCallBack callback)
    {
    }
	
	public static Dialog showProgressDialog(Context context, String strMessage)
	{
		return showProgressDialog(context, strMessage, null);
	}
	
	public static Dialog showProgressDialog(Context context, int nMessageID)
	{
		return showProgressDialog(context, nMessageID, null);
	}
	
	/**
	 * Returns the dialog so the caller can dismiss it when the work finishes; the title is fixed
	 * and onCancelListener may be null.
	 */
	public static Dialog showProgressDialog(Context context, String strMessage, DialogInterface.OnCancelListener onCancelListener)
	{
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("请稍后");
		progressDialog.setMessage(strMessage);
		progressDialog.setOnCancelListener(onCancelListener);
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * Resolves the message resource, then builds the dialog through the String overload.
	 */
	public static Dialog showProgressDialog(Context context, int nMessageID, DialogInterface.OnCancelListener onCancelListener)
	{
		String strMessage = context.getString(nMessageID);
		return showProgressDialog(context, strMessage, onCancelListener);
	}
	
	public static void showSuccessAndClose(final Context context, String refMessage){
	}
	
	public static void showSuccessAndClose(final Context context, int refMessage){
	}
}
