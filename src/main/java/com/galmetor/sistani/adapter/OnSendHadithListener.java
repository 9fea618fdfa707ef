package com.galmetor.sistani.adapter;

/**
 * Callback that receives the position of a tapped row.
 */
public interface OnSendHadithListener {
	public void onSendHadith(int position);
}
