package com.galmetor.sistani.adapter;

/**
 * Callback that receives the text of a tapped reference, such as "[3]".
 */
public interface OnDialogListener 
{
	public void onDialogShow(String paragNumber);
}
