package com.galmetor.sistani.adapter;

/**
 * Callback that receives an item id as an int.
 */
public interface OnSendHadithListener {
	public void onSendHadith(int id);
}
