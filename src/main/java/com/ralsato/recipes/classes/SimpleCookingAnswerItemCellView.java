/*
 * Groups the question, answer and user name text views of one cooking-answer row.
 */
package com.ralsato.recipes.classes;

import android.widget.TextView;

public class SimpleCookingAnswerItemCellView {

	public TextView question;
	public TextView answer;
	public TextView userName;

}
