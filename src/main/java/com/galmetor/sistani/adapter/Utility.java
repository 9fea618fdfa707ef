package com.galmetor.sistani.adapter;

/**
 * Search normalization shared by the search screen, the reader and its adapter.
 */
public class Utility
{
	/**
	 * Lower-cases each character and folds it with StringUtils3.ignoreSearchCharacter, one
	 * character for one, so an offset found in the result indexes the same character of text.
	 * The SearchText column of the database holds this form of Content.
	 */
	public static String normalizeString(String text)
	{
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			chars[i] = StringUtils3.ignoreSearchCharacter(Character.toLowerCase(chars[i]));
		}
		return new String(chars);
	}
}
