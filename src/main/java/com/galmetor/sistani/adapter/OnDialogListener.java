package com.galmetor.sistani.adapter;

/**
 * Callback that receives an item id as a String.
 */
public interface OnDialogListener 
{
	public void onDialogShow(String id);
}
